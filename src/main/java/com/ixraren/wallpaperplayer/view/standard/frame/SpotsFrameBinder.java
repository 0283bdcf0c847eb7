package com.ixraren.wallpaperplayer.view.standard.frame;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.view.BaseBinder;
import com.ixraren.player.view.PlayInfoForUI;

/**
 * The spots frame, shown while an inserted clip (spot) plays: the seconds left of the spot, in
 * the top right corner, counted down with the player's time ticks.
 */
public class SpotsFrameBinder extends BaseBinder<PlayInfoForUI, TextView> {
    private final Context mContext;
    private PlayInfoForUI mBigInfo;
    private TextView mCountView;

    private final PlayInfoForUI.IListener mListener = new PlayInfoForUI.Listener() {
        @Override
        public void onSpotStart(PlayInfoForUI spotInfo) {
            update();
        }

        @Override
        public void onSpotStop(PlayInfoForUI spotInfo) {
            update();
        }

        @Override
        public void onTimeTick(long time) {
            if (mBigInfo.hasSpotTask()) {
                update();
            }
        }
    };

    public SpotsFrameBinder(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected void bindObject(PlayInfoForUI object) {
        mBigInfo = object;
        mBigInfo.addListener(mListener);
    }

    @Override
    public View createView(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(mContext);
        mCountView = new TextView(mContext);
        mCountView.setTextColor(Color.WHITE);
        mCountView.setBackgroundColor(0xB2000000);
        mCountView.setPadding(8, 8, 8, 8);
        frame.addView(mCountView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return frame;
    }

    @Override
    protected TextView getHolder(View convertView) {
        return mCountView;
    }

    @Override
    protected void updateView(TextView holder, PlayInfoForUI object) {
        update();
    }

    /** Seconds left of the spot: its duration less its position, none before it is ready. */
    private void update() {
        if (mCountView == null) {
            return;
        }
        PlayInfoForUI spot = mBigInfo.mSpotInfo;
        int left = -1;
        if (spot != null && spot.mProgram != null && spot.isProgramReady()) {
            Integer duration = spot.mProgram.getProp(PlayProgram.PROP_DURATION);
            if (duration != null) {
                left = Math.max(0, (duration - spot.getProgramPosition()) / 1000);
            }
        }
        mCountView.setText(left < 0 ? "广告" : "广告 " + left);
        mCountView.setVisibility(spot == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mCountView", mCountView);
    }
}
