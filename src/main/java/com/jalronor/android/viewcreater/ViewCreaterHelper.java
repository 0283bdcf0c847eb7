/*
 * Builds Android views from XML DOM nodes and converts attribute strings into framework values.
 * create picks a ViewCreater for each element name and createLayoutParams picks a
 * LayoutParamsCreater from the parent view's type. The remaining static helpers parse sizes,
 * gravity, colors, scale types and drawable shapes for those creaters. Sizes written in "px" are
 * scaled against a 1920 reference width using the longer display side, which getWidth/getHeigth
 * read once and cache in static fields. Id names from the markup map to integers in one
 * process-wide map, so a reference resolves to the number its declaration was given during load.
 */
package com.jalronor.android.viewcreater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.util.QueryStringParser;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class ViewCreaterHelper {
    private static final String TAG = "viewCreaterHelper";

    /**
     * Base for generated view ids; the first name registered gets START_ID + 0 + 1 = 1000001,
     * because the map is still empty when it is added.
     */
    private static final int START_ID = 1000000;
    /**
     * Keys are always stored in the "@+id/name" form, and entries are only ever added, so an id
     * stays fixed once assigned.
     */
    private static Map<String, Integer> mIdNameMapping = new HashMap<String, Integer>();
    /**
     * A value of 0 means the display has not been measured yet; once set, mWidth holds the longer
     * side and mHeight the shorter, whatever the rotation.
     */
    private static int mWidth = 0;
    private static int mHeight = 0;

    /**
     * Attribute names exactly as they appear on the DOM nodes, prefix included, so they can be
     * used directly for attribute lookups; protected so the creater classes in this package can
     * share them.
     */
    protected static final String orientation = "android:orientation";
    protected static final String overScrollMode = "android:overScrollMode";
    protected static final String id = "android:id";
    protected static final String layout_width = "android:layout_width";
    protected static final String layout_height = "android:layout_height";
    protected static final String text = "android:text";
    protected static final String textSize = "android:textSize";
    protected static final String textColor = "android:textColor";
    protected static final String src = "android:src";
    protected static final String scaleType = "android:scaleType";
    protected static final String lines = "android:lines";
    protected static final String singleLine = "android:singleLine";
    protected static final String lineSpacingExtra = "android:lineSpacingExtra";
    protected static final String lineSpacingMultiplier = "android:lineSpacingMultiplier";
    protected static final String ellipsize = "android:ellipsize";
    protected static final String marqueeRepeatLimit = "android:marqueeRepeatLimit";
    protected static final String maxLines = "android:maxLines";
    protected static final String gravity = "android:gravity";
    protected static final String visibility = "android:visibility";
    protected static final String layout_centerInParent = "android:layout_centerInParent";
    protected static final String layout_centerHorizontal = "android:layout_centerHorizontal";
    protected static final String layout_centerVertical = "android:layout_centerVertical";
    protected static final String layout_alignParentLeft = "android:layout_alignParentLeft";
    protected static final String layout_alignParentRight = "android:layout_alignParentRight";
    protected static final String layout_alignParentBottom = "android:layout_alignParentBottom";
    protected static final String layout_alignParentTop = "android:layout_alignParentTop";
    protected static final String layout_toLeftOf = "android:layout_toLeftOf";
    protected static final String layout_toRightOf = "android:layout_toRightOf";
    protected static final String layout_above = "android:layout_above";
    protected static final String layout_below = "android:layout_below";
    protected static final String layout_alignLeft = "android:layout_alignLeft";
    protected static final String layout_alignRight = "android:layout_alignRight";
    protected static final String layout_alignTop = "android:layout_alignTop";
    protected static final String layout_alignBottom = "android:layout_alignBottom";
    protected static final String layout_weight = "android:layout_weight";
    protected static final String layout_gravity = "android:layout_gravity";
    protected static final String focusable = "android:focusable";
    protected static final String focusableInTouchMode = "android:focusableInTouchMode";
    protected static final String nextFocusUp = "android:nextFocusUp";
    protected static final String nextFocusLeft = "android:nextFocusLeft";
    protected static final String nextFocusRight = "android:nextFocusRight";
    protected static final String nextFocusDown = "android:nextFocusDown";
    protected static final String paddingLeft = "android:paddingLeft";
    protected static final String paddingRight = "android:paddingRight";
    protected static final String paddingTop = "android:paddingTop";
    protected static final String paddingBottom = "android:paddingBottom";
    protected static final String layout_marginLeft = "android:layout_marginLeft";
    protected static final String layout_marginRight = "android:layout_marginRight";
    protected static final String layout_marginTop = "android:layout_marginTop";
    protected static final String layout_marginBottom = "android:layout_marginBottom";
    protected static final String scrollbars = "android:scrollbars";
    protected static final String scrollbarSize = "android:scrollbarSize";
    protected static final String scrollbarStyle = "android:scrollbarStyle";
    protected static final String clipToPadding = "android:clipToPadding";
    protected static final String clipChildren = "android:clipChildren";

    /**
     * Keys for "moli:" attributes, which the creaters handle themselves because the framework has
     * no equivalent.
     */
    protected static final String m_moliID = "moli:id";
    protected static final String m_x = "moli:x";
    protected static final String m_y = "moli:y";
    protected static final String m_replace = "moli:replace";
    protected static final String m_goto = "moli:goto";
    protected static final String m_cd = "moli:cd";
    protected static final String m_background = "moli:background";
    protected static final String m_bgImage = "moli:bgImage";
    protected static final String m_focused = "moli:focused";
    protected static final String m_focusSource = "moli:focusSource";
    protected static final String m_onLoad = "moli:onLoad";
    protected static final String m_onClick = "moli:onClick";
    protected static final String m_spanCount = "moli:spanCount";
    protected static final String m_itemWidth = "moli:itemWidth";
    protected static final String m_itemHeigth = "moli:itemHeight";
    protected static final String m_itemScale = "moli:itemScale";
    protected static final String m_itemOffset = "moli:itemOffset";
    protected static final String m_itemChildFocusViewId = "moli:childFocusId";
    protected static final String m_listDataUrl = "moli:dataUrl";
    protected static final String m_viewType = "moli:viewType";
    protected static final String m_orientation = "moli:orientation";

    /**
     * Lookup only: a name that was never registered yields 0 and is not added.
     */
    public static int getIdByIdName(String idName) {
        return getIdByIdName(idName, false);
    }

    /**
     * With isLoad true, an unknown name is assigned the next free id. Example: with three names
     * already mapped, a new one gets 1000000 + 3 + 1 = 1000004. Ids therefore depend on the order
     * in which names are first seen. With isLoad false, unknown names return 0.
     */
    protected static int getIdByIdName(String idName, boolean isLoad) {
        int id = 0;
        // A plain reference ("@id/name") names the same id as its declaration ("@+id/name").
        if (idName != null && idName.startsWith("@id/"))
            idName = "@+id/" + idName.substring("@id/".length());
        if (mIdNameMapping.containsKey(idName)) {
            id = mIdNameMapping.get(idName);
        } else {
            if (isLoad) {
                // Using the map size as the counter only works because entries are never removed;
                // otherwise ids could repeat.
                id = START_ID + mIdNameMapping.size() + 1;

                mIdNameMapping.put(idName, id);
            }
        }
        return id;
    }

    /**
     * Dispatches on the exact, case-sensitive element name. Six framework names are built here,
     * and any other name is handed to the application context, which may return null. The returned
     * creater has already run init(node). Returns null when the node is null or no creater is
     * found.
     */
    public static ViewCreater create(Context context, ViewCreaterContext viewContext, Node node, ViewCreater parentCreater) {
        ViewCreater creater = null;
        // The do/while(false) block acts as a breakable scope, so every early exit reaches the
        // single return.
        do {
            if (node == null)
                break;
            String name = node.getNodeName();
            if (name.equals("FrameLayout")) {
                creater = new FrameLayoutCreater(context, viewContext, parentCreater);
            } else if (name.equals("RelativeLayout")) {
                creater = new RelativeLayoutCreater(context, viewContext, parentCreater);
            } else if (name.equals("LinearLayout")) {
                creater = new LinearLayoutCreater(context, viewContext, parentCreater);
            } else if (name.equals("TextView")) {
                creater = new TextViewCreater(context, viewContext, parentCreater);
            } else if (name.equals("ImageView")) {
                creater = new ImageViewCreater(context, viewContext, parentCreater);
            } else if (name.equals("Button")) {
                creater = new ButtonCreater(context, viewContext, parentCreater);
            } else {
                creater = BaseAppContext.getAppContext().createViewCreater(context, viewContext, name, parentCreater);
            }
            if (creater != null) {
                creater.init(node);
                // A final copy is needed so the anonymous Runnable can capture it.
                final ViewCreater target = creater;
                if (target.getView() != null) {
                    // The image-loader limit is set from a Runnable posted to the view's queue
                    // with a 50 ms delay, not during init, so it runs after the current build step
                    // has returned.
                    target.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            target.setImageLoaderLimit();
                        }
                    }, 50);
                }
            }
        } while (false);
        return creater;
    }

    /**
     * The params type is chosen from the parent's view class, not from the node. The
     * framework-specific creaters receive parentNode, while the fallback receives node. Subclasses
     * match their base type, so a ScrollView parent (a FrameLayout) gets FrameLayout params.
     */
    public static LayoutParamsCreater createLayoutParams(Context context, Node node, Node parentNode, ViewCreater parentCreater) {
        LayoutParamsCreater creater = null;
        do {
            if (node == null)
                break;
            View parent = null;
            if (parentCreater != null)
                parent = parentCreater.getView();
            if (parent != null) {
                if (parent instanceof FrameLayout) {
                    creater = new FrameLayoutParamsCreater(context, parentNode);
                    break;
                } else if (parent instanceof LinearLayout) {
                    creater = new LinearLayoutParamsCreater(context, parentNode);
                    break;
                } else if (parent instanceof RelativeLayout) {
                    creater = new RelativeLayoutParamsCreater(context, parentNode);
                    break;
                }
            }
            // Reached when there is no parent creater, the parent has no view, or the parent is of
            // another class.
            creater = new LayoutParamsCreater(context, node);
        } while (false);
        return creater;
    }

    /**
     * Root views are always given FrameLayout params; returns null only for a null node.
     */
    public static FrameLayoutParamsCreater createRootLayoutParams(Context context, Node node) {
        FrameLayoutParamsCreater creater = null;
        do {
            if (node == null)
                break;
            creater = new FrameLayoutParamsCreater(context, node);
        } while (false);
        return creater;
    }

    /**
     * Empty or unrecognised values fall back to MATCH_PARENT, so "match_parent", "fill_parent" and
     * a "100dp" value all yield MATCH_PARENT. Only "wrap_content" (any case) and "px" values are
     * treated differently.
     */
    protected static int getWidth(String width) {
        int size = ViewGroup.LayoutParams.MATCH_PARENT;
        do {
            if (Utility.stringIsEmpty(width))
                break;
            if (width.equalsIgnoreCase("wrap_content")) {
                size = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (width.endsWith("px")) {
                size = ViewCreaterHelper.getSize(width);
            }
        } while (false);
        return size;
    }

    /**
     * Scales a "px" value designed for a 1920-wide screen to the real longer side. Integer
     * arithmetic multiplies first and then truncates: on a 1280-wide display, "10px" gives 10 *
     * 1280 / 1920 = 6. Values without "px" and empty strings give 0, and so does everything while
     * the display width is still 0.
     */
    protected static int getSize(String width) {
        int size = 0;
        do {
            if (Utility.stringIsEmpty(width))
                break;
            if (width.endsWith("px")) {
                size = Utility.parseInt(width.substring(0, width.length() - 2)) * ViewCreaterHelper.getWidth() / 1920;
            }
        } while (false);
        return size;
    }

    /**
     * An empty weight gives 0.0, which leaves the view with no share of the extra space.
     */
    protected static float getWeight(String weight) {
        float wieghtValue = 0.0f;
        do {
            if (Utility.stringIsEmpty(weight))
                break;
            wieghtValue = Utility.parseFloat(weight);
        } while (false);
        return wieghtValue;
    }

    /**
     * Only the exact string "vertical" selects VERTICAL; null, empty or any other value gives
     * HORIZONTAL.
     */
    protected static int getOrientation(String orientation) {
        int value = LinearLayout.HORIZONTAL;
        do {
            if (!"vertical".equals(orientation))
                break;
            value = LinearLayout.VERTICAL;
        } while (false);
        return value;
    }

    /**
     * Anything other than "gone" or "invisible", null included, leaves the view visible.
     */
    protected static int getVisibility(String visibility) {
        int value = View.VISIBLE;
        if ("gone".equals(visibility)) {
            value = View.GONE;
        } else if ("invisible".equals(visibility)) {
            value = View.INVISIBLE;
        }
        return value;
    }

    /**
     * Splits on '|' and ORs together every recognised token, skipping unknown ones. For example,
     * "left|center_vertical" gives Gravity.LEFT | Gravity.CENTER_VERTICAL. Returns -1 when the
     * string is empty or no token is recognised, so callers can tell "unset" apart from a real
     * gravity.
     */
    protected static int getGravity(String gravity) {
        int value = -1;
        do {
            if (Utility.stringIsEmpty(gravity))
                break;
            // -1 marks that nothing has matched yet. The first match must replace it rather than
            // be ORed with it, because -1 has every bit set.
            int listener = -1;
            String[] sub = gravity.split("\\|");

            for (String str : sub) {
                int v = parseGravity(str.trim());
                if (v >= 0) {
                    listener = listener >= 0 ? (v | listener) : v;
                }
            }
            value = listener;
        } while (false);
        return value;
    }

    /**
     * Tokens are matched exactly and case-sensitively; each break leaves the block after the first
     * hit, and an unknown token returns -1.
     */
    private static int parseGravity(String gravity) {
        int value = -1;
        do {
            if ("center".equals(gravity)) {
                value = Gravity.CENTER;
                break;
            } else if ("center_vertical".equals(gravity)) {
                value = Gravity.CENTER_VERTICAL;
                break;
            } else if ("center_horizontal".equals(gravity)) {
                value = Gravity.CENTER_HORIZONTAL;
                break;
            } else if ("left".equals(gravity)) {
                value = Gravity.LEFT;
                break;
            } else if ("right".equals(gravity)) {
                value = Gravity.RIGHT;
                break;
            } else if ("top".equals(gravity)) {
                value = Gravity.TOP;
                break;
            } else if ("bottom".equals(gravity)) {
                value = Gravity.BOTTOM;
                break;
            } else if ("fill_vertical".equals(gravity)) {
                value = Gravity.FILL_VERTICAL;
                break;
            } else if ("fill_horizontal".equals(gravity)) {
                value = Gravity.FILL_HORIZONTAL;
                break;
            } else if ("fill".equals(gravity)) {
                value = Gravity.FILL;
                break;
            } else if ("clip_vertical".equals(gravity)) {
                value = Gravity.CLIP_VERTICAL;
                break;
            } else if ("clip_horizontal".equals(gravity)) {
                value = Gravity.CLIP_HORIZONTAL;
                break;
            }
            // literal values of Gravity.START and Gravity.END
            if (Build.VERSION.SDK_INT >= 14) {
                // Below API 14, "start" and "end" stay -1 here and are therefore dropped by
                // getGravity.
                if ("start".equals(gravity)) {
                    value = 0x00800003;
                    break;
                } else if ("end".equals(gravity)) {
                    value = 0x00800005;
                    break;
                }
            }
        } while (false);

        return value;
    }

    /**
     * Parses a query-string style value into key/value pairs. Returns null for an empty value or
     * when the encoding exception is caught.
     */
    protected static Map<String, String> parseMoliBackground(String bg) {
        Map<String, String> map = null;
        try {
            do {
                if (Utility.stringIsEmpty(bg))
                    break;
                map = QueryStringParser.parse(bg, "UTF-8");
            } while (false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Same parsing as parseMoliBackground, but any exception is caught and yields null rather than
     * only the encoding one.
     */
    public static Map<String, String> parseColorStateList(String background) {
        Map<String, String> map = null;
        do {
            if (Utility.stringIsEmpty(background))
                break;
            try {
                map = QueryStringParser.parse(background, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        return map;
    }

    /**
     * For "local:name", returns "name", the second ':'-separated part, so "local:a:b" gives "a".
     * "local:" alone splits to a single element and gives null. Values starting with "http:" are
     * returned whole, and any other prefix gives null.
     */
    public static String getImageRes(String src) {
        String value = null;
        do {
            if (Utility.stringIsEmpty(src))
                break;
            if (src.startsWith("local:")) {
                String[] s = src.split(":");
                do {
                    if (s == null)
                        break;
                    if (s.length <= 1)
                        break;
                    value = s[1];
                } while (false);
            } else if (src.startsWith("http:")) {
                value = src;
            }
        } while (false);

        return value;
    }

    /**
     * Looks the name up in the app's own package via Resources.getIdentifier, which returns 0 when
     * nothing matches. A null context or an empty name or type also gives 0.
     */
    public static int getResIDByName(Context context, String name, String typeName) {
        int id = 0;
        do {
            if (context == null)
                break;
            if (Utility.stringIsEmpty(name))
                break;
            if (Utility.stringIsEmpty(typeName))
                break;
            id = context.getResources().getIdentifier(name, typeName, context.getPackageName());
        } while (false);

        return id;
    }

    /**
     * Null and unknown values fall back to END, the same result as "end".
     */
    protected static TruncateAt getEllipsize(String ellipsize) {
        return "start".equals(ellipsize) ? TruncateAt.START :
                "middle".equals(ellipsize) ? TruncateAt.MIDDLE :
                        "marquee".equals(ellipsize) ? TruncateAt.MARQUEE :
                                "end".equals(ellipsize) ? TruncateAt.END :
                                        TruncateAt.END;
    }

    /**
     * "marquee_forever" and any number below -1 give -1, which TextView treats as repeating
     * forever. Numbers from -1 upward pass through unchanged.
     */
    protected static int getMarqueeRepeatLimit(String limit) {
        if ("marquee_forever".equals(limit))
            return -1;
        else if (Utility.parseInt(limit) >= -1)
            return Utility.parseInt(limit);
        return -1;
    }

    /**
     * An empty or unknown value gives FIT_XY, which stretches the image to fill the view.
     */
    protected static ScaleType geScaleType(String type) {
        return Utility.stringIsEmpty(type) ? ImageView.ScaleType.FIT_XY :
                "matrix".equals(type) ? ImageView.ScaleType.MATRIX :
                        "fitStart".equals(type) ? ImageView.ScaleType.FIT_START :
                                "fitCenter".equals(type) ? ImageView.ScaleType.FIT_CENTER :
                                        "fitEnd".equals(type) ? ImageView.ScaleType.FIT_END :
                                                "center".equals(type) ? ImageView.ScaleType.CENTER :
                                                        "centerCrop".equals(type) ? ImageView.ScaleType.CENTER_CROP :
                                                                "centerInside".equals(type) ? ImageView.ScaleType.CENTER_INSIDE :
                                                                        ImageView.ScaleType.FIT_XY;
    }


    /**
     * Returns -1 for unknown or null names so callers can leave the drawable's shape unset.
     */
    protected static int getshapeType(String type) {
        int shape = -1;
        do {
            if ("rectangle".equals(type)) {
                shape = GradientDrawable.RECTANGLE;
                break;
            } else if ("oval".equals(type)) {
                shape = GradientDrawable.OVAL;
                break;
            } else if ("line".equals(type)) {
                shape = GradientDrawable.LINE;
                break;
            } else if ("ring".equals(type)) {
                shape = GradientDrawable.RING;
                break;
            }
        } while (false);
        return shape;
    }

    /**
     * One value gives a one-element array for a uniform radius. Four comma-separated values give
     * eight entries, each value repeated as its x/y pair, in the order
     * GradientDrawable.setCornerRadii expects: top-left, top-right, bottom-right, bottom-left.
     * Example on a 1920 display: "20px,0px,0px,20px" gives [20,20,0,0,0,0,20,20]. Any other
     * comma-separated count gives null.
     */
    protected static float[] getCornerRadius(String radius) {
        float[] rd = null;
        do {
            if (Utility.stringIsEmpty(radius))
                break;
            if (radius.contains(",")) {
                String[] srt = radius.split(",");
                if (srt.length == 4) {
                    rd = new float[8];
                    rd[0] = getSize(srt[0]);
                    rd[1] = getSize(srt[0]);
                    rd[2] = getSize(srt[1]);
                    rd[3] = getSize(srt[1]);
                    rd[4] = getSize(srt[2]);
                    rd[5] = getSize(srt[2]);
                    rd[6] = getSize(srt[3]);
                    rd[7] = getSize(srt[3]);
                }
            } else {
                rd = new float[1];
                rd[0] = getSize(radius);
            }
        } while (false);
        return rd;
    }

    /**
     * Returns -1 for unknown names so the gradient type can be left unset.
     */
    protected static int getGradientType(String type) {
        int gradient = -1;
        do {
            if ("linear".equals(type)) {
                gradient = GradientDrawable.LINEAR_GRADIENT;
                break;
            } else if ("radial".equals(type)) {
                gradient = GradientDrawable.RADIAL_GRADIENT;
                break;
            } else if ("sweep".equals(type)) {
                gradient = GradientDrawable.SWEEP_GRADIENT;
                break;
            }
        } while (false);
        return gradient;
    }

    /**
     * Unknown or null values keep the TOP_BOTTOM default.
     */
    protected static GradientDrawable.Orientation getGradientOrientation(String type) {
        GradientDrawable.Orientation cadient = GradientDrawable.Orientation.TOP_BOTTOM;

        if ("bl_tr".equals(type))
            cadient = GradientDrawable.Orientation.BL_TR;
        else if ("bottom_top".equals(type))
            cadient = GradientDrawable.Orientation.BOTTOM_TOP;
        else if ("br_tl".equals(type))
            cadient = GradientDrawable.Orientation.BR_TL;
        else if ("left_right".equals(type))
            cadient = GradientDrawable.Orientation.LEFT_RIGHT;
        else if ("right_left".equals(type))
            cadient = GradientDrawable.Orientation.RIGHT_LEFT;
        else if ("tl_br".equals(type))
            cadient = GradientDrawable.Orientation.TL_BR;
        else if ("top_bottom".equals(type))
            cadient = GradientDrawable.Orientation.TOP_BOTTOM;
        else if ("tr_bl".equals(type))
            cadient = GradientDrawable.Orientation.TR_BL;
        return cadient;
    }

    /**
     * Only strings starting with '#' are parsed. Empty values, other strings and formats
     * Color.parseColor rejects all give opaque white.
     */
    protected static int parseColor(String color) {
        int value = Color.WHITE;
        do {
            if (Utility.stringIsEmpty(color))
                break;
            if (color.startsWith("#")) {
                try {
                    value = Color.parseColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } while (false);
        return value;
    }

    /**
     * Accepts exactly two or three comma-separated colors; other counts give null. In the
     * two-color form, an entry without '#' is left as 0 (transparent). The three-color form passes
     * every entry to Color.parseColor, so named colors are also accepted there. After any parse
     * failure, rd is null; later iterations then fail inside the same try, so the result stays
     * null.
     */
    protected static int[] getGradientColor(String color) {
        int[] rd = null;
        do {
            if (Utility.stringIsEmpty(color))
                break;
            if (color.contains(",")) {
                String[] srt = color.split(",");
                if (srt.length == 2) {
                    rd = new int[2];
                    for (int i = 0; i < srt.length; i++) {
                        if (srt[i].startsWith("#")) {
                            try {
                                rd[i] = Color.parseColor(srt[i]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                rd = null;
                            }
                        }
                    }
                } else if (srt.length == 3) {
                    rd = new int[3];
                    for (int i = 0; i < srt.length; i++) {
                        try {
                            rd[i] = Color.parseColor(srt[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rd = null;
                        }
                    }
                }
            }
        } while (false);
        return rd;
    }

    /**
     * Measures lazily and fills both cached fields in one pass, so a call to either getter also
     * caches the other. For example, a 1080x1920 portrait display stores 1920 and 1080. If no
     * window manager is available, the value stays 0 and is retried on the next call. Once set, it
     * is not re-read.
     */
    public static int getWidth() {
        if (mWidth == 0) {
            WindowManager wm = getWindowManager();
            do {
                if (wm == null)
                    break;
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int width = Math.max(metrics.widthPixels, metrics.heightPixels);
                int heigth = Math.min(metrics.widthPixels, metrics.heightPixels);
                mWidth = width;
                mHeight = heigth;
            } while (false);
        }
        return mWidth;
    }

    /**
     * Mirrors getWidth: returns the shorter display side, measured and cached the same way.
     */
    public static int getHeigth() {
        if (mHeight == 0) {
            WindowManager wm = getWindowManager();
            do {
                if (wm == null)
                    break;
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int width = Math.max(metrics.widthPixels, metrics.heightPixels);
                int heigth = Math.min(metrics.widthPixels, metrics.heightPixels);
                mWidth = width;
                mHeight = heigth;
            } while (false);
        }
        return mHeight;
    }

    /**
     * Prefers the window manager of the current context when it is an Activity. Otherwise it asks
     * the fallback context for the window system service, and returns null if neither context is
     * available.
     */
    public static WindowManager getWindowManager() {
        WindowManager wm = null;
        Context c = Utility.getCurrentContext();
        do {
            if (c != null && (c instanceof Activity)) {
                wm = ((Activity) c).getWindowManager();
                // Leaves the block so the fallback context is not consulted once an Activity has
                // supplied the manager.
                break;
            }
            c = Utility.getContext();
            if (c != null) {
                wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            }
        } while (false);
        return wm;
    }
}
