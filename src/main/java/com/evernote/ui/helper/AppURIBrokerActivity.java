/*
 * Receives a launching intent carrying a URI and turns one recognised form into in-app navigation;
 * every path through onCreate ends with finish(). Only an http or https URI whose path is exactly
 * one segment equal to "ViewMessage", ignoring case, is acted on. That URI blocks a message card,
 * starts the task search screen and reports a deep link for the current account. Any other intent,
 * including a null intent or one without data, simply closes the activity. onResume separately
 * records a user session each time the activity comes to the foreground.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.ui.ENActivity;
import com.evernote.util.SessionUsageTracker;

import logging.Logger2;
import app.prilator.TaskNavigation;

import java.util.List;

/**
 * This activity class is to handle any app URI request and map it to related intent for processing.
 */
public class AppURIBrokerActivity extends ENActivity
{
    
    protected static final Logger2 logger = Logger2.forClass(AppURIBrokerActivity.class);
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        
        logger.debug("App URI broker invoked:" + intent, null);
        
        if (intent != null)
        {
            Uri uri = intent.getData();
            
            // is there any response uri data to process?
            if (uri == null)
            {
                finish();
                return;
            }
            
            if ((uri.toString().startsWith("https://"))
                    || (uri.toString().startsWith("http://")))
            {
                List<String> segments = uri.getPathSegments();
                
                // Supported app URI: a single "ViewMessage" path segment
                if ((segments != null)
                        && (segments.size() == 1)
                        && ("ViewMessage".equalsIgnoreCase(segments.get(0))))
                {
                    
                    //
                    // >>> Mark this message card as BLOCKED
                    //
                    
                    MessageManager.getInstance()
                            .setCardState(MessageCard2.CardId.WC_TUTORIAL_EXISTING,
                                    MessageCard2.CardState.BLOCKED, false);
                    
                    //
                    // Launch the task search activity:
                    //
                    
                    logger.debug("URIBrokerActivity:onCreate: ViewMessageUri = " + uri, null);
                    
                    Intent taskIntent = TaskNavigation.INSTANCE.taskSearchIntent(AppURIBrokerActivity.this);
                    
                    // Gives the intent an action when the navigation helper returned one without,
                    // so the started intent always carries an action.
                    if (taskIntent.getAction() == null)
                    {
                        taskIntent.setAction("com.obnevio.action.DUMMY_ACTION");
                    }
                    
                    startActivity(taskIntent);
                    
                    Evernote.onDeepLink(getAccount());
                    
                    // Finishing right after startActivity leaves no broker screen behind, and the
                    // return skips the fallback finish below.
                    finish();
                    return;
                }
            }
        }
        
        finish();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Record a user session for the current account
        final SessionUsageTracker sessionUsageTracker = SessionUsageTracker.getInstance();
        // Runs on every resume, not only after creation, so each return to this activity records a
        // session for the account.
        sessionUsageTracker.recordUserSession(getAccount());
    }
}
