/*
 * Adds a test overlay to the player UI that reacts to program state: when a prepared program whose
 * extras mark fdn as 1 pauses or stops while the package is still playing, it asks whether to open
 * a purchase page, otherwise it shows and focuses an image. bindObject registers the state
 * listener, getHolder supplies the view references the listener uses, and any key press on the
 * image hides it.
 */
package com.ixraren.medialib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixraren.player.PlayListener;
import com.ixraren.player.PlayStatusChangeListener;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.view.BaseBinder;
import com.ixraren.player.view.SimpleBinder;
import com.ixraren.player.view.TestUIInfo;

public class PptvTestBinder extends SimpleBinder<TestUIInfo, PptvTestBinder.Holder> {
    private static final String TAG = "PptvTestBinder";
    private Holder mHolder;
    private TestUIInfo mTestUIInfo;
    private PlayStatusChangeListener mListener = new PlayListener() {
        // Remembered from the prepared program's extras, with -1 when absent, and used on later
        // pause or stop events.
        private int fdn;

        @Override
        public void onProgramStateChanged(PlayStatus.ProgramState state) {
            BaseBinder.Log.d(TAG, "onProgramStateChanged " + state);
            if (state == PlayStatus.ProgramState.PREPARED) {
                PlayProgram p = getProgram();
                fdn = p.getExtra().getInt("fdn", -1);
            } else if (state == PlayStatus.ProgramState.PAUSED ||
                    (state == PlayStatus.ProgramState.STOPPED && getPackageState() == PlayStatus.PackageState.PLAYING)) {
                if (fdn == 1) {
                    buy_dialog();
                } else {
                    mHolder.mImage.setVisibility(View.VISIBLE);
                    mHolder.mImage.requestFocus();
                }
            } else {
                mHolder.mImage.setVisibility(View.GONE);
            }
        }
    };

    protected PptvTestBinder(Context context) {
        super(context, R.layout.test_layout);
    }

    @Override
    protected void bindObject(TestUIInfo object) {
        mTestUIInfo = object;
        // The listener touches mHolder, so getHolder must have run before the first state change
        // arrives.
        mTestUIInfo.mPlayer.addPlayStatusChangeListener(mListener);
    }
    
    @Override
    protected Holder getHolder(View view) {
        mHolder = new Holder(view);
        mHolder.mImage.setFocusable(true);
        mHolder.mImage.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hides the image on any key, then returns false so the key event still reaches
                // other handlers.
                v.setVisibility(View.GONE);
                return false;
            }
        });
        return mHolder;
    }

    static class Holder {
        ImageView mImage;

        public Holder(View view) {
            mImage = (ImageView) view.findViewById(R.id.test_image);
        }
    }

    private void buy_dialog() {
        // Uses the bound activity, so bindObject must have run before a pause can show this
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mTestUIInfo.mActivity,
                AlertDialog.THEME_TRADITIONAL);
        builder.setMessage("跳转到登录/购买页面？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                buy();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();

    }

    private void buy() {
        // 跳转到购买页
        String buy_url = "http://pay.vip.example/?plt=web&aid=wdh_vip";
        // Opens the purchase page in whatever app handles VIEW intents for the URL.
        Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(buy_url));
        mTestUIInfo.mActivity.startActivity(webIntent);
    }
    

}
