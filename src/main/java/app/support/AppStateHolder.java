/*
 * Lazily creates one shared instance; getInstance is synchronized, so concurrent first calls still
 * build only one.
 */
package app.support;

import com.evernote.Evernote;

import logging.Logger2;

public class AppStateHolder {

	private static AppStateHolder instance;

	static {
		Logger2.forClass(AppStateHolder.class);
	}
	
	private AppStateHolder() {
        int tmp = Evernote.svgCrashCount;
	}

	public static synchronized AppStateHolder getInstance() {
		if( instance == null ) {
			instance = new AppStateHolder();
		}
		return instance;
	}


}
