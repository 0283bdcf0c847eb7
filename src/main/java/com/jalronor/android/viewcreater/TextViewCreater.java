/*
 * Builds an Android TextView from an XML layout node by reading android: attributes and applying
 * each one that is present to the view: gravity, line limits, line spacing, ellipsize, text colour
 * or colour selector, text size and text. initView first returns early if the context or the node
 * is missing. It then configures the TextView and only afterwards hands over to the base class's
 * initView, so mView already holds the configured TextView when that runs. getView returns that
 * same mView.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belnovio.android.util.Utility;

import java.util.Map;

import org.w3c.dom.Node;

public class TextViewCreater extends ViewCreater {
   
    private static final String TAG = "TextViewCreater";
    
    public TextViewCreater(Context context, ViewCreaterContext viewCreaterContext, ViewCreater parentViewCreater) {
        super(context, viewCreaterContext, parentViewCreater);
    }

    @Override
    protected void initView(Node itemLayout) {
        if (mContext == null || itemLayout == null)
            return;
        initTextView(itemLayout);
        super.initView(itemLayout);
    }

    private void initTextView(Node itemLayout){
        // An mView set before this call is reused and configured rather than replaced; it must be
        // a TextView, or the casts below throw ClassCastException.
        if (mView == null) {
            mView = new TextView(mContext);
        }
        String contentGravity = Utility.getAttribute(itemLayout,"android:gravity");
        if (mView != null && !Utility.stringIsEmpty(contentGravity)) {
            ((TextView)mView).setGravity(ViewCreaterHelper.getGravity(contentGravity));
        }
        
        String lines = Utility.getAttribute(itemLayout,"android:lines");
        // Integer.parseInt throws NumberFormatException on a value that is not a plain integer,
        // such as "2dp".
        if (mView != null && !Utility.stringIsEmpty(lines)) {
            ((TextView)mView).setLines(Integer.parseInt(lines));
        }
        
        String singleLine = Utility.getAttribute(itemLayout,"android:singleLine");
        if (mView != null && !Utility.stringIsEmpty(singleLine)) {
            ((TextView)mView).setSingleLine(Boolean.parseBoolean(singleLine));
        }
        
        String maxLines = Utility.getAttribute(itemLayout, "android:maxLines");
        if (mView != null && !Utility.stringIsEmpty(maxLines)) {
            ((TextView)mView).setMaxLines(Utility.parseInt(maxLines));
        }
        
        String lineSpacingExtra = Utility.getAttribute(itemLayout, "android:lineSpacingExtra");
        String mul = Utility.getAttribute(itemLayout, "android:lineSpacingMultiplier");
        // Line spacing is always applied, even when neither attribute is present. The defaults
        // give setLineSpacing(0, 1), which is normal spacing, and a multiplier of "1.5" alone
        // gives setLineSpacing(0, 1.5).
        float spacingMulti = 1f;
        if (!Utility.stringIsEmpty(mul)) {
            spacingMulti = Utility.parseFloat(mul);
        }
        float add = 0;
        if (!Utility.stringIsEmpty(lineSpacingExtra)) {
            add = ViewCreaterHelper.getSize(lineSpacingExtra);
        }
        if (mView != null) {
            ((TextView)mView).setLineSpacing(add, spacingMulti);
        }
        
        String ellipsize = Utility.getAttribute(itemLayout,"android:ellipsize");
        if (mView != null && !Utility.stringIsEmpty(ellipsize)) {
            ((TextView)mView).setEllipsize(ViewCreaterHelper.getEllipsize(ellipsize));
            // The repeat limit is read only when ellipsize is exactly "marquee"; with any other
            // mode, marqueeRepeatLimit is ignored.
            if ("marquee".equals(ellipsize)) {
                String repeat = Utility.getAttribute(itemLayout, "android:marqueeRepeatLimit");
                if (!Utility.stringIsEmpty(repeat)) {
                    ((TextView)mView).setMarqueeRepeatLimit(ViewCreaterHelper.getMarqueeRepeatLimit(repeat));
                }
            }
        }
        
        String textColor = Utility.getAttribute(itemLayout,"android:textColor");
        if (mView != null && !Utility.stringIsEmpty(textColor)) {
            // A value starting with '#' is one fixed colour. Anything else goes to the selector
            // parser, which returns state colours keyed normalColor, pressedColor, selectedColor
            // and enabledColor.
            if (textColor.startsWith("#")) {
                ((TextView)mView).setTextColor(ViewCreaterHelper.parseColor(textColor));
            } else {//selector
                Map<String, String> temp = ViewCreaterHelper.parseColorStateList(textColor);
                if (temp != null && temp.size() > 0) {
                    String normalColor = temp.get("normalColor");
                    String pressedColor = temp.get("pressedColor");
                    String selectedColor = temp.get("selectedColor");
                    String enabledColor = temp.get("enabledColor");
                    // Nothing is applied unless the selector supplies a normalColor starting with
                    // '#'. A selector that holds only that colour is applied as a plain colour.
                    if (!Utility.stringIsEmpty(normalColor) && normalColor.startsWith("#")){
                    	if(temp.size()==1){
                    		((TextView)mView).setTextColor(ViewCreaterHelper.parseColor(normalColor));
                    	}
                    	else{
                    		// Pressed and selected colours missing from the map fall back to
                    		// normalColor before parsing.
                    		if (!Utility.stringIsEmpty(pressedColor) || !Utility.stringIsEmpty(selectedColor) || !Utility.stringIsEmpty(enabledColor)) {
	                            if (pressedColor == null)
	                                pressedColor = normalColor;
	                            if (temp.get("selectedColor") == null)
	                                selectedColor = normalColor;
	                            if (temp.get("enableColor") == null)
	                                enabledColor = normalColor;
	                        }
	                        int normal = Color.parseColor(normalColor);
	                        int pressed = Color.parseColor(pressedColor);
	                        int selected = Color.parseColor(selectedColor);
	                        int enabled = Color.parseColor(enabledColor);
	                        // colors and stateList pair up by index, and ColorStateList uses the
	                        // first state set that the view's current state matches. An enabled,
	                        // selected, unpressed view skips row 0, matches row 1 and shows the
	                        // selected colour. The empty last row catches every remaining state
	                        // with the normal colour.
	                        int[] colors = new int[] {
	                                pressed,  selected,
	                                normal, selected,
	                                enabled, normal
	                                };
	                        int[][] stateList = {
	                                new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
	                                new int[] { android.R.attr.state_enabled,android.R.attr.state_selected },
	                                new int[] { android.R.attr.state_enabled},
	                                new int[] { android.R.attr.state_selected},
	                                new int[] { android.R.attr.state_window_focused },
	                                new int [0]
	                        };
	                        ColorStateList colorStateList = new ColorStateList(stateList, colors);
	                        ((TextView)mView).setTextColor(colorStateList);
                    	}
                    } 
                }
            }
        }
        
        String textSize = Utility.getAttribute(itemLayout,"android:textSize");
        // The size is passed as raw pixels, so the value from ViewCreaterHelper.getSize is used
        // without scaling for density or font size.
        if (mView != null && !Utility.stringIsEmpty(textSize))
            ((TextView)mView).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewCreaterHelper.getSize(textSize));   
        
        String text = Utility.getAttribute(itemLayout,"android:text");
        if (mView != null && !Utility.stringIsEmpty(text)) {
        	 // Where the attribute holds the two characters backslash and n, a real line break is
        	 // put in their place, so a\nb as written in the XML shows as two lines.
        	 if (text.indexOf("\\n") >= 0) {
                 text = text.replace("\\n","\n");
             }
            ((TextView)mView).setText(text);
        }
        
        Utility.LogE("TextViewCreater_textView", ((TextView)mView).toString()+"isOK");
    }
    
    @Override
    public View getView() {
        return (TextView)mView;
    }
    
}
