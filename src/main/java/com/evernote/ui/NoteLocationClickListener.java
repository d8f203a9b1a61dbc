/*
 * Shows the note's location in a map app on click. It first tries a geo: URI labeled with the note
 * title. If no activity can handle that URI, it falls back to a Google Maps web URL, whose host
 * depends on whether the account is a China account. Nothing happens when the note has no
 * location.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.util.Global2;

/**
 * Launch the map.
 *  
 */
class NoteLocationClickListener implements View.OnClickListener {

    final NoteInfoFragment fragment;

    NoteLocationClickListener(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.hasLocation) {
            NoteInfoFragment.LOG.debug("Location not set", null);
            return;
        }
        double latitude = fragment.position.getLatitude();
        double longitude = fragment.position.getLongitude();
        
        // For example, latitude 48.5, longitude 2.25 and title Trip give
        // geo:0,0?q=48.5,2.25(Trip).
        Uri geoUri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + fragment.noteTitle + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app handles geo: URIs.
        if (intent.resolveActivity(fragment.mActivity.getPackageManager()) != null) {
            fragment.startActivity(intent);
        } else {
            try {
            	NoteInfoFragment.LOG.debug("setClickListeners - no activity found to launch Google Maps intent; falling back to using Google Maps API URL", null);

                String latLong = "loc:" + fragment.position.getLatitude() + "," + fragment.position.getLongitude();
                String url;
                
                if (fragment.mActivity.getAccount().info().isChinaAccount()) {
                    url = "http://maps.google.cn/maps?q=" + latLong;

                } else {
                    url = "https://maps.google.com/maps?q=" + latLong;
                }
                
                if (Global2.features().isInternalBuild()) {
                    NoteInfoFragment.LOG.debug("setClickListeners - opening url = " + url + " (INTERNAL BUILD ONLY MESSAGE)", null);
                }

                // open url, try to launch installed maps app
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                fragment.startActivity(i);
            } catch (Exception e) {
                NoteInfoFragment.LOG.error("setClickListeners - exception thrown trying to open maps url: ", e);
            }
        }
    }
}
