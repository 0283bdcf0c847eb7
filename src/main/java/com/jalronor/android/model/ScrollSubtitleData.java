/*
 * Parses a JSON object describing scrolling subtitle bars. Top-level keys set timing, size, offset
 * and a background. A "list" array yields one item per JSON object. Each item takes its own
 * position, margin, color and font size if present and otherwise inherits the top-level value.
 * Background and color strings go through Color.parseColor. Any exception outside the inner color
 * handlers stops all further parsing, keeping whatever was already set.
 */
package com.jalronor.android.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScrollSubtitleData {

    public enum ScrollerType {
        None, ScrollFromRightToLeft, ScrollFromRightToLeft_FromOut
    }

    /**
     * The parser stores position text as given and does not check it against these values.
     */
    public static final String SUBTITLEPOSITION_TOP = "top";
    public static final String SUBTITLEPOSITION_BOTTOM = "bottom";
    // #FF0000,#FF0000,1
    public int mStartColor;
    public int mEndColor;
    public int mColorOrientation;

    /**
     * Stays -1 when "next" is absent, while the other numeric fields default to 0.
     */
    public int mNext = -1;
    public int mSpeed;
    public int mRepeat;
    public int mHeight;
    public int mOffset;
    /**
     * Null when "list" is missing, empty or fails to parse. Entries that are not JSON objects are
     * left out.
     */
    public ArrayList<ScrollSubtitleItemData> mScrollSubtitles;

    public static class ScrollSubtitleItemData {
        public String mPosition;
        // #FF0000,#FF0000,1
        public int mStartColor;
        public int mEndColor;
        public int mColorOrientation;
        public int margin;
        public int mTextColor;
        public int mTextFontSize;
        public String message;

        /**
         * Sizes 14 to 50 map to matching dimensions, except 45, which shares sp_46 with 46. Any
         * other value, including 0 when no font size was given, gets sp_20.
         */
        public int getTestSizeResId() {
            switch (mTextFontSize) {
            case 14:
                return R.dimen.sp_14;
            case 15:
                return R.dimen.sp_15;
            case 16:
                return R.dimen.sp_16;
            case 17:
                return R.dimen.sp_17;
            case 18:
                return R.dimen.sp_18;
            case 19:
                return R.dimen.sp_19;
            case 20:
            // In Java the position of default inside the switch does not matter; it applies only
            // when no case matches.
            default:
                return R.dimen.sp_20;
            case 21:
                return R.dimen.sp_21;
            case 22:
                return R.dimen.sp_22;
            case 23:
                return R.dimen.sp_23;
            case 24:
                return R.dimen.sp_24;
            case 25:
                return R.dimen.sp_25;
            case 26:
                return R.dimen.sp_26;
            case 27:
                return R.dimen.sp_27;
            case 28:
                return R.dimen.sp_28;
            case 29:
                return R.dimen.sp_29;
            case 30:
                return R.dimen.sp_30;
            case 31:
                return R.dimen.sp_31;
            case 32:
                return R.dimen.sp_32;
            case 33:
                return R.dimen.sp_33;
            case 34:
                return R.dimen.sp_34;
            case 35:
                return R.dimen.sp_35;
            case 36:
                return R.dimen.sp_36;
            case 37:
                return R.dimen.sp_37;
            case 38:
                return R.dimen.sp_38;
            case 39:
                return R.dimen.sp_39;
            case 40:
                return R.dimen.sp_40;
            case 41:
                return R.dimen.sp_41;
            case 42:
                return R.dimen.sp_42;
            case 43:
                return R.dimen.sp_43;
            case 44:
                return R.dimen.sp_44;
            case 45:
            case 46:
                return R.dimen.sp_46;
            case 47:
                return R.dimen.sp_47;
            case 48:
                return R.dimen.sp_48;
            case 49:
                return R.dimen.sp_49;
            case 50:
                return R.dimen.sp_50;
            }
        }
    }

    public ScrollSubtitleData(JSONObject info) {
        // A null or empty object leaves every field at its default.
        if (info != null && info.length() != 0) {
            try {
                if (info.has("next")) {
                    mNext = Utility.parseInt(info.get("next"));
                }

                if (info.has("speed")) {
                    mSpeed = Utility.parseInt(info.get("speed"));
                }
                if (info.has("repeat")) {
                    mRepeat = Utility.parseInt(info.get("repeat"));
                }

                if (info.has("height")) {
                    mHeight = Utility.parseInt(info.get("height"));
                }

                // Kept only as the default for list items; the object stores no top-level
                // position.
                String position = null;
                if (info.has("position")) {
                    position = info.getString("position");
                }

                if (info.has("background")) {
                    String colorStr = info.getString("background");
                    if (!TextUtils.isEmpty(colorStr)) {
                        try {
                            // The format is "start,end,orientation", for example
                            // "#FF0000,#00FF00,1". A bad first color skips the later parts, but
                            // earlier values are kept. The inner catch lets parsing of the
                            // remaining keys go on.
                            String[] values = colorStr.split(",");
                            if (values.length > 0) {
                                mStartColor = Color.parseColor(values[0]);
                            }
                            if (values.length > 1) {
                                mEndColor = Color.parseColor(values[1]);
                            }
                            if (values.length > 2) {
                                mColorOrientation = Utility
                                        .parseInt(values[2]);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Like position, the top-level text color only serves as the items' default.
                String color = null;
                if (info.has("color")) {
                    color = info.getString("color");
                }
                int textSize = 0;
                if (info.has("fontsize")) {
                    textSize = Utility.parseInt(info.get("fontsize"));
                }

                if (info.has("offset")) {
                    mOffset = Utility.parseInt(info.get("offset"));
                }

                int margin = 0;
                if (info.has("margin")) {
                    margin = Utility.parseInt(info.get("margin"));
                }

                // getJSONArray throws if "list" is not an array, which jumps to the outer catch
                // and leaves mScrollSubtitles null.
                JSONArray list = null;
                if (info.has("list")) {
                    list = info.getJSONArray("list");
                }
                if (list != null && list.length() > 0) {
                    mScrollSubtitles = new ArrayList<ScrollSubtitleItemData>();
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        Object singleObj = list.get(i);
                        if (singleObj != null && singleObj instanceof JSONObject) {
                            JSONObject singleInfo = (JSONObject) singleObj;
                            ScrollSubtitleItemData data = new ScrollSubtitleItemData();
                            if (singleInfo.has("position")) {
                                data.mPosition = singleInfo.getString("position");
                            } else {
                                data.mPosition = position;
                            }
                            // Unlike margin, color and font size, an item background does not
                            // inherit the top-level one; without it the item's colors stay 0.
                            if (singleInfo.has("background")) {
                                String colorStr = singleInfo.getString("background");
                                if (!TextUtils.isEmpty(colorStr)) {
                                    try {
                                        String[] values = colorStr.split(",");
                                        if (values.length > 0) {
                                            data.mStartColor = Color.parseColor(values[0]);
                                        }
                                        if (values.length > 1) {
                                            data.mEndColor = Color.parseColor(values[1]);
                                        }
                                        if (values.length > 2) {
                                            data.mColorOrientation = Utility
                                                    .parseInt(values[2]);
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }

                            if (singleInfo.has("margin")) {
                                data.margin = Utility.parseInt(singleInfo.get("margin"));
                            } else {
                                data.margin = margin;
                            }

                            String singleColor = null;
                            if (singleInfo.has("color")) {
                                singleColor = singleInfo.getString("color");
                            } else {
                                singleColor = color;
                            }
                            // A color that fails to parse leaves mTextColor at 0, but the item is
                            // still added.
                            if (!Utility.stringIsEmpty(singleColor)) {
                                try {
                                    data.mTextColor = Color.parseColor(singleColor);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (singleInfo.has("fontsize")) {
                                data.mTextFontSize = Utility.parseInt(singleInfo.get("fontsize"));
                            } else {
                                data.mTextFontSize = textSize;
                            }

                            if (singleInfo.has("message")) {
                                // Without "message" the item's message stays null.
                                data.message = Utility.decode(singleInfo.getString("message"));
                            }
                            mScrollSubtitles.add(data);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
