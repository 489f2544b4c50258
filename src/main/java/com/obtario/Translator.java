/*
 * Runs one translation request off the UI thread. The chained setters fill in the text and
 * language codes before execute, doInBackground queries the remote endpoint and joins the returned
 * sentences, and onPostExecute hands the text to the listener on the UI thread. The result is null
 * when the text is missing or when the request or parsing fails.
 */
package com.obtario;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Translator extends AsyncTask< String, Void, String >{

    private CompleteListener listener;
	private String text,languageFrom,languageTo;
	
	private static String url = "http://translate.google.com/translate_a/t";
	private static String referer = "http://translate.google.com/";

	public Translator(CompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * The setters return this so calls can be chained; all of them must run before execute, since
	 * doInBackground reads these fields.
	 */
	public Translator setText(String text){
		
		this.text = text;
		return this;
		
	}
	
	public String getText() {
		return this.text;
	}

	public Translator setLanguageFrom(String language){
		Log.d("SET LANGUAGE SOURCE",language);
		this.languageFrom = language;
		return this;
	}
	
	public String getLanguageFrom() {
		return this.languageFrom;
	}

	public Translator setLanguageTo(String language){
		Log.d("SET LANGUAGE TO",language);
		this.languageTo = language;
		return this;
	}
	
	public String getLanguageTo() {
		return this.languageTo;
	}

	@Override
	protected String doInBackground( String... params )
	{
		// A null text skips the request entirely and yields null.
		if(this.getText()!=null){

			String url  = Translator.url+"?client=p";
			url += "&hl=pt-BR";
			url += "&sl="+this.getLanguageFrom();
			url += "&tl="+this.getLanguageTo();
			url += "&ie=UTF-8";
			url += "&oe=UTF-8";
			url += "&multires=1";
			url += "&oc=1";
			url += "&otf=1";
			url += "&ssel=0";
			url += "&tsel=0";
			url += "&sc=1";
			url += "&q="+URLEncoder.encode(this.getText());
			
			// Fetches the response with the fixed referer; a null response also ends in null.
			String result = Connection.getContents(url,Translator.referer);
			
			if(result!=null){
				
				JSONObject jObject;
				JSONArray array;
				try {
					jObject = new JSONObject(result);
				} catch (JSONException e) {
					return null;
				}
				
				try {
					array = jObject.getJSONArray("sentences");
				} catch (JSONException e) {
					Log.d("APP","1");
					return null;
				}
				
				String translation = "";
				
				// Fail when there is no first sentence object
				try {
					array.getJSONObject(0);
				} catch (JSONException e) {
					Log.d("APP","2");
					return null;
				}
				
				// Sentence pieces are joined in order with no separator, so [{trans:"Hola.
				// "},{trans:"Adiós"}] gives "Hola. Adiós"; an entry without trans is skipped.
				for(int i=0;i<array.length();i++){
						
					try {
						translation += array.getJSONObject(i).getString("trans");
					} catch (JSONException e) {
						
					}
						
				}

				return translation;

			}else{
				return null;
			}
		}else{
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		
		// Runs on the UI thread, so the listener can update views directly.
		listener.resultCallback(result);
		
	}

}
