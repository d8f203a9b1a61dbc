/*
 * Adapts a message thread's info screen to a list. Position 0 is a header showing the title, and
 * each later position maps to items[position-1], drawn as a participant row for a ChatParticipant
 * or as an attachment row otherwise. getView reuses a recycled view only when its tag holds the
 * matching holder; otherwise it inflates the layout and caches the child views in a holder set as
 * the tag. Participant rows wire the block icon to BlockContactListener and, when remove is
 * enabled, wire a remove button to ThreadItemClickListener. The last row gets bottom padding, and
 * every row gets side padding chosen by tablet detection.
 */
package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;
import app.message.AttachmentType;
import logging.Logger2;

import java.util.Collections;
import java.util.List;

public class ThreadInfoAdapter extends BaseAdapter {

	protected final Account account;
	protected Context context;
	private String headerTitle;
	/**
	 * Kept as passed in, and getCount reads its size on every call. Any element that is not a
	 * ChatParticipant is cast to ThreadInfoItem.
	 */
	private List<?> items;
	private boolean showDivider;
	private boolean showRemove = false;
	private LayoutInflater inflater;

	static {
		Logger2.forClass(ThreadInfoAdapter.class);
	}

	/**
	 * Resolved once when the class loads, from the application context.
	 */
	private static final int sidePaddingTablet = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.message_thread_info_list_padding_side_tablet);
	private static final int sidePaddingPhone = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.message_thread_info_list_padding_side_phone);

	private static final int bottomPadding = NetworkUtils.dpToPx(16.0f);

	public ThreadInfoAdapter(Context context, Account account, String headerTitle, List<?> items) {
		this.context = context;
		this.account = account;
		this.headerTitle = headerTitle;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	public void setShowRemove(boolean showRemove) {
		this.showRemove = showRemove;
	}

	@Override
	public int getCount() {
		// The extra slot is the header. An empty list gives a count of 1, which is the header
		// alone.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return null;
		} else {
			return items.get(position - 1);
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the cases in getView: 0 is the header, 1 a participant, 2 an attachment.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			if (getItem(position) instanceof ChatParticipant) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final View v;
		int type = getItemViewType(position);
		switch (type) {
			case 0: {
				HeaderHolder holder;
				// Checking the tag's type stops a recycled view of another row type from being
				// reused with the wrong holder.
				if (convertView != null && convertView.getTag() instanceof HeaderHolder) {
					v = convertView;
					holder = (HeaderHolder) v.getTag();
				} else {
					v = inflater.inflate(R.layout.message_thread_info_list_header, null);
					holder = new HeaderHolder();
					holder.name = v.findViewById(R.id.name);
					v.setTag(holder);
				}
				holder.name.setText(headerTitle);
				break;
			}
			case 1: {
				ParticipantHolder holder;
				if (convertView != null && convertView.getTag() instanceof ParticipantHolder) {
					v = convertView;
					holder = (ParticipantHolder) v.getTag();
				} else {
					v = inflater.inflate(R.layout.message_thread_info_list_item_participant, null);
					holder = new ParticipantHolder();
					holder.photo = v.findViewById(R.id.participant_photo);
					holder.name = v.findViewById(R.id.participant_name);
					holder.blockIcon = v.findViewById(R.id.participant_block_icon);
					holder.removeButton = v.findViewById(R.id.remove_user);
					holder.divider = v.findViewById(R.id.divider);
					v.setTag(holder);
				}
				ChatParticipant item = (ChatParticipant) getItem(position);
				String photoUrl = item == null ? null : item.contact.getPhotoUrl();
				if (photoUrl != null) {
					holder.photo.loadUrl(photoUrl);
				}
				holder.name.setMessageContacts(Collections.singletonList(item), IdentityUtil.NameFormat.FULL);
				// The block icon is visible when isContactPresent is true for this user's id, and
				// tapping it opens the unblock dialog.
				Boolean isBlocked = this.account.identities().isContactPresent(item.userId);
				holder.blockIcon.setVisibility(isBlocked ? View.VISIBLE : View.GONE);
				holder.blockIcon.setOnClickListener(new BlockContactListener(this, item));
				TextView tr = holder.removeButton;
				// The parent must carry an Integer tag under tag_merge_adapter_position. The
				// remove click reports that value, not this row's position, and unboxing the tag
				// fails if it is absent.
				int adapterPos = (int) parent.getTag(R.id.tag_merge_adapter_position);
				if (showRemove) {
					tr.setVisibility(View.VISIBLE);
					tr.setOnClickListener(new ThreadItemClickListener(this, parent, adapterPos));
				} else {
					tr.setVisibility(View.GONE);
				}
				// The divider shows only on the last row, and only while showDivider is false.
				// Example: with 3 items the count is 4, so position 3 shows the divider when
				// showDivider is false.
				if (position == getCount() - 1 && !showDivider) {
					holder.divider.setVisibility(View.VISIBLE);
				} else {
					holder.divider.setVisibility(View.GONE);
				}
				break;
			}
			case 2: {
				AttachmentHolder holder;
				if (convertView != null && convertView.getTag() instanceof AttachmentHolder) {
					v = convertView;
					holder = (AttachmentHolder) v.getTag();
				} else {
					v = inflater.inflate(R.layout.message_thread_info_list_item_attachment, null);
					holder = new AttachmentHolder();
					holder.name = v.findViewById(R.id.attachment_name);
					holder.owner = v.findViewById(R.id.attachment_owner);
					holder.icon = v.findViewById(R.id.attachment_icon);
					holder.divider = v.findViewById(R.id.divider);
					v.setTag(holder);
				}
				ThreadInfoItem item = (ThreadInfoItem) getItem(position);
				holder.name.setText(item.title);
				if (TextUtils.isEmpty(item.ownerName)) {
					holder.owner.setVisibility(View.GONE);
				} else {
					holder.owner.setText(item.ownerName);
					holder.owner.setVisibility(View.VISIBLE);
				}
				// A notebook icon depends on the business flag and a note uses the note icon.
				// Other types set no icon text.
				if (item.type == AttachmentType.NOTEBOOK) {
					if (item.business) {
						holder.icon.setText(context.getString(R.string.puck_business));
					} else {
						holder.icon.setText(context.getString(R.string.puck_notebook));
					}
				} else if (item.type == AttachmentType.NOTE) {
					holder.icon.setText(context.getString(R.string.puck_note));
				}
				if (position == getCount() - 1) {
					if (showDivider) {
						holder.divider.setVisibility(View.GONE);
					} else {
						holder.divider.setVisibility(View.VISIBLE);
					}
				} else {
					holder.divider.setVisibility(View.GONE);
				}
				break;
			}
			default:
				// getItemViewType returns only 0, 1 or 2, so this branch is reached only if the
				// view types and these cases fall out of step.
				throw new IllegalArgumentException("Missing view type");
		}

		// The 16dp bottom padding goes only on the last data row. Other rows reset it to 0 because
		// a recycled view may still carry it.
		if (type == 1 || type == 2) {
			if (position == getCount() - 1) {
				v.setPadding(0, 0, 0, bottomPadding);
			} else {
				v.setPadding(0, 0, 0, 0);
			}
		}

		// update padding for tablet sizes
		int paddingToApply;
		if (TabletDetector.isTablet()) {
			paddingToApply = sidePaddingTablet;
		} else {
			paddingToApply = sidePaddingPhone;
		}
		// Only the left and right padding change here, so the top and bottom values set above are
		// kept.
		v.setPadding(paddingToApply, v.getPaddingTop(), paddingToApply, v.getPaddingBottom());

		return v;
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so an item's id changes when the list shifts.
		return position;
	}

	private static class HeaderHolder {
		TextView name;
	}

	private static class ParticipantHolder {
		AvatarImageView photo;
		ThreadUserInfoView name;
		TextView blockIcon;
		TextView removeButton;
		View divider;
	}

	private static class AttachmentHolder {
		TextView name;
		TextView owner;
		TextView icon;
		View divider;
	}

	static class ThreadInfoItem {

		final AttachmentType type;
		String title;
		String ownerName;
		boolean business;
		int id;
		String guid;
		String subtitle;
		String contactName;

		/**
		 * The owner's name comes from identities, with the stored owner name as the fallback. id
		 * is the owner's user id.
		 */
		ThreadInfoItem(Account account, MessageThreadNotebook threadNb) {
			this.title = threadNb.getTitle();
			this.type = AttachmentType.NOTEBOOK;
			this.ownerName = account.identities().getNameOrDefault(threadNb.getOwnerUserId(), threadNb.getOwnerName());
			this.business = threadNb.isBusiness();
			this.id = threadNb.getOwnerUserId();
			this.guid = threadNb.getShardId();
		}

		/**
		 * A note item leaves ownerName null, so its owner line is hidden, and business stays
		 * false.
		 */
		ThreadInfoItem(MessageThreadNote messageThreadNote) {
			this.title = messageThreadNote.getTitle();
			this.type = AttachmentType.NOTE;
			id = messageThreadNote.getOwnerUserId();
		}
	}
}
