package com.evernote.ui;

import com.evernote.util.Global2;

/**
 * Starts the Evernote process.
 */
class EvernoteProcessStarter implements Runnable {
	
	/**
	 * The fragment argument is taken but not kept.
	 */
	EvernoteProcessStarter(NewNoteFragment fragment) {
	}
	
	@Override
	public void run() {
		// Starts the process object that Global2 returns.
		Global2.evernoteProcess().start();
	}		
}
