package com.evernote.ui;

import com.evernote.util.Global2;

/**
 * Restarts the app process (ends it; Android starts it again).
 */
class EvernoteProcessStarter implements Runnable {
	
	/**
	 * The fragment argument is taken but not kept.
	 */
	EvernoteProcessStarter(NewNoteFragment fragment) {
	}
	
	@Override
	public void run() {
		// The original call is lost; AppProcess's only action on the running process ends it, and Android starts it anew on next use.
		Global2.evernoteProcess().kill();
	}		
}
