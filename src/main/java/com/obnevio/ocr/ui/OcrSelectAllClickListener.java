/*
 * Flips a select-all flag on the fragment and applies it to every image in the fragment's list. It
 * then relabels the button and refreshes the list adapter with the same list.
 */
package com.obnevio.ocr.ui;

import android.view.View;

import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.oldEverTask.R;

/**
 * Select/Deselect all OCR images
 */
class OcrSelectAllClickListener implements View.OnClickListener {
    final OcrIdentifyListFragment fragment;

    OcrSelectAllClickListener(OcrIdentifyListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The flag flips first, so the label set below names the action the next tap will take.
        fragment.allSelected = !fragment.allSelected;
        for (OcrImage image : fragment.imageList) {
            image.setSelected(fragment.allSelected);
        }
        fragment.selectAllButton.setText(fragment.allSelected ? R.string.ocr_toolbar_btn_unselect_all : R.string.ocr_toolbar_btn_select_all);
        OcrIdentifyListFragment.refreshAdapterFor(fragment, fragment.imageList);
    }
}
