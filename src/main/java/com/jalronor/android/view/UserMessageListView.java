/*
 * A list of user messages on top of MRListView. onFinishInflate sets the row height from a
 * dimension and installs focus, selection and click listeners. These share selectedPosition, the
 * row last shown at full alpha. When focus leaves or the selection moves, that row is dimmed to
 * 0.5 if the adapter reports it read. Clicking marks an unread message read, stores that and
 * notifies observers, then opens a dialog.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.OperationDispatcher;
import com.jalronor.android.R;
import com.jalronor.android.adapter.UserMessageAdapter;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.view.widget.DialogBuilder;
import com.jalronor.android.view.widget.MRListView;

public class UserMessageListView extends MRListView{
	/**
	 * Adapter position of the row last brightened. It starts at 0 and changes only in a
	 * non-ignored selection callback.
	 */
	private int selectedPosition = 0;
	/**
	 * The first selection callback is consumed without moving selectedPosition. It only stops the
	 * marquee if that selection is row 0.
	 */
	private boolean ignoreSelection = true;

	public UserMessageListView(Context context) {
		super(context);
	}

	public UserMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserMessageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		configure(getContext().getResources().getDimensionPixelSize(R.dimen.dp_84), null);
		listView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setSelectorVisible(hasFocus);
				// The selected row's marquee runs only while the list has focus.
				View view = listView.getSelectedView();
				if (view != null && view instanceof UserMessageItemView) {
					((UserMessageItemView)view).setMarqueeEnabled(hasFocus);
				}
				
				if(getAdapter() instanceof UserMessageAdapter && getAdapter() != null){
					UserMessageAdapter adapter = (UserMessageAdapter)getAdapter();
					UserMessageItemView view1 = null;
					// The child index is the adapter position minus the first visible position;
					// for example, position 7 with row 5 first gives child 2. An off-screen
					// position returns null, so view1 stays null.
					if (listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()) instanceof UserMessageItemView) {
						view1 = (UserMessageItemView)listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
					}
					
					if (hasFocus) {
						if (view1 != null) {
			                view1.setContentAlpha(1f);
						}
					}else{
						// When focus leaves, an unread row keeps full alpha and a read row is
						// dimmed.
						if(view1 != null && adapter.isRead(selectedPosition)){
			                view1.setContentAlpha(0.5f);
						}
					}
                }
			}
		});
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (ignoreSelection) {
					if (position == 0) {
						if (view != null && view instanceof UserMessageItemView) {
							((UserMessageItemView)view).setMarqueeEnabled(false);
						}
					}
					ignoreSelection = false;
				}else{
					if(getAdapter() instanceof UserMessageAdapter && getAdapter() != null){
						UserMessageAdapter adapter = (UserMessageAdapter)getAdapter();
						UserMessageItemView view1 = null;
						
						if (listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()) instanceof UserMessageItemView) {
							view1 = (UserMessageItemView)listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
						}
						
						// The old row is dimmed before the new row is brightened. If the same
						// position is selected again, the row therefore ends at full alpha.
						if(view1 != null && adapter.isRead(selectedPosition)){
							view1.setContentAlpha(0.5f);
						}
						if (view != null && view instanceof UserMessageItemView) {
							((UserMessageItemView)view).setContentAlpha(1f);
						}
						
						selectedPosition = position;
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Any adapter set on this list is assumed to be a UserMessageAdapter.
				UserMessageAdapter adapter = (UserMessageAdapter)getAdapter();
				if (adapter != null) {
					final UserMessage message = (UserMessage) adapter.getItem(position);
					if (message!=null) {
						// Only an UNREAD message is stored and announced, so repeated clicks do
						// not notify again.
						if (message.getMsgState() == UserMessage.MessageState.UNREAD) {
							UserMessage.changedUserMessageState(message.getMsgId(), UserMessage.MessageState.READ);
							message.setMsgState(UserMessage.MessageState.READ);
							ObserverManager.getInstance().notify("notify_userinfo_changed",null,null);
						}
						// Off TV, the clicked row dims straight away. On TV, dimming waits for
						// selection or focus changes.
						if (!Utility.isTV() && view != null && view instanceof UserMessageItemView) {
							UserMessageItemView view1 = (UserMessageItemView)view;
							if(view1 != null){
				                view1.setContentAlpha(0.5f);
							}
		                 }
						
						// With a behavior, OK dispatches it and gets focus. Without one, only
						// Close is shown and focused.
						if (message.getMsgBehavior() != null){
							Utility.showDialog(new DialogBuilder(getContext(), getContext().getResources().getDimensionPixelSize(R.dimen.dp_868), (byte) 0)
							.setTitle(message.getTitle()).setContent(message.getDesc())
							.setButton(R.id.DialogButton1, R.string.ok, new OnClickListener() {
								@Override
								public void onClick(View v) {
									OperationDispatcher.dispatch(message.getMsgBehavior());
								}
							})
							.setButton(R.id.DialogButton2,R.string.close, null)
							.showAndFocus(R.id.DialogButton1));
						} else {
							Utility.showDialog(new DialogBuilder(getContext(), getContext().getResources().getDimensionPixelSize(R.dimen.dp_868), (byte) 0)
							   .setTitle(message.getTitle()).setContent(message.getDesc())
							   .setButton(R.id.DialogButton2,R.string.close, null)
							   .showAndFocus(R.id.DialogButton2));
						}
					}
				}
			}
		});
		// The selector stays hidden until the focus listener shows it.
		setSelectorVisible(false);
	}
	/**
	 * Only copies getCount() into the inherited itemCount.
	 */
	@Override
	protected final void refreshSelector() {
		itemCount = getCount();
	}
}
