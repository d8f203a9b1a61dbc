/*
 * Single source that reports whether the fragment's resource holds text. It errors when the
 * resource GUID is empty or when no stored resource has that GUID. Otherwise it reads the whole
 * resource from the account's resource store and emits true if the text is non-empty.
 */
package com.evernote.ui.note;

import android.text.TextUtils;

import com.evernote.util.Global2;

import java.io.InputStreamReader;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import kotlin.io.TextStreamsKt;

class NoteContentChecker implements SingleOnSubscribe<Boolean> {
    final CeNoteFragment fragment;

    NoteContentChecker(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
        String resourceGuid = fragment.getResourceGuid();
        if (!TextUtils.isEmpty(resourceGuid)) {
            if (Global2.accountManager().getAccount().getResourceDao().count(resourceGuid) <= 0) {
                // Both error paths emit a bare Throwable with no message, so subscribers cannot
                // tell them apart.
                emitter.onError(new Throwable());
                return;
            }
            // The reader uses the platform default charset.
            InputStreamReader reader = new InputStreamReader(
                    fragment.getAccount().getResourceStore().openResource(resourceGuid, fragment.isLinked));
            StringBuilder builder;
            try {
                builder = new StringBuilder(TextStreamsKt.readText(reader));
            } finally {
                reader.close();
            }
            emitter.onSuccess(!TextUtils.isEmpty(builder.toString()));
        } else {
            emitter.onError(new Throwable());
        }
    }
}
