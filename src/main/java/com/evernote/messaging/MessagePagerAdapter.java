/*
 * Supplies the pages of a message-thread pager: page 0 is a chat fragment and page 1 an info
 * fragment, both built from the same arguments Bundle given to the constructor. The page count
 * depends on the single-thread flag and on the thread id stored by setThreadId. When either id
 * changes, setThreadId calls notifyDataSetChanged and then asks the info page, if present, to load
 * the new thread. The accessors fetch live pages back through the base adapter and return null
 * when those pages do not exist yet.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class MessagePagerAdapter extends EvernoteFragmentPagerAdapter {

    protected static final Logger2 LOGGER = new Logger2("MessagePagerAdapter", null);

    /**
     * Application context rather than a host activity, used only to look up page title strings.
     */
    private Context context = Evernote.getAppContext();
    private Bundle arguments;
    private boolean singleThreadMode;
    /**
     * Stays 0 until setThreadId runs, so an adapter not in single-thread mode shows two pages from
     * the start; only a value of -1 drops it to one.
     */
    private long threadId;
    private long secondaryId;
    private MessageThreadFragment.MessageThreadListener listener;

    public MessagePagerAdapter(FragmentManager fm, Bundle args, final boolean singleThreadMode, final MessageThreadFragment.MessageThreadListener listener) {
        super(fm);
        arguments = args;
        this.singleThreadMode = singleThreadMode;
        this.listener = listener;
    }

    /**
     * Get a MessageThreadChatFragment
     *
     * @return the MessageThreadChatFragment; can return null!
     */
    public MessageThreadChatFragment getChatFragment() {
        // Page 0 is the chat page, so when the base adapter tracks no fragments there is nothing
        // to return.
        if (getFragmentCount() == 0) {
            LOGGER.warn("getMessageThreadChatFragment - mFragmentMap is not big enough; returning null", null);
            return null;
        }

        MessageThreadChatFragment fragment = (MessageThreadChatFragment) getFragment(0);

        if (fragment == null) {
            LOGGER.warn("getMessageThreadChatFragment - weak reference does not contain fragment; returning null", null);
            return null;
        }

        return fragment;
    }

    /**
     * Get a MessageThreadInfoFragment
     *
     * @return the MessageThreadInfoFragment; can return null!
     */
    @Nullable
    public MessageThreadInfoFragment getInfoFragment() {
        // The info page sits at index 1, so fewer than two tracked fragments means it has not been
        // created.
        if (getFragmentCount() < 2) {
            LOGGER.warn("getMessageThreadInfoFragment - mFragmentMap is not big enough; returning null", null);
            return null;
        }

        MessageThreadInfoFragment fragment = (MessageThreadInfoFragment) getFragment(1);

        if (fragment == null) {
            LOGGER.warn("getMessageThreadInfoFragment - weak reference does not contain fragment; returning null", null);
            return null;
        }

        return fragment;
    }

    /**
     * Prefers the id held by the live chat page, then the ExtraThreadId argument, then -1; it does
     * not read the threadId field that setThreadId writes.
     */
    public long getThreadId() {
        final MessageThreadChatFragment chatFragment = getChatFragment();

        if (chatFragment != null) {
            return chatFragment.threadId;
        } else if (arguments != null) {
            LOGGER.warn("getThreadId - getMessageThreadChatFragment() returned null; falling back to mArguments",
                    null);
            return arguments.getLong("ExtraThreadId", -1);
        } else {
            LOGGER.warn("getThreadId - getMessageThreadChatFragment() returned null; returning -1L", null);
            return -1L;
        }
    }

    public void setThreadId(final long threadId, final long secondaryId) {
        // Both comparisons run before the fields are overwritten, so calling again with the same
        // pair changes nothing and skips the refresh.
        final boolean threadIdHasChanged = this.threadId != threadId;
        final boolean secondaryIdHasChanged = this.secondaryId != secondaryId;
        this.threadId = threadId;
        this.secondaryId = secondaryId;

        if (threadIdHasChanged || secondaryIdHasChanged) {
            // Refreshing first lets the pager add or drop the info page for the new count before
            // that page is looked up and told to load.
            notifyDataSetChanged();

            final MessageThreadInfoFragment messageThreadInfoFragment = getInfoFragment();

            if (messageThreadInfoFragment != null) {
                messageThreadInfoFragment.loadThreadInfo(threadId, secondaryId);
            } else {
                LOGGER.warn("setThreadId - messageThreadInfoFragment is null!", null);
            }
        }
    }

    /**
     * @return the number of pages to display
     */
    @Override
    public int getCount() {
        // Worked cases: single-thread mode gives 1; otherwise a threadId of -1 gives 1, and any
        // other id, including the initial 0, gives 2.
        return singleThreadMode ? 1 : threadId == -1 ? 1 : 2;
    }

    /**
     * Return the fragment to use for a given page
     *
     * @param position
     * @return A new {@link Fragment} based on the position
     */
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields an info page, and only the chat page receives the
        // listener.
        switch (position) {
            case 0:
                final MessageThreadChatFragment messageThreadChatFragment = new MessageThreadChatFragment();
                messageThreadChatFragment.setArguments(arguments);
                messageThreadChatFragment.setThreadFragmentCallbacks(listener);
                return messageThreadChatFragment;

            default:
                final MessageThreadInfoFragment messageThreadInfoFragment = new MessageThreadInfoFragment();
                messageThreadInfoFragment.setArguments(arguments);
                return messageThreadInfoFragment;
        }
    }

    /**
     * @param position
     * @return A localized title for a given page position
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // Both titles are upper-cased with the default locale.
            return context.getString(R.string.chat).toUpperCase();
        } else {
            return context.getString(R.string.thread_summary).toUpperCase();
        }
    }
}
