/*
 * Shows step-by-step instructions for adding a widget to the home screen, with Samsung-specific
 * text for each step on Samsung devices. It offers two exits. The close button just finishes the
 * activity. The other button opens the home screen, sets result 1 for the launching activity, then
 * finishes. A page view is tracked only on a fresh start.
 */
package com.evernote.ui.widgetfle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.ENActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ActivityUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class WidgetFleShowMeHowActivity extends ENActivity {
    protected static final Logger2 logger = new Logger2(WidgetFleShowMeHowActivity.class.getSimpleName(), null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved state is non-null on recreation, for example after rotation, so the page view
        // is not counted twice.
        if(savedInstanceState == null){
            Tracker2.trackPageView("/widget_fle/showmehow"); //Viewing show me how screen
        }

        ActivityUtils.applyAutoOrientation(this);

        setContentView(R.layout.activity_widget_show_me_how);
        Runnable r = NetworkUtils.defaultRunnable;
        // Trimmed, lowercased exact match; a null manufacturer counts as not Samsung.
        boolean isSamsung = Build.MANUFACTURER != null && Build.MANUFACTURER.trim().toLowerCase().compareTo("samsung") == 0;
        // On Samsung devices all four step texts are replaced; other devices keep the layout's
        // default text.
        if(isSamsung) {
            TextView text1 = findViewById(R.id.description_text1);
            text1.setText(getString(R.string.widget_fle_howto_step1_samsung));

            TextView text2 = findViewById(R.id.description_text2);
            text2.setText(getString(R.string.widget_fle_howto_step2_samsung));

            TextView text3 = findViewById(R.id.description_text3);
            text3.setText(getString(R.string.widget_fle_howto_step3_samsung));

            TextView text4 = findViewById(R.id.description_text4);
            text4.setText(getString(R.string.widget_fle_howto_step4_samsung));
        }

        View closeButton = findViewById(R.id.widget_showmehow_close_button);
        View goToHomeButton = findViewById(R.id.go_to_home_screen_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("User clicked on the x button to exit the ShowMeHow activity", null);
                finish();
                Tracker2.trackEvent("widget", "FLE", "widget_fle_show_me_how_close_button"); // User clicked on the x button to exit the ShowMeHow activity
            }
        });

        goToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("User clicked on 'Go to Home Screen'", null);
                // Starts the launcher's home screen, leaving the guide so the user can add the
                // widget there.
                Intent i=new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                // Must be set before finish() so the result reaches the activity that started this
                // one with request code 0.
                setResult(1);
                finish();
                Tracker2.trackEvent("widget", "FLE", "widget_fle_go_to_home_screen_button"); // User clicked on Go to Home Screen
            }
        });
    }
}
