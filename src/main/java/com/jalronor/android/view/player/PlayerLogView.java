/*
 * A list view that shows timestamped log messages from the "notify_playerlog" observer channel,
 * newest first. It subscribes when attached to a window and unsubscribes on detach, clearing its
 * entries both times. notify stamps each message with the current time and posts the append to the
 * view's UI thread, where the list is capped at 200 entries. The inner adapter reads that list in
 * reverse, so the latest entry shows at position 0.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlayerLogView extends ListView implements MRObserver {

    /**
     * Once the list holds 200 entries, the oldest one at index 0 is dropped before each append, so
     * the count never goes above 200.
     */
    private final int maxEntries = 200;
    ArrayList<String> entries;
    LogAdapter adapter;
    /**
     * Checked both before posting and inside the posted runnable, because the view can detach
     * between the two and the append must then be skipped.
     */
    boolean attached;

    public PlayerLogView(Context context) {
        this(context, null);
    }

    public PlayerLogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerLogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        entries = new ArrayList<String>();
        adapter = new LogAdapter();
        attached = false;
        setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        setFocusable(false);
        entries.clear();
        attached = true;
        ObserverManager.getInstance().addObserver("notify_playerlog", this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ObserverManager.getInstance().removeObserver(this);
        attached = false;
        entries.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public void notify(String name, Object sender, Object data) {
        if (name.equals("notify_playerlog") && data != null) {
            String log = String.valueOf(data);
            if (attached) {
                // The time is taken when the message arrives, not when the posted runnable later
                // runs.
                final String newentry = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + log;
                Utility.LogD("PlayerLogView", newentry);
                // The entries and the adapter are only changed inside this posted runnable, on the
                // view's thread.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attached) {
                            if (entries.size() >= maxEntries) {
                                entries.remove(0);
                            }
                            entries.add(newentry);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    final class LogAdapter extends BaseAdapter {

        public final int getCount() {
            return entries.size();
        }

        public final Object getItem(int position) {
            // Index is reversed: with 3 entries, position 0 maps to index 2 (the newest) and
            // position 2 maps to index 0.
            int realIndex = getCount() - position - 1;
            return (realIndex >= 0 && realIndex < getCount()) ? entries.get(realIndex) : null;
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = new TextView(parent.getContext());
                tv.setTextSize(parent.getContext().getResources().getDimension(R.dimen.sp_14) / 2);
                tv.setTextColor(Color.WHITE);
            } else {
                // A recycled view keeps the size and colour set when it was created, so only its
                // text is reset.
                tv = (TextView) convertView;
            }
            String text = (String) getItem(position);
            tv.setText(text != null ? text : "");
            return tv;
        }

        @Override
        public final void registerDataSetObserver(DataSetObserver observer) {
            // A null observer is ignored instead of being passed to the base adapter.
            if (observer == null) {
                return;
            } else {
                super.registerDataSetObserver(observer);
            }
        }

        @Override
        public final void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer == null) {
                return;
            } else {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
