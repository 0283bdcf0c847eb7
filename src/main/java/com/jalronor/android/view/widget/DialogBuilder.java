/*
 * Builds a styled Dialog around an inflated layout, or a caller's view, that holds a title,
 * content text, an optional single-choice list and up to a set of buttons. The setters are chained
 * on the builder and fill in parts of the view found by id; createDialog then wraps that view in a
 * Dialog whose window width is set from the width field. Each button handler calls its listener
 * with the builder's root view and then dismisses whatever Dialog the dialog field holds at click
 * time, so createDialog must run before clicks are expected to close anything.
 */
package com.jalronor.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.AppHelper;

public final class DialogBuilder {

	/**
	 * Holds the most recent Dialog from createDialog; each new call replaces it, and the button
	 * handlers and dismiss read it when they run.
	 */
	private Dialog dialog;
	private Context context;
	/**
	 * Pixel width put on the dialog's layout params; a value of 0 or less leaves the window's own
	 * width.
	 */
	private int width;
	/**
	 * Same rule as width: only a value above 0 is applied.
	 */
	private int height;
	private View view;
	
	public DialogBuilder(Context context)
	{
		initWithLayout(context, R.layout.dialog);
	}

    public DialogBuilder(Context context, int layout)
    {
        initWithLayout(context, layout);
    }

    /**
     * Inflates the fixed user message layout instead of the default one and uses the given width
     * as is rather than the screen-based width.
     */
    public DialogBuilder(Context context, int width, byte layoutwrapcontent)
    {
        this.context = context;
        this.view = LayoutInflater.from(this.context).inflate(R.layout.user_message_dialog_layout, null);
        this.width = width;
    }

	public DialogBuilder(Context context, View view)
	{
		this.context=context;
		this.view=view;
		// 90% of the shorter screen side, truncated by the cast: a 1080x1920 screen gives min 1080
		// * 0.90 = 972.
		this.width= (int) (Math.min(AppHelper.getScreenWidth(), AppHelper.getScreenHeight())*0.90);
	}
	
	/**
	 * Shared by the two layout-id constructors: inflates without a parent, so the root gets its
	 * layout params later from createDialog.
	 */
	private void initWithLayout(Context context, int layout)
	{
		this.context=context;
		this.view=LayoutInflater.from(this.context).inflate(layout, null);
		this.width= (int) (Math.min(AppHelper.getScreenWidth(), AppHelper.getScreenHeight())*0.90);
	}
	
	public final View getView(){
		return view;
	}
	
	public final Dialog createDialog(final View.OnClickListener listener){
	    return createDialog(listener,true);
	}

	/**
	 * Each call builds a new Dialog and stores it in the dialog field; when cancelabel is false
	 * the back key does not close the dialog, but the listener is still called with a null view on
	 * every back press.
	 */
	public final Dialog createDialog(final View.OnClickListener listener, final boolean cancelabel){
		dialog=new Dialog(context,R.style.MyDialog)
		{
		    @Override
		    public void onBackPressed()
		    {
		        if(cancelabel)
		            super.onBackPressed();
                if(listener!=null)
                    listener.onClick(null);
		    }
		};
        // Consumes the search key so it has no effect while the dialog is open; every other key
        // goes on as normal.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
        {        
          @Override        
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {        
              if (keyCode == KeyEvent.KEYCODE_SEARCH) {        
                      return true;        
              }        
              else {        
                  return false;        
              }        
          }        
        }); 
		// Attaches the view first so the window is set up before its attributes are read.
		dialog.setContentView(view);
		// The window's attributes object is changed and then passed as the content view's layout
		// params in the second setContentView call.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		if(width>0)
		    lp.width=width;
		if(height>0)
	         lp.height=height;
		dialog.setContentView(view,lp);
		// A Dialog built on a non-Activity context has no Activity window token, so it gets the
		// system alert window type to be shown.
		if(!(context instanceof Activity)){
		    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		return dialog;
	}
	
	/** Told when the dialog is cancelled by the back key (createDialog hands the back key to its listener). */
	public interface onDialogCancelListener extends View.OnClickListener {
		void onCancel();

		@Override
		default void onClick(View v) {
			onCancel();
		}
	}

	public final Dialog getDialog(){
		return dialog;
	}


	/**
	 * Creates the dialog as cancelable with no back-key listener and, if a Button with that id
	 * exists in the view, makes it focusable in touch mode and gives it focus; the dialog is
	 * returned for the caller to show.
	 */
	public final Dialog showAndFocus(int id) {
	    Dialog dialog = createDialog(null,true);
	    Button btn = (Button)view.findViewById(id);
	    if(btn!=null){
	        btn.setFocusable(true);
	        btn.setFocusableInTouchMode(true);
	        btn.requestFocus();
	    }
	    return dialog;
	}
	
	/**
	 * Like the other setters, this requires the layout to contain the title ids; a missing id
	 * gives a null view and setText throws.
	 */
	public final DialogBuilder setTitle(int title) {
		TextView text = (TextView) view.findViewById(R.id.DialogTitleText);
		text.setText(title);
		text.setVisibility(View.VISIBLE);
		view.findViewById(R.id.DialogTitle).setVisibility(View.VISIBLE);
		return this;
	}
	
	public final DialogBuilder setTitle(String title) {
		TextView text = (TextView) view.findViewById(R.id.DialogTitleText);
		text.setText(title);
		text.setVisibility(View.VISIBLE);
		view.findViewById(R.id.DialogTitle).setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * Shows both the text and its DialogContent container, which stays hidden otherwise.
	 */
	public final DialogBuilder setContent(int message) {
		TextView text = (TextView) view.findViewById(R.id.DialogContentText);
		text.setText(message);
		text.setVisibility(View.VISIBLE);
		view.findViewById(R.id.DialogContent).setVisibility(View.VISIBLE);
		return this;
	}
	
	public final DialogBuilder setContent(String message) 
	{
		TextView text = (TextView) view.findViewById(R.id.DialogContentText);
		text.setText(message);
		text.setVisibility(View.VISIBLE);
		view.findViewById(R.id.DialogContent).setVisibility(View.VISIBLE);
		
		return this;
	}
	
	/**
	 * Appends to the DialogContent LinearLayout without changing its visibility, so setContent or
	 * the layout must make it visible.
	 */
	public final DialogBuilder addContentView(View v)
	{
	    LinearLayout content = (LinearLayout)view.findViewById(R.id.DialogContent);
	    content.addView(v);
	    return this;
	}
	
	/**
	 * Makes the DialogButton1 button and the DialogButton bar visible; on click the listener gets
	 * the builder's root view, not the button, and the dialog is then dismissed.
	 */
	public final DialogBuilder setPositiveButton(int text, final View.OnClickListener listener)
	{
		Button btn = (Button) view.findViewById(R.id.DialogButton1);
		btn.setText(text);
        btn.setVisibility(View.VISIBLE);
		view.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
		btn.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null)
				   listener.onClick(view);
				if(dialog!=null)
					try{dialog.dismiss();}catch(IllegalArgumentException e){}
			}
		});
		return this;
	}
	/**
	 * Same flow as setPositiveButton for the DialogButton2 button.
	 */
	public final DialogBuilder setNegativeButton(int text,  final View.OnClickListener listener) {
		Button btn = (Button) view.findViewById(R.id.DialogButton2);
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		view.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
		btn.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null)
				   listener.onClick(view);
				if(dialog!=null)
					try{dialog.dismiss();}catch(IllegalArgumentException e){}
			} 
		});
		return this;
	}
	
	/**
	 * Unlike the positive and negative setters, an id not found in the view is skipped silently
	 * and the builder is returned unchanged.
	 */
	public final DialogBuilder setButton(int id , int textid, final View.OnClickListener onclick) {
		Button btn = (Button) view.findViewById(id);
		if(btn!=null){
			btn.setText(textid);
			btn.setVisibility(View.VISIBLE);
			view.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			btn.setOnClickListener( new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					if(onclick!=null)
					  onclick.onClick(view);
					if(dialog!=null)
			    	  try{ dialog.dismiss();}catch(IllegalArgumentException e){}
				}
			});
		}
		return this;
	}
	
	public final DialogBuilder setButton(int id , String text, final View.OnClickListener onclick) {
		Button btn = (Button) view.findViewById(id);
		if(btn!=null){
			btn.setText(text);
			btn.setVisibility(View.VISIBLE);
			view.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			btn.setOnClickListener( new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					if(onclick!=null)
					  onclick.onClick(view);
					if(dialog!=null)
			    	  try{ dialog.dismiss();}catch(IllegalArgumentException e){}
				}
			});
		}
		return this;
	}
	
	/**
	 * Same as setButton, but the click only calls the listener, so the dialog stays open and the
	 * listener must close it when needed.
	 */
	public final DialogBuilder setButtonNoDismiss(int id , int textid, final View.OnClickListener onclick) {
		Button btn = (Button) view.findViewById(id);
		if(btn!=null){
			btn.setText(textid);
			btn.setVisibility(View.VISIBLE);
			view.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			btn.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onclick!=null)
					  onclick.onClick(view);
				}
			});
		}
		return this;
	}
	
	public final DialogBuilder setButtonNoDismiss(int id , String text, final View.OnClickListener onclick) {
		Button btn = (Button) view.findViewById(id);
		if(btn!=null){
			btn.setText(text);
			btn.setVisibility(View.VISIBLE);
			view.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			btn.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onclick!=null)
					  onclick.onClick(view);
				}
			});
		}
		return this;
	}
	
	public final View findViewById(int id)
	{
		return view.findViewById(id);
	}
	/**
	 * 对话框内容为单选列表框
	 * @param items 列表项，为空时列表无内容
	 * @param listener 列表项点击响应事件
	 * @return 当前对象
	 */
	public final DialogBuilder setItems(String[] items, final DialogInterface.OnClickListener listener)
	{
		if (items == null) {
			items = new String[0];
		}
		// Requires DialogContentList in the layout; the list is shown but the DialogContent
		// container is left as it is.
		ListView list = (ListView) view.findViewById(R.id.DialogContentList);
		list.setVisibility(View.VISIBLE);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 
				R.layout.list_single_choice, items);
		list.setAdapter(adapter);
		list.setFocusable(false);
		list.setCacheColorHint(0);//取消滚动时的背景色
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Starts with the first row checked; with an empty array there is no row 0 to show as
		// checked.
		list.setItemChecked( 0, true );
		// A row click passes a null DialogInterface and the row position, and does not dismiss the
		// dialog.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int which,
					long id) {
				if (listener != null) {
					listener.onClick(null, which);
				}
			}
		});
		return this;
	}
	
	/**
	 * Does nothing before createDialog has run, and ignores the IllegalArgumentException from a
	 * detached window.
	 */
	public final void dismiss()
	{
    	if(dialog!=null)
    		try{dialog.dismiss();}catch(IllegalArgumentException e){}
	}
}
