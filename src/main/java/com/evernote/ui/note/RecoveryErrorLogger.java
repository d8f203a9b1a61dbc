/*
 * Shared error consumer that logs a fixed prefix followed by the error's message. A null message
 * appears as "null", and no throwable is passed, so no stack trace is logged.
 */
package com.evernote.ui.note;

import io.reactivex.functions.Consumer;
import logging.Logger2;

public final class RecoveryErrorLogger implements Consumer<Throwable> {
	public static final RecoveryErrorLogger INSTANCE = new RecoveryErrorLogger();

	private RecoveryErrorLogger() {
	}

	@Override
	public final void accept(Throwable error) {
		Logger2 logger = CeNoteFragment.LOG;
		StringBuilder message = new StringBuilder("###### recoveryNoteWithSnapShot error = ");
		String errorMessage = error.getMessage();
		logger.logMessage(message.append(errorMessage).toString(), (Throwable)null);
	}
}
