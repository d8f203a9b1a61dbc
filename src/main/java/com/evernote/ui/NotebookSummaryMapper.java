/*
 * Maps a list of notebook sizes to one summary line: the pluralized count, a middle dot, then the
 * formatted sum. Sizes 100 and 200 give the phrase for 2 notebooks and 300 bytes formatted, and an
 * empty list gives 0 notebooks and a size of 0.
 */
package com.evernote.ui;

import java.util.List;

import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

class NotebookSummaryMapper implements io.reactivex.functions.Function {

    final NotebooksPreferenceFragment fragment;

    NotebookSummaryMapper(NotebooksPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object apply(Object o) throws Exception {
        List list = (List) o;
        long totalSize = 0L;
        for (Long size : (List<Long>) list) {
            totalSize += size;
        }
        return this.fragment.pluralHelper.format(R.string.plural_notebooks, "N", String.valueOf(list.size())) + " \u00b7 " + NetworkUtils.formatFileSize(totalSize);
    }
}
