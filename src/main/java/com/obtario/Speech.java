/*
 * Speaks text aloud by streaming audio from a remote text-to-speech URL through a MediaPlayer. The
 * context passed in must be a MainActivity, because both failed preparation and completion cast it
 * and call showSpeechButton.
 */
package com.obtario;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.net.URLEncoder;

public class Speech {
	
	private static String url = "http://translate.google.com/translate_tts";
	Context appContext;
	
	Speech(Context c){
		appContext = c;
	}
	
	/**
	 * The query carries the target language, the URL-encoded text and the length of the raw text;
	 * for example, "olá" gives textlen=3 even though its encoded form is longer.
	 */
	public void play(String text, String language) {
		
		String url = Speech.url;
		url += "?tl="+language;
		url += "&ie=UTF-8";
		url += "&idx=0";
		url += "&total=1";
		url += "&q="+URLEncoder.encode(text);
		url += "&textlen="+text.length();

		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(url);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// prepare is synchronous, so play returns only after the stream is ready or has
			// failed; on failure the player is released and the speak button restored.
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer.release();
			((MainActivity)appContext).showSpeechButton();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.release();
			((MainActivity)appContext).showSpeechButton();
			return;
		}
		// Raises the music stream to its maximum volume before playback; flag 0 shows no volume
		// UI.
		AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(
		    AudioManager.STREAM_MUSIC, 
		    am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 
		    0);
		
		// Only a MainActivity context works here; completion releases the player and restores its
		// speak button.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		       @Override
		       public void onCompletion(MediaPlayer mp) {
		    	   mp.release();
		    	   ((MainActivity)appContext).showSpeechButton();
		       }
		  });
		
		mediaPlayer.start();
	}
	
}
