/*
 * Builds a screen that shows several banners together for visual checking. It shows the note-size
 * and over-quota banners, each with the flag true and then false, and a hand-assembled
 * note-conflict banner. All of them go into the main_layout group inside the inflated root before
 * that root becomes the content view. The banner helpers receive a FakeFragment whose overrides
 * report a fixed name, an attached state and dialog id 0.
 */
package com.evernote.qa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.Date;

/**
 * This activity is for testing Evernote banners.
 */
public class EvernoteBannersQActivity extends BetterFragmentActivity
{
    private static final Logger2 LOGGER = Logger2.getLogger(EvernoteBannersQActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
        final ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_evernote_banners_qa, null);

        final ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.main_layout);
        final FakeFragment fragment = new FakeFragment();
        EvernoteBanner.showNoteSizeBanner(this, fragment, viewGroup, true);
        EvernoteBanner.showNoteSizeBanner(this, fragment, viewGroup, false);
        EvernoteBanner.showOverQuotaBanner(this, fragment, viewGroup, true);
        EvernoteBanner.showOverQuotaBanner(this, fragment, viewGroup, false);


        final EvernoteBanner banner = new EvernoteBanner(this);
        banner.showTitle();
        banner.showDismissButton();
        banner.applyStyle(0, R.drawable.ic_banner_close);

        banner.setTitle(getString(R.string.note_conflict_title));

        banner.setImage(R.drawable.vd_note_conflict_image);

        banner.setLowerBannerSecondaryAction(getString(R.string.banner_not_now_text), null,
                R.style.banner_grey_action_text, true);
        banner.setLowerBannerSecondaryTextVisibility(View.GONE);
        // The conflict description is filled with the current time as Date.toString text.
        banner.setDescription(getString(R.string.note_conflict_detailed,
                new Date(System.currentTimeMillis()).toString()));

        banner.setBannerClickListener(null);
        banner.setLowerBannerAction(getString(R.string.view_original_note), null);

        // The conflict banner is added after the four helper banners, into the same group.
        ViewUtils.addBanner(viewGroup, banner);

        setContentView(rootView);
    }

    @Override
    public String getGAName()
    {
        return EvernoteBannersQActivity.class.getSimpleName();
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    public static final class FakeFragment extends EvernoteFragment
    {
        @Override
        protected String getFragmentName()
        {
            return "EvernoteBannersQActivity/fakeFragment";
        }

        @Override
        public boolean isAttachedToActivity()
        {
            // Reports attached unconditionally, because this instance is created directly and
            // never added through a fragment transaction.
            return true;
        }

        @Override
        public int getDialogId()
        {
            return 0;
        }
    }
}
