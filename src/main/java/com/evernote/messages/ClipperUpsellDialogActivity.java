/*
 * Shows the web clipper upsell as a large dialog with a cover colour, an illustration with a fixed
 * image width, a title and a body. Each of its two buttons simply finishes the activity. Opening
 * the dialog sets the CLIPPER_UPSELL_SHOWN default preference to true, and no card id is reported
 * as the result.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.AppPreferences;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class ClipperUpsellDialogActivity extends MaterialLargeDialogActivity {

    private static final Logger2 LOGGER = Logger2.getLogger(ClipperUpsellDialogActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setCoverColor(getResources().getColor(R.color.clipper_upsell_dialog));
        setCoverResource(R.raw.web_clipper_illo);
        setCoverWidth(getResources().getDimensionPixelOffset(R.dimen.clipper_upsell_image_width));
        setTitleRes(R.string.clipper_upsell_dialog_title);
        setMessageRes(R.string.clipper_upsell_dialog_body);
        setNegativeButtonRes(R.string.no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setPositiveButtonRes(R.string.learn_how, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Written at the end of onCreate, so the flag is set as soon as the dialog is built,
        // whichever button the user later taps.
        AppPreferences.writeDefaultBoolean("CLIPPER_UPSELL_SHOWN", true);
    }

    @Override
    public MessageCard2.CardId getResult() {
        return null;
    }
}
