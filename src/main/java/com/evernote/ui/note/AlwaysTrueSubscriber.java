/*
 * Observable source that emits a single true to each subscriber and never completes or errors, so
 * downstream code sees the condition as always met.
 */
package com.evernote.ui.note;

import logging.Logger2;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class AlwaysTrueSubscriber implements ObservableOnSubscribe<Boolean> {
	public static final AlwaysTrueSubscriber INSTANCE = new AlwaysTrueSubscriber();

	private AlwaysTrueSubscriber() {
	}

	@Override
	public final void subscribe(ObservableEmitter<Boolean> emitter) {
		Logger2 logger = CeNoteFragment.LOG;
		emitter.onNext(true);
	}
}
