/*
 * Formatting and view helpers for the standard player UI. They build a display title from a
 * PlayInfoForUI's package and current program, and render millisecond durations as clock strings.
 * They also show or hide a TextView depending on whether there is text for it, and answer small
 * yes/no questions about the source URL and network state. Every method is static and keeps no
 * state between calls.
 */
package com.ixraren.wallpaperplayer.view.standard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.wallpaperplayer.menu.PlayURLMenuGroupMaker;
import com.ixraren.wallpaperplayer.util.ViewUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * 
 * 说明: 处理一些常用的UI格式化
 *
 */
public class FormatHelper {

    /**
     * Returns the name PlayURLMenuGroupMaker gives the quality; MainBinder puts this name into its
     * quality-switch toasts.
     */
    public static String getQualityTitle(Context context, PlayPackage.Quality quality) {
        return PlayURLMenuGroupMaker.getName(context, quality);
    }

    /**
     * Returns null when there is no package. Otherwise it joins the package title and the current
     * item title with "-", uses either title alone if the other is empty, or returns "" if both
     * are empty.
     */
    public static String getCurProgramTitle(PlayInfoForUI info) {
        if (info.mPackage == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String title_p = info.mPackage.getProp(PlayPackage.PROP_TITLE);
        String title_b = "";
        if (info.mProgram != null) {
            int curIdx = info.mProgram.getPropDef(PlayProgram.PROP_LIVE_INDEX, -1);
            PlayProgram[] programs = null;
            if (info.mProgram.hasProp(PlayProgram.PROP_LIVE_PROGRAMS)) {
                programs = info.mProgram.getProp(PlayProgram.PROP_LIVE_PROGRAMS).get();
            }
            // A live program with live index 2 and three listed programs takes programs[2]'s
            // title, giving for example "News-Evening". The default index -1, or any index out of
            // range, falls back to the program's own title.
            if (programs != null && curIdx >= 0 && curIdx < programs.length) {
                title_b = programs[curIdx].getPropDef(PlayProgram.PROP_TITLE, "");
            } else {
                title_b = info.mProgram.getProp(PlayProgram.PROP_TITLE);
            }
        }
        if (!TextUtils.isEmpty(title_p)) {
            builder.append(title_p);
            if (!TextUtils.isEmpty(title_b)) {
                builder.append("-").append(title_b);
            }
        } else if (!TextUtils.isEmpty(title_b)) {
            builder.append(title_b);
        }
        return builder.toString();
    }

    public static String timeStrHMS(long time, boolean showHour) {
        // Integer division truncates, so 1,999 ms counts as 1 second. For example, 3,725,000 ms
        // gives 3725 s, which is 1 h, 2 min and 5 s, printed "01:02:05" with showHour and
        // "+1:02:05" without it.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);

        String ret;

        if (showHour) {
            ret = mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
            mFormatter.close();
        } else {
            if (hours != 0) {
                // Without showHour the result is a signed offset: positive values get "+",
                // negative values get "-" with fields printed as absolute values, and
                // zero prints "00:00" with no sign.
                ret = mFormatter.format("%d:%02d:%02d", Math.abs(hours), Math.abs(minutes), Math.abs(seconds)).toString();
                ret = (hours > 0 ? "+" : "-") + ret;
            } else {
                ret = mFormatter.format("%02d:%02d", Math.abs(minutes), Math.abs(seconds)).toString();
                if (minutes > 0 || seconds > 0) {
                    ret = "+" + ret;
                }
                // Nonzero hours never reach here, since the branch above handles them; for
                // -90,000 ms hours is 0, minutes -1, seconds -30, giving "-01:30".
                if (minutes < 0 || seconds < 0) {
                    ret = "-" + ret;
                }
            }
            mFormatter.close();
        }
        return ret;
    }

    /**
     * Any non-positive id is treated as no resource and hides the view instead of setting text.
     */
    public static void setText(TextView txt, int res) {
        if (res <= 0) {
            ViewUtils.gone(txt);
        } else {
            ViewUtils.visable(txt);
            txt.setText(res);
        }
    }

    /**
     * Null or empty text hides the view; anything else makes the view visible before setting the
     * text.
     */
    public static void setText(TextView txt, CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            ViewUtils.gone(txt);
        } else {
            ViewUtils.visable(txt);
            txt.setText(str);
        }
    }

    public static boolean isViewVisible(View view) {
        return ViewUtils.isViewVisible(view);
    }

    public static boolean isTvInput(PlayPackage pack) {
        // A missing URL defaults to "", so a package without a URL, like a null package, is not a
        // TV input.
        return pack != null && pack.getPropDef(PlayPackage.PROP_URL, "").startsWith("input:///");
    }

    /**
     * Returns false when there is no connectivity service or no active network; otherwise returns
     * whether the active network is connected.
     */
    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                return netWorkInfo.isConnected();
            }
        }
        return false;
    }
}
