/*
 * Shows user messages as UserMessageItemView rows and dims the ones already read. Each bind resets
 * the row's opacity, lowers it for a read message, and on TV keeps the selected position fully
 * opaque.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.view.UserMessageItemView;

import java.util.ArrayList;

public final class UserMessageAdapter extends ListBaseAdapter {
	private ArrayList<UserMessage> messages;
	private long lastReadTime;
	private int selectedPosition = -1;
	
	public final int getCount() {
		return messages == null ? 0 : messages.size();
	}
	public final Object getItem(int position) {
		return messages == null || position < 0 || position >= messages.size() ? null : messages.get(position);
	}
	public final long getItemId(int position) {
		return position;
	}
	public final View getView(int position, View convertView, ViewGroup parent) {
		final UserMessageItemView messageItemView;
		if(convertView == null) {
		    messageItemView = (UserMessageItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_message_item, null);
		} else {
			messageItemView = (UserMessageItemView)convertView;
		}
		messageItemView.setLineVisible(position != getCount() -1);
		final UserMessage msg = (UserMessage)getItem(position);
		if (msg != null) {
			messageItemView.bind(msg, this.lastReadTime);
		}
		// Reset first, because a reused view keeps the alpha of the row it last showed.
		messageItemView.setContentAlpha(1.0f);
		if (isRead(position)) {
			// Read messages are drawn at half opacity.
			messageItemView.setContentAlpha(0.5f);
		}
		// On TV, the selected row stays fully opaque even when it is read.
		if (Utility.isTV() && this.selectedPosition != -1 && this.selectedPosition == position) {
			messageItemView.setContentAlpha(1.0f);
		}
		return messageItemView;
	}
	public final boolean isRead(final int position) {
		final UserMessage msg = (UserMessage)getItem(position);
		// A position that is out of range counts as unread.
		return msg != null && (msg.getMsgState() == UserMessage.MessageState.READ);
	}
}
