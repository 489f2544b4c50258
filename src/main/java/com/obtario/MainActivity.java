/*
 * Runs the translator screen: two spinners pick the source and target languages, and typed or
 * dictated text goes to a background Translator whose callback writes the result into the output
 * view. Language changes, the swap and translate buttons, and voice results all go through
 * startTranslationThread, which checks connectivity first. Spinner positions index three resource
 * arrays of names, language codes and flags, so those arrays must stay in the same order. Speech
 * playback hides the speak button until Speech calls back, and a keyboard listener hides the
 * output panel while the soft keyboard is open.
 */
package com.obtario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.translator.R;

public class MainActivity extends Activity {

	private AdView adView;

    /**
     * Tags the speech-recognition request so that onActivityResult can tell its result apart from
     * others.
     */
    private static final int REQUEST_CODE = 1234;
    EditText inputText;
    TextView outputText;
    Spinner sInputLanguage,sOutputLanguage;
    ProgressBar speaking;
    ImageButton bSpeech,btChange;
    Button btAction;
    /**
     * Language code of the device locale, read once in onCreate to choose the starting spinner
     * selections.
     */
    String defaultLanguage;

    private RelativeLayout outputLayout;
    private RelativeLayout inputLayout;

    private KeyboardDetectorRelativeLayout rootLayout;
    
    /**
     * Display names, language codes and flag drawables, all indexed by the same spinner position;
     * langValueArray supplies the codes passed to translation, speech and recognition.
     */
    String[] langArray;
    String[] langValueArray;
    TypedArray flagArray;
    
    /**
     * Analytics tracking covers the visible lifetime: it starts here and stops in onStop.
     */
    public void onStart() {
        super.onStart();
    	EasyTracker.getInstance(this).activityStart(this);
    }
    public void onStop() {
        super.onStop();
    	EasyTracker.getInstance(this).activityStop(this);
    }
    
    /**
     * Takes the window token from inputText, so it can only run after onCreate has assigned
     * inputText.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
      Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }
    
    /**
     * The registered callbacks read btAction, btChange and outputLayout only when a keyboard event
     * fires, so those fields may be assigned after this call, as onCreate does.
     */
    public void setLayout(){
    	
    	rootLayout = (KeyboardDetectorRelativeLayout) findViewById(R.id.rootLayout);
    	
    	rootLayout.addKeyboardStateChangedListener(new KeyboardDetectorRelativeLayout.IKeyboardChanged() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onKeyboardShown() {
				
				// While the keyboard is up, the output panel leaves the layout and both buttons
				// are pinned to the parent bottom instead of centred; for these rules zero clears
				// the rule and a nonzero value sets it.
				RelativeLayout.LayoutParams btActionParams =  (RelativeLayout.LayoutParams) btAction.getLayoutParams();
		    	RelativeLayout.LayoutParams btChangeParams =  (RelativeLayout.LayoutParams) btChange.getLayoutParams();
		    	
		    	outputLayout.setVisibility(View.GONE);
		    	
		    	btActionParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		    	btActionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
		    	btChangeParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		    	btChangeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onKeyboardHidden() {

				RelativeLayout.LayoutParams btActionParams =  (RelativeLayout.LayoutParams) btAction.getLayoutParams();
		    	RelativeLayout.LayoutParams btChangeParams =  (RelativeLayout.LayoutParams) btChange.getLayoutParams();
		    	
		    	// Reverses onKeyboardShown: the output panel returns and both buttons are centred
		    	// vertically again.
		    	outputLayout.setVisibility(View.VISIBLE);
		    	
		    	btActionParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		    	btActionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
		    	btChangeParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		    	btChangeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
			}
		});
    }
    
    public void addAdView(){
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
    }

    @SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be inflated before setLayout and every findViewById call below.
		setContentView(R.layout.activity_main);
		
		setLayout();
		addAdView();
		inputText = (EditText) findViewById(R.id.inputText);
		outputText = (TextView) findViewById(R.id.outputText);
		sInputLanguage = (Spinner) findViewById(R.id.inputLanguage);
		sOutputLanguage = (Spinner) findViewById(R.id.outputLanguage);
		speaking = (ProgressBar) findViewById(R.id.speaking);
		bSpeech =  (ImageButton) findViewById(R.id.speechButton);
		btAction =  (Button) findViewById(R.id.btAction);
		btChange =  (ImageButton) findViewById(R.id.btChange);
		
		outputLayout = (RelativeLayout) findViewById(R.id.outputLayout);
		inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);

		// The arrays are loaded before the spinners are built and before setInputLanguage, because
		// both look up positions in them.
		langArray = getResources().getStringArray(R.array.language_array);
		langValueArray = getResources().getStringArray(R.array.language_array_values);
	    flagArray = getResources().obtainTypedArray(R.array.flags_array);

		sInputLanguage.setAdapter(new LanguageAdapter(this, R.layout.language_row, langArray));
		sOutputLanguage.setAdapter(new LanguageAdapter(this, R.layout.language_row, langArray));
		// Example: on a German device, de is selected as input (if langValueArray holds it) and en
		// as output, while an English device gets en to es. A locale code that is not in the list
		// leaves the input spinner at its default position.
		defaultLanguage = Locale.getDefault().getLanguage();
		setInputLanguage(defaultLanguage);
		if(defaultLanguage.equals("en")){
			setOutputLanguage("es");
		}else{
			setOutputLanguage("en");
		}
		
		// Listeners are attached only after the initial selections have been made.
		setLanguageChangeListener(sInputLanguage);
		setLanguageChangeListener(sOutputLanguage);
		
		AppRater.app_launched(this);
		
	}

    /**
     * Each selection change on the given spinner starts a new translation using the current text
     * and languages.
     */
    public void setLanguageChangeListener(Spinner s){
    	s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    @Override
    	    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    	        startTranslationThread();
    	    }
    	    @Override
    	    public void onNothingSelected(AdapterView<?> parentView) {
    	    }
    	});
    
    }
    
    /**
     * Maps the selected position to its code; for example, position 2 yields langValueArray[2].
     * langValueArray must be at least as long as the spinner's list.
     */
    public String getInputLanguage(){
    	int lang_pos = sInputLanguage.getSelectedItemPosition();
    	return langValueArray[lang_pos];
    }
    
    /**
     * Looks up the code's index in langValueArray and selects it; indexOf returns -1 for an
     * unknown code, which leaves the selection unchanged.
     */
    public void setInputLanguage(String lang){
    	
    	List<String> langValuesList = Arrays.asList(langValueArray);
    	int lang_pos = langValuesList.indexOf(lang);
    	
    	if(lang_pos>=0){
        	sInputLanguage.setSelection(lang_pos);
    	}
    }

    /**
     * Same position-to-code lookup as getInputLanguage, but for the target spinner.
     */
    public String getOutputLanguage(){
    	int lang_pos = sOutputLanguage.getSelectedItemPosition();
    	return langValueArray[lang_pos];
    }
    
    /**
     * Same lookup as setInputLanguage, but for the target spinner; an unknown code changes
     * nothing.
     */
    public void setOutputLanguage(String lang){
    	
    	List<String> langValuesList = Arrays.asList(langValueArray);
    	int lang_pos = langValuesList.indexOf(lang);
    	
    	if(lang_pos>=0){
        	sOutputLanguage.setSelection(lang_pos);
    	}
    	
    }

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Called by TranslateCallback on the UI thread with the finished translation.
	 */
	public void setTranslation(String tr){
		outputText.setText(tr);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Both handled items still fall through to the superclass call below, and its result
            // is what gets returned.
            case R.id.action_speech:
                startVoiceRecognitionActivity();
                break;

            case R.id.action_exit:
                finish();
                break;

            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Hides the soft keyboard, then translates the current input.
     */
    public void onTranslationClick(View v){
    	hideKeyboard();
        startTranslationThread();
    }

    /**
     * Swaps the source and target by code, so en to es becomes es to en, then translates again.
     * Both codes are read before either spinner changes, so the second setter gets the old input
     * code.
     */
    public void onChangeClick(View v){
    	
    	String in = getInputLanguage();
    	String out = getOutputLanguage();
    	setInputLanguage(out);
    	setOutputLanguage(in);

        startTranslationThread();

    }

    /**
     * The speak button stays hidden until playback completes or fails to load and Speech calls
     * showSpeechButton, or until an online translation starts.
     */
    public void onSpeechRequest(View v){
    	
    	// The progress bar replaces the speak button while Speech reads the output text in the
    	// selected target language.
    	bSpeech.setVisibility(View.GONE);
    	speaking.setVisibility(View.VISIBLE);
    	Speech s = new Speech(this);
    	s.play(outputText.getText().toString(), this.getOutputLanguage());
    	
    }
    
    /**
     * Restores the idle speech controls; Speech calls it on completion or on failure, and it also
     * runs at the start of each online translation.
     */
    public void showSpeechButton(){
    	bSpeech.setVisibility(View.VISIBLE);
    	speaking.setVisibility(View.GONE);
    }
    
    /**
     * Offline, only a toast appears and no request is made. Online, the current text and selected
     * codes go to a new Translator, which finishes by handing its result to TranslateCallback and
     * from there to setTranslation.
     */
    public void startTranslationThread(){

    	if(!Connection.checkOnlineState(getApplicationContext())){

    		String notice_internet_miss = getResources().getString(R.string.notice_internet_miss);
    		Toast.makeText(getApplicationContext(), notice_internet_miss, Toast.LENGTH_LONG).show();

    	}else{

    		String text = inputText.getText().toString();
            // Makes the speak button usable for the new output even if an earlier playback had
            // hidden it.
            this.showSpeechButton();
            TranslateCallback callback  = new TranslateCallback(this);
	        // A fresh Translator is built on each call because an AsyncTask instance can be
	        // executed only once.
	        Translator translator = new Translator(callback);
	        translator.setText(text)
	                .setLanguageFrom(this.getInputLanguage())
	                .setLanguageTo(this.getOutputLanguage()).execute();

    	}
    }

    /**
     * Launches the system speech recognizer for the input language; the result comes back to
     * onActivityResult under REQUEST_CODE.
     */
    @SuppressLint("NewApi")
	private void startVoiceRecognitionActivity() {

    	try{
    		
	        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

	        String language = getInputLanguage();
	        
	        // Without a language code, only the free-form model is requested; otherwise the code
	        // is also passed as the recognition language and the language preference.
	        if(language==null || language.equals("")){
	        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        }else{
	        	try{
		        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
	        	}catch(Exception e){
	        		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        	}
	        }
	        
	        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.label_speech));
	        startActivityForResult(intent, REQUEST_CODE);
	    
    	}catch(Exception e){
    		
    		// A failure to build or start the recognizer intent, for example when no app can
    		// handle it, ends in this dialog rather than a crash.
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		alert.setTitle(R.string.voice_api_missing_title);
    		alert.setMessage(R.string.voice_api_missing_text);
    		alert.setPositiveButton("OK", null);
    		alert.show();

    	}
    }

    /**
     * Handle the results from the voice recognition activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d("APP",String.valueOf(requestCode));
        // Only successful results from the recognizer are used; other request codes and cancelled
        // results go straight to the superclass.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Take the first match the recognition engine returned
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // The first match becomes the input and is translated at once; an empty list of
            // matches clears the input and does not translate.
            if(matches.size()>0){
            	String result = matches.get(0);
            	inputText.setText(result);
            	startTranslationThread();
            }else{
            	inputText.setText("");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    

	  /**
	   * Spinner adapter that draws each language as a name with a flag, both in the closed spinner
	   * and in its drop-down list.
	   */
	  public class LanguageAdapter extends ArrayAdapter<String> {
		  
	      public LanguageAdapter(Context context, int textViewResourceId,
	    	      String[] strings) {
	      	  super(context, textViewResourceId, strings);
	      }

	      @Override
	      public View getDropDownView(int position, View convertView,
	              ViewGroup parent) {
	          return getCustomView(position, convertView, parent);
	      }

	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	          return getCustomView(position, convertView, parent);
	      }

	      /**
	       * Inflates a row from language_row and fills it from langArray and flagArray at the same
	       * position, so the flags must follow the language order.
	       */
	      public View getCustomView(int position, View convertView,
	              ViewGroup parent) {

	          LayoutInflater inflater = getLayoutInflater();
	          View row = inflater.inflate(R.layout.language_row, parent, false);
	          
	          TextView label = (TextView) row.findViewById(R.id.dsc_language);
	          label.setText(langArray[position]);

	          ImageView icon = (ImageView) row.findViewById(R.id.image);
	          // A missing flag entry, or an exception while reading one, hides the icon instead of
	          // breaking the row.
	          try{
		          if(flagArray.hasValue(position)){
		        	  try{
		        		  icon.setImageDrawable(flagArray.getDrawable(position));
		        	  }catch(Exception e){
		        		  icon.setVisibility(View.GONE);
		        	  }
		          }else{
		        	  icon.setVisibility(View.GONE);
		          }
	          }catch(Exception e){
        		  icon.setVisibility(View.GONE);
	          }

	          return row;
	      }
	  }

}
