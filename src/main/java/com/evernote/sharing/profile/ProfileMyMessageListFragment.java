/*
 * Screen that lists the messages stored in WebSocketDb. MyMessageController loads the stored beans
 * and passes them to updateMessages, which refills the shared messages list that
 * ProfileMyMessagesAdapter reads. The adapter picks a view type for each message from its data
 * flags and shows agree and refuse buttons, an approved or refused label, a view-detail button, or
 * none of these. The click listeners receive the adapter, reach the list through its fragment
 * field, mark messages read or agreed in WebSocketDb and reset the badge count. The list is
 * reloaded from menu actions and when WebSocketNotificationEmptyBean events arrive.
 */
package com.evernote.sharing.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import display.DisplayUtils;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messaging.MessageThreadAdapter;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDb;
import com.obnevio.websocket.service.WebSocketService;
import app.util.format.ServerUrls;
import notes.NoteLinks;
import eventbus.BadgeNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProfileMyMessageListFragment extends EvernoteFragment {
    private ProfileMyMessagesAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Assigned once in onCreateView; updateMessages then changes its contents in place, so the
     * adapter and listeners holding the fragment always read the current entries.
     */
    ArrayList<WebSocketReceiveBean> messages;
    private MyMessageController messageController;
    private View rootView;

    /**
     * Placeholder row for view type 3, shown when there are no messages.
     */
    class EmptyMessageHolder extends RecyclerView.ViewHolder {
        TextView emptyText;
        ImageView emptyIcon;

        public EmptyMessageHolder(@NonNull View itemView) {
            super(itemView);
            emptyIcon = itemView.findViewById(R.id.profile_empty_icon);
            emptyText = itemView.findViewById(R.id.profile_empty_text);
        }
    }

    /**
     * One holder class serves all five message view types; onBindViewHolder decides which status
     * labels and buttons are visible.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView dateText;
        TextView refuseButton;
        TextView agreeButton;
        TextView viewDetailButton;
        TextView approvedText;
        TextView refusedText;
        ImageView unreadIcon;
        View container;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.my_message_container);
            contentText = itemView.findViewById(R.id.my_message_content);
            dateText = itemView.findViewById(R.id.my_message_date);
            refuseButton = itemView.findViewById(R.id.my_message_refuse);
            agreeButton = itemView.findViewById(R.id.my_message_agree);
            viewDetailButton = itemView.findViewById(R.id.my_message_view_detail);
            approvedText = itemView.findViewById(R.id.my_message_approved);
            refusedText = itemView.findViewById(R.id.my_message_refused);
            unreadIcon = itemView.findViewById(R.id.my_message_unread);
        }
    }

    /**
     * Holder for view type 2, created for positions past the last message and bound with a fixed
     * literal.
     */
    class MessageFooterHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public MessageFooterHolder(@NonNull View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.profile_recent_footer);
        }
    }

    /**
     * A null or empty list leaves messages empty, which makes the adapter report one placeholder
     * row. This is called from MyMessageController's load callback, so messages and adapter must
     * already exist.
     */
    protected void updateMessages(ArrayList<WebSocketReceiveBean> messageList) {
        messages.clear();
       if (null != messageList && messageList.size() != 0){
           messages.addAll(messageList);
       }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a note through MessageThreadAdapter.NoteOpener with a handler on the main looper. The
     * note store URL is derived from the shard id, and the controller's fragment is the same
     * fragment that was passed in.
     */
    static void openNoteLink(ProfileMyMessageListFragment fragment, String noteGuid, String shardId) {
        MyMessageController controller = fragment.messageController;
        Account account = fragment.getAccount();
        Handler handler = new Handler(Looper.getMainLooper());
        String noteStoreUrl = ServerUrls.getNoteStoreUrl(shardId);
        new MessageThreadAdapter.NoteOpener(account, controller.fragment, handler, true).viewNote(
                new NoteLinks.NoteLinkInfo(noteGuid, shardId, noteStoreUrl, controller.fragment.getAccount().getUserId()), 0L);
    }

    /**
     * Besides making each view visible, this turns focus and clicks back on after hideViews turned
     * them off.
     */
    static void showViews(ProfileMyMessageListFragment fragment, View[] views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
            view.setFocusable(true);
            view.setClickable(true);
        }
    }

    /**
     * GONE takes the views out of the layout, and turning off focus and clicks stops hidden
     * buttons from reacting.
     */
    static void hideViews(ProfileMyMessageListFragment fragment, View[] views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
            view.setFocusable(false);
            view.setClickable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Tracker2.trackEvent("SHARING_NOTE", "My_Message_page", "ShowPage", null);
        View view = inflater.inflate(R.layout.profile_my_message_list_fragment, container, false);

        this.rootView = view;
        this.recyclerView = view.findViewById(R.id.profile_my_message_list);
        this.messageController = new MyMessageController(this);
        // The list must exist before loadMessages, because the load callback clears and refills
        // it.
        this.messages = new ArrayList<>();
        this.messageController.loadMessages();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getHostActivity()));
        this.recyclerView.addItemDecoration(new ProfileDividerItemDecoration(this.mActivity, 1, R.drawable.simple_line, DisplayUtils.dpToPx(this.mActivity, 19.0F), DisplayUtils.dpToPx(this.mActivity, 17.0F)));
        this.adapter = new ProfileMyMessagesAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // Registers for badge notifications; the matching unregister is in onDestroy.
        BadgeNotifier.getInstance().register(this);
        // Opening the screen resets the unread badge count.
        WebSocketService.resetBadgeCount();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BadgeNotifier.getInstance().unregister(this);
    }

    @Override
    public int getDialogId() {
        return R.layout.profile_sharing_list_fragment;
    }

    /**
     * Clear-unread marks every message read and then reloads on either outcome through
     * MyMessageRefreshCallback. Sync reloads directly, the setting item is consumed with no
     * action, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_clear_unread) {
            Tracker2.trackEvent("SHARING_NOTE", "My_Message_page", "Click_Read_All", null);
            WebSocketDb.INSTANCE.markAllRead(new MyMessageRefreshCallback(this.messageController));
            return true;
        } else if (item.getItemId() == R.id.profile_message_sync) {
            this.messageController.loadMessages();
            return true;
        } else if (item.getItemId() == R.id.profile_message_setting) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the list when a WebSocketNotificationEmptyBean event arrives. Exceptions are printed
     * and dropped, so an event that arrives before onCreateView, while messageController is still
     * null, does not crash.
     */
    @RxBusSubscribe
    @Keep
    public void showWebSocketRedDot(WebSocketNotificationEmptyBean emptyBean) {
        try {
            this.messageController.loadMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getFragmentName() {
        return "ProfileMyMessageListFragment";
    }

    /**
     * View types: 3 is the empty placeholder, 2 a footer, 12 a message with agree and refuse
     * buttons, 121 agreed, 122 refused, 15 a message with a view-detail button, and 14 a plain
     * message.
     */
    public class ProfileMyMessagesAdapter extends RecyclerView.Adapter {
        // Outer fragment, reached by the click listeners
        final ProfileMyMessageListFragment fragment = ProfileMyMessageListFragment.this;
        /**
         * Formats message times to the second, using the device's default locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        /**
         * The flags are tested in a fixed order, so a message for which showOperation and
         * showAgreed both return true gets type 12; type 14 is used only when none of the four
         * flags is set.
         */
        @Override
        public int getItemViewType(int position) {
            if (ProfileMyMessageListFragment.this.messages == null || ProfileMyMessageListFragment.this.messages.size() == 0) {
                return 3;
            }
            // Reached only for positions beyond the last index, for example position 5 when
            // messages holds five entries.
            if (position > ProfileMyMessageListFragment.this.messages.size() - 1) {
                return 2;
            }
            WebSocketReceiveBean bean = (WebSocketReceiveBean) ProfileMyMessageListFragment.this.messages.get(position);
            if (bean.getData().showOperation()) {
                return 12;
            }
            if (bean.getData().showAgreed()) {
                return 121;
            }
            if (bean.getData().showRefused()) {
                return 122;
            }
            if (bean.getData().showViewDetail()) {
                return 15;
            }
            return 14;
        }

        /**
         * With no messages the count is 1, so the placeholder row appears; otherwise it equals the
         * message count, so no footer position is added.
         */
        @Override
        public int getItemCount() {
            if (ProfileMyMessageListFragment.this.messages == null || ProfileMyMessageListFragment.this.messages.size() == 0) {
                return 1;
            }
            return ProfileMyMessageListFragment.this.messages.size();
        }

        /**
         * The five message types share one row layout; type 2 gets the footer layout, and every
         * other type, here 3, gets the empty row.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType != 12 && viewType != 121 && viewType != 122 && viewType != 14 && viewType != 15) {
                if (viewType == 2) {
                    return new MessageFooterHolder(LayoutInflater.from(ProfileMyMessageListFragment.this.getHostActivity()).inflate(R.layout.profile_recent_footer, parent, false));
                }
                View view = LayoutInflater.from(ProfileMyMessageListFragment.this.getHostActivity()).inflate(R.layout.profile_empty_row, parent, false);
                return new EmptyMessageHolder(view);
            }
            View view = LayoutInflater.from(ProfileMyMessageListFragment.this.getHostActivity()).inflate(R.layout.profile_my_message_row, parent, false);
            return new MessageHolder(view);
        }

        /**
         * Message rows are fully rebound on each call because holders are reused across positions
         * and types, so each type branch both hides and shows the whole set of status views.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MessageHolder) {
                MessageHolder messageHolder = (MessageHolder) holder;
                WebSocketReceiveBean bean = (WebSocketReceiveBean) ProfileMyMessageListFragment.this.messages.get(position);
                String content = bean.getData().getContent();
                // Falls back to the title when the content is empty or equals the literal
                // "content".
                if (TextUtils.isEmpty(content) || content.equals("content")) {
                    messageHolder.contentText.setText(bean.getData().getTitle());
                } else {
                    messageHolder.contentText.setText(bean.getData().getContent());
                }
                // The time field must be a decimal count of milliseconds since the epoch;
                // otherwise Long.parseLong throws NumberFormatException.
                messageHolder.dateText.setText(this.dateFormat.format(new Date(Long.parseLong(bean.getData().getTime()))));
                // INVISIBLE, rather than GONE, keeps the icon's space so the row text does not
                // shift.
                if (bean.getData().isRead()) {
                    messageHolder.unreadIcon.setVisibility(View.INVISIBLE);
                } else {
                    messageHolder.unreadIcon.setVisibility(View.VISIBLE);
                }
                // Every message type except 12 gets AgreeClickListener on the container; for type
                // 15 it is replaced by ContainerClickListener below.
                if (getItemViewType(position) != 12) {
                    messageHolder.container.setOnClickListener(new AgreeClickListener(this, position, bean));
                }
                // getItemViewType is worked out again for each check from the bean's current
                // flags.
                if (getItemViewType(position) == 12) {
                    ProfileMyMessageListFragment.hideViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.approvedText, messageHolder.viewDetailButton, messageHolder.refusedText});
                    ProfileMyMessageListFragment.showViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.agreeButton, messageHolder.refuseButton});
                    messageHolder.agreeButton.setOnClickListener(new MessageAgreeClickListener(this, messageHolder, bean, position));
                    messageHolder.refuseButton.setOnClickListener(new ProfileMessageAgreeListener(this, messageHolder, bean, position));
                } else if (getItemViewType(position) == 121) {
                    ProfileMyMessageListFragment.hideViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.refusedText, messageHolder.viewDetailButton, messageHolder.agreeButton, messageHolder.refuseButton});
                    ProfileMyMessageListFragment.showViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.approvedText});
                } else if (getItemViewType(position) == 122) {
                    ProfileMyMessageListFragment.hideViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.viewDetailButton, messageHolder.approvedText, messageHolder.agreeButton, messageHolder.refuseButton});
                    ProfileMyMessageListFragment.showViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.refusedText});
                } else if (getItemViewType(position) == 14) {
                    ProfileMyMessageListFragment.hideViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.refusedText, messageHolder.viewDetailButton, messageHolder.approvedText, messageHolder.agreeButton, messageHolder.refuseButton});
                } else if (getItemViewType(position) == 15) {
                    ProfileMyMessageListFragment.hideViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.refusedText, messageHolder.approvedText, messageHolder.agreeButton, messageHolder.refuseButton});
                    ProfileMyMessageListFragment.showViews(ProfileMyMessageListFragment.this, new View[]{messageHolder.viewDetailButton});
                    // Both the view-detail button and a container tap mark the message read
                    // through WebSocketDb.
                    messageHolder.viewDetailButton.setOnClickListener(new ViewDetailClickListener(this, bean, position));
                    messageHolder.container.setOnClickListener(new ContainerClickListener(this, bean, position));
                }
            } else if (holder instanceof MessageFooterHolder) {
                MessageFooterHolder footerHolder = (MessageFooterHolder) holder;
                // A fixed literal, not a string resource.
                footerHolder.footerText.setText("请稍等");
            } else {
                // Any holder that is neither a message holder nor a footer holder is the
                // placeholder created for type 3.
                EmptyMessageHolder emptyHolder = (EmptyMessageHolder) holder;
                emptyHolder.emptyIcon.setBackgroundResource(R.drawable.my_message_empty);
                emptyHolder.emptyText.setText(R.string.profile_my_message_empty);
            }
        }

        /**
         * Only delegates to the superclass; no per-holder cleanup is done.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

    }
}
