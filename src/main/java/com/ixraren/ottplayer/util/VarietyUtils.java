/*
 * Groups a program list into year and month phases by parsing each entry's creation time. calPhase
 * walks the playlink entries in list order. It collects the distinct years, the distinct months
 * under each year, and the index of the first entry seen for each year-month pair. It then sorts
 * the years descending and each year's months ascending with MonthComparator, and returns all
 * three in a VarietyPhasesBean.
 */
package com.ixraren.ottplayer.util;

import android.text.TextUtils;

import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.VarietyPhasesBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VarietyUtils {

    private static final String TAG = VarietyUtils.class.getSimpleName();

    /**
     * 按节目创建时间算出年份、月份分期及每个年月的第一个节目下标
     */
    public static VarietyPhasesBean calPhase(EpgVideoBean epgVideoBean){

        VarietyPhasesBean varietyPhasesBean = new VarietyPhasesBean();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Set<String> years = new HashSet<>();
        Map<String,List<String>> years_months = new HashMap<>();
        Map<String,Integer> programIndex = new HashMap<>();
        // Entries with an empty or unparseable creation time are skipped, so they add no year,
        // month or index.
        for(int i=0;i<epgVideoBean.getV().getVideo_list().getListPlaylink2().size();i++){
            String createTime = epgVideoBean.getV().getVideo_list().getListPlaylink2().get(i).get_attributes().getCreateTime();
            if(TextUtils.isEmpty(createTime)){
                LogUtils.w(TAG, "[calPhase] create time is null");
                continue;
            }

            try {
                Date date = format.parse(createTime);

                // Date.getYear counts from 1900 and getMonth from zero, so 2023-03-15 gives year
                // "123" and month "2"; the bean holds these raw values.
                years.add(String.valueOf(date.getYear()));
                if(years_months.get(String.valueOf(date.getYear())) != null){
                    List<String> mList = years_months.get(String.valueOf(date.getYear()));
                    if(!mList.contains(String.valueOf(date.getMonth()))){
                        mList.add(String.valueOf(date.getMonth()));
                    }
                }else {
                    List<String> mList = new ArrayList<>();
                    mList.add(String.valueOf(date.getMonth()));
                    years_months.put(String.valueOf(date.getYear()),mList);
                }

                // The key is the year digits followed by the month digits, e.g. "1232" for March
                // 2023. Only the first index per key is kept, so it points at the earliest entry
                // for that month in list order.
                String allYearMonth = "" + date.getYear() + date.getMonth();
                if(!programIndex.containsKey(allYearMonth)){
                    programIndex.put(allYearMonth,i);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        List<String> mYears = new ArrayList<>(years);
        // Years are compared as strings and then reversed, giving descending order.
        Collections.sort(mYears);
        Collections.reverse(mYears);
        varietyPhasesBean.years = mYears;
        varietyPhasesBean.years_months = years_months;
        varietyPhasesBean.programIndex = programIndex;

        for(String key:mYears){
            Collections.sort(years_months.get(key),new MonthComparator());
        }
        return varietyPhasesBean;
    }



    /**
     * Orders month strings by their integer value, so "10" sorts after "9" rather than before "2"
     * as plain string order would.
     */
    static class MonthComparator implements Comparator{

        public int compareAsInts(String a, String b) {
            Integer aInt  = Integer.parseInt(a);
            Integer bInt  = Integer.parseInt(b);
            return aInt.compareTo(bInt);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareAsInts((String)o1,(String)o2);
        }
    }

}
