/*
 * Shows light-exercise history rows, each a map of column name to value, set through setRows.
 * getView formats the start time as a date, the duration through Utility.getTimeString, the
 * repetition count as text and the calorie value with two decimals. The divider is hidden under
 * the last row.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class LightExerciseHistoryAdapter extends ListBaseAdapter {

    /**
     * Each map is read by the keys LightExerciseTitle, PlayTime, Duration, Times and Calorie. The
     * list is null until setRows is called.
     */
    private ArrayList<HashMap<String, Object>> rows = null;
    
    public final void setRows(ArrayList<HashMap<String, Object>> rows) {
        this.rows = rows;
        this.notifyDataSetChanged();
    }
    
    public final int getCount()
    {
        return this.rows == null ? 0 : this.rows.size();
    }

    public final Object getItem(int pos) {
        return (this.rows == null) ? null : ((pos < 0) || (pos >= this.rows.size()) ? null : this.rows.get(pos));
    }

    public final long getItemId(int pos) {
        return pos;
    }

    public final View getView(int pos, View convertView, ViewGroup parent) {
        HistoryViewHolder viewholder = null;
        
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.lightexercisehistory_item, null);
            viewholder = new HistoryViewHolder();
            viewholder.timeText = (TextView) convertView.findViewById(R.id.LightExerciseTimeTextView);
            viewholder.titleText = (TextView) convertView.findViewById(R.id.LightExerciseTitleTextView);
            viewholder.durationText = (TextView) convertView.findViewById(R.id.LightExerciseDurationTextView);
            viewholder.timesText = (TextView) convertView.findViewById(R.id.LightExerciseTimesTextView);
            viewholder.calorieText = (TextView) convertView.findViewById(R.id.LightExerciseCalorieTextView);
            viewholder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(viewholder);
        } else {
            viewholder = (HistoryViewHolder) convertView.getTag();
        }
        
        @SuppressWarnings("unchecked")
        Map<String, Object> item = (Map<String, Object>) this.getItem(pos);
        if (item != null) {
            String title = (String) item.get("LightExerciseTitle");
            // PlayTime is treated as seconds. Multiplying by the long 1000l keeps the result in
            // long, so 3,000,000 s becomes 3,000,000,000 ms without overflowing int.
            int playtime = Utility.parseInt(item.get("PlayTime"));
            viewholder.titleText.setText(title);
            // A new SimpleDateFormat is built per row and formats in the device's default time
            // zone.
            viewholder.timeText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(playtime * 1000l)));
            viewholder.durationText.setText(Utility.getTimeString(Utility.parseInt(item.get("Duration"))));
            // String.valueOf prints "null" when the Times key is absent.
            viewholder.timesText.setText(String.valueOf(item.get("Times")));
            // Formats with two decimals in the default locale, so 12.5 shows as "12.50".
            viewholder.calorieText.setText(String.format("%.2f", Utility.parseFloat(item.get("Calorie"))));
            // Set on every bind, because a recycled row may have been the last row before.
            viewholder.divider.setVisibility(pos == this.getCount() - 1 ? View.GONE : View.VISIBLE);
        }
        
        return convertView;
    }

    /**
     * This empties the same list object passed to setRows, so the caller's list is cleared too. No
     * redraw is requested.
     */
    public final void clearRows() {
        if (this.rows != null) {
            this.rows.clear();
            this.rows = null;
        }
    }
    
    static final class HistoryViewHolder
    {
        public TextView timeText;
        public TextView titleText;
        public TextView durationText;
        public TextView timesText;
        public TextView calorieText;
        public View divider;
        
        HistoryViewHolder()
        {
        }
    }
}
