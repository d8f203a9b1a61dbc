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
		// Reads the fragment through the holder at run time, so a fragment swapped into the holder
		// after posting is the one updated.
		fragmentHolder.fragment.updateFindInNote();
	}
};
