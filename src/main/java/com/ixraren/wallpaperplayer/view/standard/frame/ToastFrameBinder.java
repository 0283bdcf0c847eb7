package com.ixraren.wallpaperplayer.view.standard.frame;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.view.BaseBinder;
import com.ixraren.player.view.PlayInfoForUI;

/**
 * The toast frame: the text the main binder put in the inner info (showToast), shown at the
 * bottom while the frame is visible.
 */
public class ToastFrameBinder extends BaseBinder<PlayInfoForUI, TextView> {
    private final Context mContext;

    public ToastFrameBinder(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public View createView(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(mContext);
        TextView text = new TextView(mContext);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xB2000000);
        text.setPadding(16, 8, 16, 8);
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return frame;
    }

    @Override
    protected TextView getHolder(View convertView) {
        return (TextView) ((ViewGroup) convertView).getChildAt(0);
    }

    @Override
    protected void updateView(TextView holder, PlayInfoForUI object) {
        holder.setText(object.mInnerInfo == null ? null : object.mInnerInfo.getToastText());
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mContext", mContext);
    }
}
