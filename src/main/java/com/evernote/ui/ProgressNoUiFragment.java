/*
 * Acts as a fragment with no view: onCreateView returns null, and its only job is to pass
 * ProgressAsyncTask results on to a callback. The callback is set through newInstance and is not
 * stored in the fragment's arguments. An instance made through the public empty constructor
 * therefore has no listener and silently drops results.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.asynctask.ProgressAsyncTask;

import logging.Logger2;

public class ProgressNoUiFragment extends EvernoteFragment implements ProgressAsyncTask.ResultCallback {

    private ProgressAsyncTask.ResultCallback listener;

    private static final Logger2 LOGGER = new Logger2("ProgressNoUiFragment", null);

    public ProgressNoUiFragment() {
    }


    /**
     * Builds the fragment and stores the callback in a plain field.
     */
    public static ProgressNoUiFragment newInstance(ProgressAsyncTask.ResultCallback listener) {
        ProgressNoUiFragment fragment = new ProgressNoUiFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected String getFragmentName() {
        return "ProgressTaskFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null view means the fragment adds nothing to the screen and only lives alongside its
        // host.
        return null;
    }

    @Override
    public void onTaskResult(Object resultObject, boolean hideProgress) {
        // When no listener was set, the result and hideProgress flag are dropped.
        if (listener != null) {
            listener.onTaskResult(resultObject, hideProgress);
        }
    }



}
