/*
 * Builds an Android view tree at runtime from an XML layout file, handling a subset of the
 * standard layout tags and attributes. The constructor reads and parses the file, then makes two
 * passes over the element tree. The first pass gives each "@+id/" name an integer id. The second
 * creates each view, configures it, and adds it to its parent with layout params that match the
 * parent's type. Views with an id are kept by name for findViewByName, and destory detaches the
 * root and drops all state. Sizes and drawables are resolved through the UIResourceManager passed
 * in.
 */
package com.belnovio.uiplugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.view.widget.MarqueeTextView;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewCreater {
	/**
	 * The order matters: setIds must finish before setViews, because relative-position rules look
	 * ids up in _ids. Without that pass, a layout_below pointing at a later sibling would resolve
	 * to 0 and the rule would be dropped.
	 */
	public ViewCreater(Context context, String layoutPath, UIResourceManager resources)
	{
		Utility.LogD(LOG_TAG, "ViewCreater");
		_resources = resources;
		String layoutString = Utility.readFile(layoutPath);
		Document doc = Utility.getDocument(layoutString);
		Utility.LogD(LOG_TAG, "ViewCreater childCount=" + doc.getChildNodes().getLength());
		// The document's first child is treated as the root element; a name getView does not
		// recognise yields a null root.
		Node rootNode = doc.getFirstChild();
		setIds(rootNode);
		setViews(context, rootNode, null);
	}
	
	/**
	 * Any exception while detaching from the parent is swallowed so the clearing below still runs;
	 * afterwards getRootView and findViewByName return null.
	 */
	public void destory() {
		if (_rootView != null) {
			try {
				ViewGroup parent = (ViewGroup)(_rootView.getParent());
				if (parent != null) {
					parent.removeView(_rootView);
				}
			} catch(Throwable e) {
				
			}
			
		}
		_ids.clear();
		_views.clear();
		_rootView = null;
		_resources = null;
	}
	private final String layout_width = "android:layout_width";
	private final String layout_height = "android:layout_height";
	private final String paddingTop = "android:paddingTop";
	private final String paddingBottom = "android:paddingBottom";
	private final String paddingLeft = "android:paddingLeft";
	private final String paddingRight = "android:paddingRight";
	private final String layout_marginBottom = "android:layout_marginBottom";
	private final String layout_marginTop = "android:layout_marginTop";
	private final String layout_marginLeft = "android:layout_marginLeft";
	private final String layout_marginRight = "android:layout_marginRight";
	private final String gravity = "android:gravity";
	private final String layout_gravity = "android:layout_gravity";
	private final String layout_centerVertical = "android:layout_centerVertical";
	private final String layout_centerHorizontal = "android:layout_centerHorizontal";
	private final String layout_centerInParent = "android:layout_centerInParent";
	private final String layout_alignParentTop = "android:layout_alignParentTop";
	private final String layout_alignParentLeft = "android:layout_alignParentLeft";
	private final String layout_alignParentRight = "android:layout_alignParentRight";
	private final String layout_alignParentBottom = "android:layout_alignParentBottom";
	private final String orientation = "android:orientation";
	private final String layout_above = "android:layout_above";
	private final String layout_below = "android:layout_below";
	private final String layout_toRightOf = "android:layout_toRightOf";
	private final String layout_toLeftOf = "android:layout_toLeftOf";
	private final String background = "android:background";
	private final String src="android:src";
	private final String id = "android:id";
	private final String text = "android:text";
	private final String textColor = "android:textColor";
	private final String textSize = "android:textSize";
	private final String visibility = "android:visibility";
	private final String lines = "android:lines";
	private final String scaleType = "android:scaleType";
	private final String singleLine = "android:singleLine";
	private final String ellipsize = "android:ellipsize";
	
	private final String LOG_TAG = "ViewCreater";
	
	public View getRootView()
	{
		return _rootView;
	}
	
	/**
	 * Keys are names without the "@+id/" prefix, so "@+id/title" is looked up as "title"; unknown
	 * names give null.
	 */
	public View findViewByName(String idName) {
		if (_views.containsKey(idName)) {
			return _views.get(idName);
		} else {
			return null;
		}
	}
	
	/**
	 * Maps an id name with its prefix stripped to the integer id handed out by setId during the
	 * first pass.
	 */
	private HashMap<String, Integer> _ids = new HashMap<String, Integer>();
	
	/**
	 * Holds only views whose id resolved; when a name is duplicated, the view created later
	 * replaces the earlier one here.
	 */
	private HashMap<String, View> _views = new HashMap<String, View>();
	
	/**
	 * Next id to hand out, incremented per new name: the first name gets 800, the second 801.
	 * Because ids start above 0, a 0 from getId can mean "no id".
	 */
	private int _startId = 800;
	
	private View _rootView = null;
	
	private UIResourceManager _resources = null;
	
	/**
	 * Pre-order walk that creates a view, which getView also attaches to the parent, before
	 * descending into its children. Child nodes without attributes, such as whitespace text or
	 * bare elements, are skipped. Any element with attributed children must therefore produce a
	 * ViewGroup for the cast.
	 */
	private void setViews(Context context, Node node, ViewGroup parent) {
		View view = getView(context, parent, node);
		// Only the top call passes a null parent, so this records the view built from the root
		// node.
		if (parent == null) {
			_rootView = view;
		}
		NodeList list = node.getChildNodes();
		if (list != null && list.getLength()>0) {
			for (int i=0;i<list.getLength(); i++) {
				Node child = list.item(i);
				if (child.hasAttributes()) {
					setViews(context, child, (ViewGroup)view);
				}
			}
		}
	}
	
	/**
	 * Uses the same traversal and skip rule as setViews, so every element that will become a view
	 * has its id assigned first.
	 */
	private void setIds(Node node) {
		setId(node);
		NodeList list = node.getChildNodes();
		if (list != null && list.getLength()>0) {
			for (int i=0;i<list.getLength(); i++) {
				Node child = list.item(i);
				if (child.hasAttributes()) {
					setIds(child);
				}
			}
		}
	}
	/**
	 * The first occurrence of a name wins and later duplicates are only logged. Both views then
	 * get the same integer from getId, e.g. two "@+id/title" nodes both receive 800.
	 */
	private void setId(Node node) {
		String idString = Utility.getAttribute(node, id);
		if (!Utility.stringIsEmpty(idString) && idString.startsWith("@+id/")) {
			idString = idString.substring("@+id/".length());
			if (!_ids.containsKey(idString)) {
				_ids.put(idString, _startId++);
			} else {
				Utility.LogD(LOG_TAG, "duplicated id: " + idString);
			}
		}
	}
	/**
	 * Accepts only the "@+id/" form and returns 0 for empty, differently prefixed or unregistered
	 * names.
	 */
	private int getId(String idString) {
		if (!Utility.stringIsEmpty(idString) && idString.startsWith("@+id/")) {
			idString = idString.substring("@+id/".length());
			if (_ids.containsKey(idString)) {
				return _ids.get(idString);
			}
		}
		return 0;
	}
	
	private int getRuleId(String idString) {
		if (!Utility.stringIsEmpty(idString) && idString.startsWith("@id/")) {
			idString = "@+id/" + idString.substring("@id/".length());
		}
		return getId(idString);
	}
	
	private String getIdName(String idString) {
		if (!Utility.stringIsEmpty(idString) && idString.startsWith("@+id/")) {
			return idString.substring("@+id/".length());
		}
		return "";
	}
	
	/**
	 * Chooses the widget by element name through independent checks. An unrecognised name leaves
	 * ret null, so no padding, id, parent attachment or visibility is applied and nothing is
	 * added.
	 */
	private View getView(Context context, ViewGroup parent, Node node) {
		String name = node.getNodeName();
		View ret = null;
		if (name.equals("FrameLayout")) {
			ret = new FrameLayout(context);
			Utility.LogD(LOG_TAG, "FrameLayout");
		}
		if (name.equals("RelativeLayout")) {
			ret = new RelativeLayout(context);
			Utility.LogD(LOG_TAG, "RelativeLayout");
		}
		if (name.equals("LinearLayout")) {
			ret = new LinearLayout(context);
			Utility.LogD(LOG_TAG, "LinearLayout");
			// getGravity returns -1 when no token is recognised, so the > 0 test keeps the
			// widget's default gravity.
			int gra = getGravity(Utility.getAttribute(node, gravity));
			if (gra > 0) {
				((LinearLayout)ret).setGravity(gra);
			}
			((LinearLayout)ret).setOrientation(getOrientation(Utility.getAttribute(node,orientation)));
		}
		if (name.equals("TextView")) {
			boolean sl = getSingleLine(Utility.getAttribute(node,singleLine));
			// getEllipsize falls back to END, so every TextView gets an ellipsize mode even
			// without the attribute.
			TruncateAt ta = getEllipsize(Utility.getAttribute(node,ellipsize));
			// The marquee subclass is used only when singleLine is "true" and ellipsize is
			// "marquee".
			if (sl && ta == TruncateAt.MARQUEE) {
				ret = new MarqueeTextView(context, null);
			} else {
				ret = new TextView(context);
			}
			if (sl) {
				((TextView)ret).setSingleLine(true);
			}
			((TextView)ret).setEllipsize(ta);
			
			Utility.LogD(LOG_TAG, "TextView");
			int gra = getGravity(Utility.getAttribute(node, gravity));
			if (gra > 0) {
				((TextView)ret).setGravity(gra);
			}
			
			// The size from getDP is applied in raw pixel units, so getSize's result is taken as
			// pixels.
			int dp = getDP(Utility.getAttribute(node,textSize));
			if (dp > 0) {
				((TextView)ret).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp);
			}
			String txt = Utility.getAttribute(node,text);
			if (!Utility.stringIsEmpty(txt)) {
				((TextView)ret).setText(txt);
			}
			String color = Utility.getAttribute(node,textColor);
			// Color.parseColor throws IllegalArgumentException on an unrecognised colour string,
			// which would abort construction.
			if (!Utility.stringIsEmpty(color)) {
				((TextView)ret).setTextColor(Color.parseColor(color));
			}
			// Only a positive parsed line count is applied.
			int n = Utility.parseInt(Utility.getAttribute(node,lines));
			if (n > 0) {
				((TextView)ret).setLines(n);
			}
		}
		if (name.equals("ImageView")) {
			ret = new ImageView(context);
			String s = Utility.getAttribute(node,scaleType);
			if (!Utility.stringIsEmpty(s)) {
				((ImageView)ret).setScaleType(getScaleType(s));
			}
			String image = Utility.getAttribute(node,src);
			// Only "@drawable/" sources are loaded, with ".png" appended: "@drawable/icon" asks
			// the resources for "icon.png".
			if (!Utility.stringIsEmpty(image) && image.startsWith("@drawable/")) {
				image = image.substring("@drawable/".length()) + ".png";
				((ImageView)ret).setImageDrawable(_resources.getBitmapDrawable(image));
			}
			Utility.LogD(LOG_TAG, "ImageView");
		}
		// Buttons read only text size, text and colour; gravity, lines and ellipsize attributes
		// are not applied.
		if (name.equals("Button")) {
			ret = new Button(context);
			Utility.LogD(LOG_TAG, "Button");
			
			int dp = getDP(Utility.getAttribute(node,textSize));
			if (dp > 0) {
				((Button)ret).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp);
			}
			String txt = Utility.getAttribute(node,text);
			if (!Utility.stringIsEmpty(txt)) {
				((Button)ret).setText(txt);
			}
			String color = Utility.getAttribute(node,textColor);
			if (!Utility.stringIsEmpty(color)) {
				((Button)ret).setTextColor(Color.parseColor(color));
			}
		}
		if (ret != null) {
			// A missing padding attribute makes getDP return 0, so unspecified sides get zero
			// padding.
			ret.setPadding(getDP(Utility.getAttribute(node,paddingLeft)),
					getDP(Utility.getAttribute(node,paddingTop)),
					getDP(Utility.getAttribute(node,paddingRight)),
					getDP(Utility.getAttribute(node,paddingBottom)));

			String idString = Utility.getAttribute(node, id);
			int num = getId(idString);
			// Views without a resolvable "@+id/" id keep their default id and are left out of
			// _views.
			if (num > 0) {
				ret.setId(num);
				String idName = getIdName(idString);
				_views.put(getIdName(idString), ret);
				Utility.LogD(LOG_TAG, "idName = " + idName);
			}
			String bg = Utility.getAttribute(node,background);
			// Only "#" colour backgrounds are applied; other background forms are ignored.
			if (!Utility.stringIsEmpty(bg) && bg.startsWith("#")) {
				ret.setBackgroundColor(Color.parseColor(bg));
			}
			// The view is attached to its parent before setViews builds its children, so the tree
			// is assembled top-down.
			if (parent != null) {
				ViewGroup.LayoutParams param = getLayoutParams(parent, node);
				if (param != null) {
					parent.addView(ret, param);
				} else {
					parent.addView(ret);
				}
			}
			// Visibility is set last and defaults to VISIBLE when the attribute is missing or not
			// recognised.
			ret.setVisibility(getVisibility(Utility.getAttribute(node,visibility)));
		}
		return ret;
	}
	
	/**
	 * Builds params matching the parent's class; height also goes through getWidth. FrameLayout
	 * params get no margins, and any other parent type yields null, which makes the caller use
	 * addView without params.
	 */
	private LayoutParams getLayoutParams(ViewGroup parent, Node node) {
		LayoutParams ret = null;
		String widthString = Utility.getAttribute(node,layout_width);
		String heightString = Utility.getAttribute(node,layout_height);
		if (parent instanceof FrameLayout) {
			ret = new FrameLayout.LayoutParams(getWidth(widthString), getWidth(heightString));
			int gra = getGravity(Utility.getAttribute(node, layout_gravity));
			if (gra > 0) {
				((FrameLayout.LayoutParams)ret).gravity = gra;
			}
		} else if (parent instanceof RelativeLayout) {
			// Margins default to 0 through getDP, and each boolean rule is added only for the
			// exact string "true".
			ret = new RelativeLayout.LayoutParams(getWidth(widthString), getWidth(heightString));
			((RelativeLayout.LayoutParams)ret).leftMargin = getDP(Utility.getAttribute(node,layout_marginLeft));
			((RelativeLayout.LayoutParams)ret).topMargin = getDP(Utility.getAttribute(node,layout_marginTop));
			((RelativeLayout.LayoutParams)ret).rightMargin = getDP(Utility.getAttribute(node,layout_marginRight));
			((RelativeLayout.LayoutParams)ret).bottomMargin = getDP(Utility.getAttribute(node,layout_marginBottom));
			if ("true".equals(Utility.getAttribute(node,layout_centerVertical))) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			if ("true".equals(Utility.getAttribute(node,layout_centerHorizontal))) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			if ("true".equals(Utility.getAttribute(node,layout_centerInParent))) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			if ("true".equals(Utility.getAttribute(node,layout_alignParentTop))) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			if ("true".equals(Utility.getAttribute(node,layout_alignParentLeft))) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			if ("true".equals(Utility.getAttribute(node,layout_alignParentRight))) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			if ("true".equals(Utility.getAttribute(node,layout_alignParentBottom))) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			// A sibling reference that does not resolve gives 0, so that rule is silently skipped.
			int alignLeft = getRuleId(Utility.getAttribute(node, layout_toLeftOf));
			if (alignLeft > 0) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.LEFT_OF, alignLeft);
			}
			int alignRight = getRuleId(Utility.getAttribute(node, layout_toRightOf));
			if (alignRight > 0) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.RIGHT_OF, alignRight);
			}
			int alignAbove = getRuleId(Utility.getAttribute(node, layout_above));
			if (alignAbove > 0) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.ABOVE, alignAbove);
			}
			int alignBelow = getRuleId(Utility.getAttribute(node, layout_below));
			if (alignBelow > 0) {
				((RelativeLayout.LayoutParams)ret).addRule(RelativeLayout.BELOW, alignBelow);
			}
		} else if (parent instanceof LinearLayout) {
			ret = new LinearLayout.LayoutParams(getWidth(widthString), getWidth(heightString));
			((LinearLayout.LayoutParams)ret).leftMargin = getDP(Utility.getAttribute(node,layout_marginLeft));
			((LinearLayout.LayoutParams)ret).topMargin = getDP(Utility.getAttribute(node,layout_marginTop));
			((LinearLayout.LayoutParams)ret).rightMargin = getDP(Utility.getAttribute(node,layout_marginRight));
			((LinearLayout.LayoutParams)ret).bottomMargin = getDP(Utility.getAttribute(node,layout_marginBottom));
			int gra = getGravity(Utility.getAttribute(node, layout_gravity));
			if (gra > 0) {
				((LinearLayout.LayoutParams)ret).gravity = gra;
			}
		}
		return ret;
	}
	
	/**
	 * Anything that is neither "wrap_content" nor ends in "dp" becomes MATCH_PARENT, e.g.
	 * "fill_parent", "match_parent" or "100px"; "48dp" goes through getDP.
	 */
	private int getWidth(String widthString) {
		int width = LayoutParams.MATCH_PARENT;
		if (widthString.equalsIgnoreCase("wrap_content")) {
			width = LayoutParams.WRAP_CONTENT;
		} else if(widthString.endsWith("dp")) {
			width = getDP(widthString);
		}
		return width;
	}
	/**
	 * The last two characters are cut without checking the suffix, so "16dp" and "12sp" both parse
	 * their numbers ("16" and "12"). An empty value returns 0 without consulting the resources.
	 */
	private int getDP(String dp) {
		int ret = 0;
		if (!Utility.stringIsEmpty(dp)) {
			int n = Utility.parseInt(dp.substring(0, dp.length() - 2));
			ret = _resources.getSize(n); 
		}
		return ret;
	}
	
	/**
	 * Any value other than "vertical", including a missing one, gives HORIZONTAL.
	 */
	private int getOrientation(String orient) {
		int ret = LinearLayout.HORIZONTAL;
		if ("vertical".equals(orient)) {
			ret = LinearLayout.VERTICAL;
		}
		return ret;
	}
	/**
	 * Splits on "|" and ORs the recognised tokens, e.g. "center_vertical | left" becomes
	 * CENTER_VERTICAL|LEFT. Unknown tokens are skipped, and the result stays -1 if none is
	 * recognised.
	 */
	private int getGravity(String grav) {
		int ret = -1;
		if (!Utility.stringIsEmpty(grav)) {
			String[] args = grav.split("\\|");
			for (String arg : args) {
				int g = parseGravity(arg.trim());
				if (g >= 0) {
					if (ret < 0) {
						ret = g;
					} else {
						ret |= g;
					}
				}
			}
		}
		return ret;
	}
	private int getVisibility(String v) {
		int ret = View.VISIBLE;
		if ("gone".equals(v)) {
			ret = View.GONE;
		} else if ("invisible".equals(v)){
			ret = View.INVISIBLE;
		}
		return ret;
	}
	/**
	 * Unlisted values fall back to FIT_XY.
	 */
	private ScaleType getScaleType(String s) {
		ScaleType ret = ScaleType.FIT_XY;
		if (Utility.stringIsEmpty(s)) {
			return ret;
		}
		if ("matrix".equals(s)) {
			ret = ScaleType.MATRIX;
		} else if ("fitStart".equals(s)) {
			ret = ScaleType.FIT_START;
		} else if ("fitCenter".equals(s)) {
			ret = ScaleType.FIT_CENTER;
		} else if ("fitEnd".equals(s)) {
			ret = ScaleType.FIT_END;
		} else if ("center".equals(s)) {
			ret = ScaleType.CENTER;
		} else if ("centerCrop".equals(s)) {
			ret = ScaleType.CENTER_CROP;
		} else if ("centerInside".equals(s)) {
			ret = ScaleType.CENTER_INSIDE;
		} 
		return ret;
	}
	
	/**
	 * Only the exact string "true" enables single-line mode.
	 */
	private boolean getSingleLine(String s) {
		return "true".equals(s);
	}
	
	/**
	 * Null, "none" and unknown values all fall back to END.
	 */
	private TruncateAt getEllipsize(String s) {
		TruncateAt ret = TruncateAt.END;
		if ("marquee".equals(s)) {
			ret = TruncateAt.MARQUEE;
		} else if ("end".equals(s)) {
			ret = TruncateAt.END;
		} else if ("start".equals(s)) {
			ret = TruncateAt.START;
		} else if ("middle".equals(s)) {
			ret = TruncateAt.MIDDLE;
		} 
		return ret;
	}
	
	/**
	 * Returns -1 for unknown names, which getGravity uses to skip that token.
	 */
	private int parseGravity(String grav) {
		int ret= -1;
		if("center".equals(grav)) {
			ret= Gravity.CENTER;
		} else if("center_vertical".equals(grav)) {
			ret= Gravity.CENTER_VERTICAL;
		} else if("center_horizontal".equals(grav)) {
			ret= Gravity.CENTER_HORIZONTAL;
		} else if("left".equals(grav)) {
			ret= Gravity.LEFT;
		} else if("right".equals(grav)) {
			ret= Gravity.RIGHT;
		} else if("top".equals(grav)) {
			ret= Gravity.TOP;
		} else if("bottom".equals(grav)) {
			ret= Gravity.BOTTOM;
		} else if("fill_vertical".equals(grav)) {
			ret= Gravity.FILL_VERTICAL;
		} else if("fill_horizontal".equals(grav)) {
			ret= Gravity.FILL_HORIZONTAL;
		} else if("fill".equals(grav)) {
			ret= Gravity.FILL;
		} else if("clip_vertical".equals(grav)) {
			ret= Gravity.CLIP_VERTICAL;
		} else if("clip_horizontal".equals(grav)) {
			ret= Gravity.CLIP_HORIZONTAL;
			//Api 14 will support start and end
		} else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if("start".equals(grav)) {
				ret = Gravity.START;
			} else if("end".equals(grav)) {
				ret = Gravity.END;
			}
		}
		return  ret;
	}
	
	
}
