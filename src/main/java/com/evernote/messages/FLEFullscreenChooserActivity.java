/*
 * Full-screen first-launch chooser that lists three inspiration card types with checkboxes, the
 * first checked in advance. Either button pauses MessageManager. The dismiss view records the
 * chooser as skipped. The main button sets each checked type to NOT_SHOWN and updates it for the
 * account. Both then open TaskHomeActivity and mark this activity to finish in onStop. onStart
 * shows BEFORE_FLE messages and unpauses the manager, and onStop pauses it again.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.messages.MessageCard2.CardState;
import com.evernote.messages.MessageCard2.CardType;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.BetterActivity;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import java.util.HashMap;
import java.util.Map;

public class FLEFullscreenChooserActivity extends BetterActivity {

    /**
     * The order of this array sets both the row order and which row is pre-checked (the first).
     */
    final CardType[] inspirationTypes = {
            CardType.INSPIRE_1,
            CardType.INSPIRE_2,
            CardType.INSPIRE_3
    };

    /**
     * The three maps are filled once in the static block and keyed by the same three card types. A
     * type missing from iconResIds or subtextResIds would make the unboxing lookups in onCreate
     * throw.
     */
    private static Map<CardType, Integer> iconResIds = new HashMap<CardType, Integer>();
    private static Map<CardType, Integer> subtextResIds = new HashMap<CardType, Integer>();
    protected static Map<CardType, String> selectionKeys = new HashMap<CardType, String>();

    /**
     * Static, so it holds across instances; it is cleared again when onStop acts on it.
     */
    private static boolean finishOnStop = false;

    static {
        iconResIds.put(CardType.INSPIRE_1, R.raw.go_paperless);
        subtextResIds.put(CardType.INSPIRE_1, R.string.card_inspire_1_subtext);
        selectionKeys.put(CardType.INSPIRE_1, "selected_paperless");

        iconResIds.put(CardType.INSPIRE_2, R.raw.collect_inspiration);
        subtextResIds.put(CardType.INSPIRE_2, R.string.card_inspire_2_subtext);
        selectionKeys.put(CardType.INSPIRE_2, "selected_collect");

        iconResIds.put(CardType.INSPIRE_3, R.raw.work_together);
        subtextResIds.put(CardType.INSPIRE_3, R.string.card_inspire_3_subtext);
        selectionKeys.put(CardType.INSPIRE_3, "selected_collaborate");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setBackgroundDrawable(null);

        super.onCreate(savedInstanceState);

        if (!TabletDetector.isTablet()) {    // only setting orientation explicitly on phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.fle_green_full_screen);

        final LayoutInflater inflater = getLayoutInflater();
        final ViewGroup itemContainer = (ViewGroup) findViewById(R.id.item_container);

        final Map<CardType, CheckBox> checkBoxes = new HashMap<CardType, CheckBox>();
        // i serves both as the pre-selection test and as the insert position. The rows are
        // therefore added in array order at the front of the container, ahead of any children the
        // layout already holds.
        int i=0;
        for (final CardType cardType: inspirationTypes) {
            final View item;
            item = inflater.inflate(R.layout.inspire_menu_item_dark, itemContainer, false);

            TextView titleView = item.findViewById(R.id.main_text);
            titleView.setText(getString(cardType.getTitle()));
            TextView subtextView = item.findViewById(R.id.sub_text);
            subtextView.setText(getString(subtextResIds.get(cardType)));
            ImageView iconView = item.findViewById(R.id.icon);
            int resId = iconResIds.get(cardType);
            // The SVG is loaded only when the inflated icon has no drawable yet and the resource
            // id is positive.
            if (iconView.getDrawable() == null && resId > 0) {
                com.evernote.util.SvgBitmapUtil.setSvgImageToLayoutSize(iconView, resId, this);
            }

            final CheckBox checkBox = (CheckBox) item.findViewById(R.id.checkbox);
            checkBoxes.put(cardType, checkBox);
            checkBox.setVisibility(View.VISIBLE);
            if (i == 0) {       // pre-select the first one
                checkBox.setChecked(true);
            }
            // Tapping anywhere on the row toggles its checkbox.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            itemContainer.addView(item, i++);
        }

        final View dismissView = findViewById(R.id.dismiss);
        // One listener serves both the dismiss view and the main button; comparing the clicked
        // view with dismissView tells them apart.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageManager messageManager = MessageManager.getInstance();
                // The manager stays paused while this activity leaves; onStart unpauses it if the
                // activity comes back.
                messageManager.setPaused(true);
                if (dismissView == view) {
                    InspirationalCards.setPrefCardFleSkipped(FLEFullscreenChooserActivity.this);
                } else {
                    for (CardType cardType : inspirationTypes) {
                        if (checkBoxes.get(cardType).isChecked()) {
                            // Each checked type is set to NOT_SHOWN with both numeric arguments
                            // zero, then updated for the current account. Unchecked types are left
                            // as they were.
                            messageManager.updateCardState(cardType, CardState.NOT_SHOWN, 0, 0);
                            messageManager.updateCard(cardType, getAccount());
                        }
                    }
                }
                Intent intent = new Intent();
                intent.setClass(FLEFullscreenChooserActivity.this, TaskHomeActivity.class);
                // FRAGMENT_ID 2100 is the same value that FLEPromotionDialogActivity sends to
                // TaskHomeActivity.
                intent.putExtra("FRAGMENT_ID", 2100);
                startActivity(intent);
                // Finishing is left to onStop, so this screen stays until the new activity covers
                // it.
                finishOnStop = true;
            }
        };
        dismissView.setOnClickListener(onClickListener);

        final View buttonView = findViewById(R.id.great_lets_go);
        int vertPadding = getResources().getDimensionPixelOffset(R.dimen.fle_green_full_screen_button_padding_vert);
        int horizPadding = getResources().getDimensionPixelOffset(R.dimen.fle_green_full_screen_button_padding_horiz);
        buttonView.setPadding(horizPadding, vertPadding, horizPadding, vertPadding);
        buttonView.setVisibility(View.VISIBLE);
        buttonView.setOnClickListener(onClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        MessageManager messageManager = MessageManager.getInstance();
        // Shows messages for the BEFORE_FLE trigger, then lifts the pause set by onStop or by a
        // button click.
        messageManager.showMessages(this, getAccount(), null, MessageCardPolicy.MessageTrigger.BEFORE_FLE);
        messageManager.setPaused(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        MessageManager messageManager = MessageManager.getInstance();
        messageManager.setPaused(true);

        // Only a stop that follows a button click finishes the activity. The flag is reset first,
        // so a later instance is not finished by its stop.
        if (finishOnStop) {
            finishOnStop = false;
            finish();
        }
    }
}
