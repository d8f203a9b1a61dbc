/*
 * Drawer-based activity that hosts a NoteListFragment and lazily creates a single
 * SkittlesController attached to the toolbar fragment container, then destroys it along with the
 * activity. Results for request codes 401, 404 and 1001 are forwarded to the OCR manager after the
 * superclass has handled them.
 */
package com.evernote.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesHost;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import app.ocr.OcrManager;

public class DrawerNoteListActivity extends DrawerAbstractActivity implements SkittlesHost {
    protected static final Logger2 LOGGER = new Logger2("DrawerNoteListActivity", null);
    protected Skittle skittlesController;

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }

    @Override
    public Skittle getSkittle(EvernoteFragment evernotefragment) {
        // Created on the first request and reused afterwards; the fragment argument is ignored, so
        // every fragment gets the same controller.
        if (skittlesController == null) {
            ViewGroup viewgroup = (ViewGroup) findViewById(R.id.toolbar_fragment_container_parent);
            SkittlesController skittlescontroller = new SkittlesController();
            skittlescontroller.attach(this, viewgroup);
            skittlesController = skittlescontroller;
        }
        return skittlesController;
    }

    @Override
    public String getGAName() {
        return "DrawerNoteListActivity";
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        LOGGER.debug("onActivityResult" + intent, null);

        // All three codes make the same call; other codes get only the superclass handling above.
        if (i == 401) {
            OcrManager.getInstance().onActivityResult(this, null, i, intent);
        } else if (i == 404) {
            OcrManager.getInstance().onActivityResult(this, null, i, intent);
        } else if (i == 1001) {
            OcrManager.getInstance().onActivityResult(this, null, i, intent);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStatusBarGrayBg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller stays null if getSkittle was never called, and then there is nothing to
        // clean up.
        if (skittlesController != null)
            skittlesController.onDestroy();
    }

}
