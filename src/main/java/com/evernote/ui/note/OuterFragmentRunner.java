package com.evernote.ui.note;

/**
 * Runs the find-in-note refresh on the fragment held by the given control, so it can be posted to
 * a handler or run later.
 */
class OuterFragmentRunner implements Runnable  {
	
	
	final CeNoteFragment.FindInNoteControl fragmentHolder;

	OuterFragmentRunner(CeNoteFragment.FindInNoteControl fragmentHolder) {
		this.fragmentHolder = fragmentHolder;
	}

	
	@Override
	public void run() {
		// Reads the index and count through the holder at run time, so the latest find result is shown.
		fragmentHolder.updateFindCount(fragmentHolder.getCurrentIndex(), fragmentHolder.getTotalMatches());
	}
};
