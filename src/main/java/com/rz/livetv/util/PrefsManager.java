/*
 * Wraps the app's private SharedPreferences, named after the package, in a lazily built singleton.
 * putBoolean loads the prefs on first use, buffers values in one shared editor and returns this
 * for chaining. Nothing is written until commit, which does nothing if no editor exists yet.
 * getPrefs fetches the prefs again on each call.
 */
package com.rz.livetv.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String prefsName = "SharedPreference";
	private Context context = null;
	/**
	 * Keeps the context from the first getInstance call; contexts passed later are ignored.
	 */
	private static PrefsManager instance = null;
	
	public PrefsManager(Context context) {
		this.context = context;
		
		prefsName = this.context.getPackageName();
	}
	
	public static PrefsManager getInstance(Context context) {
		if(instance == null) {
			instance = new PrefsManager(context);
		}
		return instance;
	}

	public PrefsManager putBoolean(String key, boolean value) {
		if(editor == null)
			loadPrefs();
		
		editor.putBoolean(key, value);
		
		return this;
	}

	public void loadPrefs() {
		prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public void commit() {
		if(editor != null)
		editor.commit();
	}
	
	public SharedPreferences getPrefs() {
		if(prefs == null)
			loadPrefs();
	    prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs;
	}
}
