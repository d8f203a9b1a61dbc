package com.evernote.ui;

import android.view.View;

/**
 * Scrolls the formatting bar in the direction of the arrow.
 */
class FormattingBarArrowClickListener implements View.OnClickListener {

	final FormattingBar bar;
	
	FormattingBarArrowClickListener(FormattingBar bar) {
		this.bar = bar;
	}
	
	@Override
	public void onClick(View v) {
        int direction;
		// Only -1 or 1 mean the bar can scroll; any other value hides the arrow and logs an error.
		if (bar.scrollDirection == -1) {
            direction = View.FOCUS_LEFT;
		} else if (bar.scrollDirection == 1) {
		    direction = View.FOCUS_RIGHT;
		} else {
		    FormattingBar.log.error("mArrowView clicked when the scroll view is unscrollable", null);
		    bar.arrowView.setVisibility(View.GONE);
		    return;
		}
        // fullScroll jumps to the far end in the chosen direction, not by one step.
        bar.editorScrollView.fullScroll(direction);

		//disable the arrow while scrolling
		bar.arrowView.setEnabled(false);
		//re-enable after 1/3 of a second
		bar.arrowView.postDelayed(bar.enableArrowTask, 300);
	}
}
