/*
 * Builds an Android view tree from XML DOM nodes: each ViewCreater owns one View and fills it from
 * its node's attributes, and `init` runs three steps in a fixed order: view setup, child creation,
 * then event wiring. Child nodes that pass the filter become child creaters through
 * ViewCreaterHelper, and their views are added to this view when it is a ViewGroup, so `mChildren`
 * mirrors the view hierarchy. Lifecycle calls, back presses, scroll state and focus listeners
 * travel down that children list; the context's player creater is skipped during the walk and
 * called by the root. Backgrounds come from a color, a gradient/shape description, a state-list of
 * local drawables, or a bitmap loaded by MRImageLoader and kept in the context's LRU cache. Focus
 * changes on tiles post a scale animation to the view.
 */
package com.jalronor.android.viewcreater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.ResponseChecker;
import com.belnovio.android.util.Utility;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.view.widget.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 根据xml xpath创建视图的基类
 *
 */
public class ViewCreater implements ScrollStateListener {
	public static final String TAG = "viewCreater";
	
	/**
	 * Null until initView runs; a subclass may assign a specialised view before calling initView,
	 * because initView only creates a plain View when this is still null.
	 */
	protected View mView = null;

	/**
	 * Created lazily by initBackground and reused if initBackground runs again, so later settings
	 * are applied on top of earlier ones.
	 */
	private GradientDrawable mGradientDrawable = null;
	/**
	 * Null only for the root creater; initView and the activity lifecycle methods use this null
	 * test to decide whether this node is the root.
	 */
	protected ViewCreater mParentCreater = null;
	/**
	 * Holds children in the order their views were added to mView.
	 */
	protected List<ViewCreater> mChildren = new ArrayList<ViewCreater>();
	protected Context mContext = null;
	private FocusEventListener mFocusEventListener = null;
	/**
	 * Shared by every creater in one tree; destroy sets it to null, after which the methods that
	 * check it do nothing.
	 */
	protected ViewCreaterContext mViewCreaterContext = null;

	/**
	 * String id from the moli:id attribute, separate from the numeric Android view id set from
	 * android:id.
	 */
	protected String mId = null;
	/**
	 * Only stores references; the view and children are built later by init.
	 */
	public ViewCreater(Context domCreater, ViewCreaterContext viewCreaterContext, ViewCreater parentCreater){
		mContext = domCreater;
		mParentCreater = parentCreater;
		mViewCreaterContext = viewCreaterContext;
	}
	
	public Context getContext(){
		return mContext;
	}

	public ViewCreaterContext getViewCreaterContext() {
		return mViewCreaterContext;
	}
	
	public View getView() {
		return mView;
	}
	
	public String getId() {
		return mId;
	}
	
	public List<ViewCreater> getChildren() {
		return mChildren;
	}

	public ViewCreater getParent() {
		return mParentCreater;
	}
	
	/**
	 * Follows parent links until it reaches the creater whose parent is null, so a detached
	 * creater is its own root.
	 */
	public ViewCreater getRootViewCreater(){
		ViewCreater rv = this;
		while (rv.getParent() != null){
			rv = rv.getParent();
		}
		return rv;
	}
	
	/**
	 * Depth-first search. It returns this creater when its own view id matches; otherwise it
	 * returns the first match among the children in list order. It returns null when mView has not
	 * been built, and that also cuts off the search below this node.
	 */
	public ViewCreater findViewCreaterById(int id) {
		if (mView == null)
			return null;
		ViewCreater rv = this;
		if (mView.getId() != id) {
			rv = null;
			for (ViewCreater child : mChildren) {
				rv = child.findViewCreaterById(id);
				if (rv != null)
					break;
			}
		}
		return rv;
	}
	
	/**
	 * A resolved id of 0 means the name is unknown, and then the result is null. View.findViewById
	 * checks mView itself and all its descendant views, not only direct children.
	 */
	public View findViewByIdName(String idName) {
		View rv = null;
		if (mView != null) {
			int id = ViewCreaterHelper.getIdByIdName(idName);
			if (id != 0)
				rv = mView.findViewById(id);
		}
		return rv;
	}
	
	protected void setParentCreater(ViewCreater parentCreater) {
		mParentCreater = parentCreater;
	}
	
	/**
	 * Keeps the creater list and the view hierarchy in step. Precondition: mView must be a
	 * ViewGroup, or the cast throws ClassCastException. A creater that is not in the list is
	 * ignored.
	 */
	public void removeChild(ViewCreater childCreater) {
		if (mChildren.contains(childCreater)) {
			mChildren.remove(childCreater);
			childCreater.setParentCreater(null);
			((ViewGroup)mView).removeView(childCreater.getView());
		}
	}
	
	/**
	 * A creater that is already in the list is ignored, so its view is not added twice. The same
	 * ViewGroup precondition on mView applies as in removeChild.
	 */
	public void addChild(ViewCreater childCreater, ViewGroup.LayoutParams layoutParams) {
		if (!mChildren.contains(childCreater)) {
			mChildren.add(childCreater);
			childCreater.setParentCreater(this);
			((ViewGroup)mView).addView(childCreater.getView(), layoutParams);
		}
	}
	
	/**
	 * Does nothing for a root creater.
	 */
	public void removeFromParent() {
		ViewCreater parent = getParent();
		if (parent != null)
			parent.removeChild(this);
	}
	
	/**
	 * Stores the listener on the first focusable creater along each branch and does not pass it
	 * further down below that creater. Requires mView to be built.
	 */
	public void setFocusEventListener(FocusEventListener listener) {
		if (mView.isFocusable())
			mFocusEventListener = listener;
		else {
			for (ViewCreater child : mChildren)
				child.setFocusEventListener(listener);
		}
	}
	
	/**
	 * The base class only forwards the event to each child, depth first.
	 */
	@Override
	public void onScrollStateChanged(int state, int refreshState, int firstVisibleItem, int itemCount, int visibleItemCount) {
		
		for (ViewCreater child : mChildren)
			child.onScrollStateChanged(state, refreshState, firstVisibleItem, itemCount, visibleItemCount);
		
	}
	
	/**
	 * The first child that returns true stops the walk. A creater with no children returns false.
	 */
	public boolean onBackPressed() {
		for (ViewCreater child : mChildren) {
			if (child.onBackPressed())
				return true;
		}
		return false;
	}
	
	/**
	 * The player creater is skipped wherever it sits in the tree, and the root (null parent) then
	 * calls it once at the end. The player therefore resumes after every other node. If the player
	 * is the root itself, the recursion handles it. onActivityStart and onActivityPause follow the
	 * same pattern.
	 */
	public void onActivityResume(Activity activity) {
		ViewCreater playerView = mViewCreaterContext == null ? null : mViewCreaterContext.getPlayerCreaterView();
		for (ViewCreater child : mChildren) {
			if (child != playerView)
				child.onActivityResume(activity);
		}
		if (mParentCreater == null && playerView != null && playerView != this) {
			playerView.onActivityResume(activity);
		}
	}
	
	public void onActivityStart(Activity activity) {
		ViewCreater playerView = mViewCreaterContext == null ? null : mViewCreaterContext.getPlayerCreaterView();
		for (ViewCreater child : mChildren) {
			if (child != playerView)
				child.onActivityStart(activity);
		}
		if (mParentCreater == null && playerView != null && playerView != this) {
			playerView.onActivityStart(activity);
		}
	}
	
	public void onActivityPause(Activity activity) {
		ViewCreater playerView = mViewCreaterContext == null ? null : mViewCreaterContext.getPlayerCreaterView();
		for (ViewCreater child : mChildren) {
			if (child != playerView)
				child.onActivityPause(activity);
		}
		if (mParentCreater == null && playerView != null && playerView != this) {
			playerView.onActivityPause(activity);
		}
	}
	
	
	/**
	 * 外部调用
	 */
	public void init(Node dom) {
		// The order matters. initView creates mView and applies ids, initChilds needs mView to
		// build the subtree, and initEventListener runs the onLoad script only after the whole
		// subtree exists.
		if (dom == null || mContext == null)
			return;
		initView(dom);
		initChilds(dom);
		initEventListener(dom);
	}
	
	/**
	 * Pre-order list: this creater comes before its descendants, and children appear in list
	 * order.
	 */
	public List<ViewCreater> getFocusableViewCreaters() {
		List<ViewCreater> rv = new ArrayList<ViewCreater>();
		if (isFocusable())
			rv.add(this);
		for (ViewCreater child : mChildren)
			rv.addAll(child.getFocusableViewCreaters());
		return rv;
	}

	public boolean isFocusable() {
		return mView == null ? false : mView.isFocusable();
	}
	
	/**
	 * Key events go only to the player creater, and only while it reports full screen. Otherwise
	 * this returns false so the caller handles the event normally.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		ViewCreater playerCreater = mViewCreaterContext == null ? null : mViewCreaterContext.getPlayerCreaterView();
		return playerCreater == null || !playerCreater.isFullScreen() ? false : playerCreater.handleKeyEvent(event);
	}
	
	/**
	 * The base class handles no keys; a subclass that acts as the player overrides this and
	 * isFullScreen.
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		return false;
	}
	
	public boolean isFullScreen() {
		return false;
	}
	
	/**
	 * Children are destroyed first. The bitmaps registered for this creater by loadNetImage are
	 * then released through BitmapRecycler. mView and the parent/child links are left as they are.
	 */
	public void destroy() {
		for (ViewCreater child : mChildren)
			child.destroy();
		BitmapRecycler.remove(this);
		mViewCreaterContext = null;
		mContext = null;
	}

	public void setVisibility(int visibility) {
		if (mView != null)
			mView.setVisibility(visibility);
	}

	/**
	 * 内部调用
	 */
	
	protected void initView(Node dom) {
		if (mView == null) {
			mView = new View(mContext);
		}
		mId = Utility.getAttribute(dom, "moli:id");
        // The numeric id resolved from android:id is what findViewCreaterById compares against and
        // what other nodes' nextFocus attributes refer to.
        mView.setId(ViewCreaterHelper.getIdByIdName(Utility.getAttribute(dom, "android:id"), true));
        mView.setVisibility(ViewCreaterHelper.getVisibility(Utility.getAttribute(dom, "android:visibility")));
        mView.setPadding(
                ViewCreaterHelper.getSize(Utility.getAttribute(dom, "android:paddingLeft")),
                ViewCreaterHelper.getSize(Utility.getAttribute(dom, "android:paddingTop")),
                ViewCreaterHelper.getSize(Utility.getAttribute(dom, "android:paddingRight")),
                ViewCreaterHelper.getSize(Utility.getAttribute(dom, "android:paddingBottom")));
        // Only applied when the attribute is present, so otherwise the view keeps the default
        // focusability of its class.
        String tmpValue = Utility.getAttribute(dom, "android:focusable");
        if (!Utility.stringIsEmpty(tmpValue))
        	mView.setFocusable(Utility.parseBoolean(tmpValue, false));
        // A true moli:focused value hands this view to the context as the first view to focus;
        // false or an empty value does nothing.
        String focused = Utility.getAttribute(dom, "moli:focused");
        if (!Utility.stringIsEmpty(focused)) {
	        if (Utility.parseBoolean(focused, false) && mViewCreaterContext != null)
	        	mViewCreaterContext.setFirstFocusView(mView);
        }
        setNextFocusId(dom, "android:nextFocusLeft");
        setNextFocusId(dom, "android:nextFocusUp");
        setNextFocusId(dom, "android:nextFocusRight");
        setNextFocusId(dom, "android:nextFocusDown");
        tmpValue = Utility.getAttribute(dom, "android:focusableInTouchMode");
        if (!Utility.stringIsEmpty(tmpValue))
        	mView.setFocusableInTouchMode(Utility.parseBoolean(tmpValue, false));
        // Only the root sets its own layout params, building them with its node as both parent and
        // child. Child views get their params from the parent's initChilds instead.
        if (mParentCreater == null) {
        	LayoutParamsCreater paramsCreater = ViewCreaterHelper.createLayoutParams(mContext, dom, dom, mParentCreater);
        	mView.setLayoutParams(paramsCreater.getLayoutParams());
        }
        initBackground(dom);
        Utility.LogE("viewCreaterNode_Name", dom.getNodeName());
	}
	/**
	 * Maps the attribute name to the matching View setter. It skips the attribute when the value
	 * is empty or the resolved id is not positive.
	 */
	private void setNextFocusId(Node dom, String attributeName) {
		String focusViewIdName = Utility.getAttribute(dom, attributeName);
		int focusViewId = ViewCreaterHelper.getIdByIdName(focusViewIdName, true);
    	if (Utility.stringIsEmpty(focusViewIdName) || focusViewId <= 0)
    		return;
    	if ("android:nextFocusLeft".equals(attributeName))
    		mView.setNextFocusLeftId(focusViewId);
    	else if ("android:nextFocusUp".equals(attributeName))
    		mView.setNextFocusUpId(focusViewId);
    	else if ("android:nextFocusRight".equals(attributeName))
    		mView.setNextFocusRightId(focusViewId);
    	else if ("android:nextFocusDown".equals(attributeName))
    		mView.setNextFocusDownId(focusViewId);
	}
	/**
	 * Only ViewGroup views get children. A child whose creater or view is null is dropped. The
	 * child's view is added before the creater is recorded, so mChildren only holds creaters whose
	 * views are attached.
	 */
	protected void initChilds(Node dom) {
		if (mView == null)
			return;
	
		if (mView instanceof ViewGroup) {
			List<Node> nodeList = getValidChildNodes(dom);
			if (nodeList != null && nodeList.size() > 0) {
				for (Node childDom : nodeList) {
					ViewCreater childCreater = ViewCreaterHelper.create(mContext, mViewCreaterContext, childDom, this);
					if (childCreater != null && childCreater.getView() != null) {
						// Layout params are built from both the parent node and the child node.
						LayoutParamsCreater paramsCreater = ViewCreaterHelper.createLayoutParams(mContext, dom, childDom, this);
						((ViewGroup)mView).addView(childCreater.getView(), paramsCreater.getLayoutParams());
						mChildren.add(childCreater);
					}
				}
			}
			// Tile numbering overlays are added only in debug builds, after the real children, so
			// they draw on top.
			if(Utility.DEBUG) addNumberText(dom);
		}
	}
	
	
	/**
	 * 为每个Tile添加位置编号
	 */
	@SuppressWarnings("deprecation")
	private void addNumberText(Node dom) {
		// Labels tile views with their moli:id text. It only runs for nodes whose moli:viewType
		// equals "Tile" (any case) and that have a non-empty mId.
		if (dom == null || mContext == null) {
			return;
		}
		String viewType = Utility.getAttribute(dom, "moli:viewType");
		if (Utility.stringIsEmpty(mId) || Utility.stringIsEmpty(viewType) || !viewType.equalsIgnoreCase("Tile")) {
			return;
		}
		TextView numberText = new TextView(mContext);
		numberText.setTextColor(Color.WHITE);
		numberText.setText(mId);
		// The text size is given in raw pixels, so the value from getSize("42px") is used as a
		// pixel size.
		numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewCreaterHelper.getSize("42px"));
		numberText.setBackgroundColor(Color.parseColor("#331685e3"));
		((ViewGroup)mView).addView(numberText);
	}


	/**
	 * Returns null only for a null parent; otherwise it returns a list, which may be empty. A node
	 * is kept when its tag is in the fixed set and ResponseChecker accepts its moli:cd value.
	 * Accepted nodes can name another node's moli:id in moli:replace, and the named node is then
	 * dropped wherever it appears. Example: node A with moli:id="x" and node B with
	 * moli:replace="x" both pass, so only B is returned.
	 */
	protected List<Node> getValidChildNodes(Node parent) {
		List<Node> rv = null;
		if (parent == null)
			return rv;
		NodeList children = parent.getChildNodes();
		List<Node> validNodes = new ArrayList<Node>();
		List<String> replacedIds = new ArrayList<String>();
		if (children != null && children.getLength() > 0) {
			// Every child node of the parent, including the last one, is examined.
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				String nodeName = node.getNodeName();
				// The first seven tag names must match case exactly, while RecyclerView and
				// PlayerView match in any case. Text and comment nodes never match.
				if ("FrameLayout".equals(nodeName) || "RelativeLayout".equals(nodeName) || "LinearLayout".equals(nodeName) ||
						"TextView".equals(nodeName) || "ImageView".equals(nodeName) || "Button".equals(nodeName) || "ScrollView".equals(nodeName) || "RecyclerView".equalsIgnoreCase(nodeName) || "PlayerView".equalsIgnoreCase(nodeName)) {
					
					String cd = Utility.getAttribute(node, "moli:cd");
					
					if (ResponseChecker.check(cd)) {
						validNodes.add(node);
						String replaceId = Utility.getAttribute(node, "moli:replace");
						if (!Utility.stringIsEmpty(replaceId) && !replacedIds.contains(replaceId))
							replacedIds.add(replaceId);
					}
				}
			}
		}
		// The second pass runs after every replace id has been collected, so a replacing node
		// removes its target whether the target comes before or after it.
		if (replacedIds.size() > 0 && validNodes.size() > 0) {
			List<Node> willRemove = new ArrayList<Node>();
			for (Node node : validNodes) {
				String id = Utility.getAttribute(node, "moli:id");
				if (!Utility.stringIsEmpty(id) && replacedIds.contains(id))
					willRemove.add(node);
			}
			if (willRemove.size() > 0)
				validNodes.removeAll(willRemove);
		}
		return validNodes;
	}

	//背景初始化
	private void initBackground(Node dom) {
		if (dom == null || mView == null)
			return;
		// Three sources are applied in turn: a "#" color, a parsed background description, and
		// then moli:bgImage. When bgImage is set it replaces what the first two set.
		String background = Utility.getAttribute(dom, "moli:background");
		if(!Utility.stringIsEmpty(background) && background.startsWith("#")){
			try {
				// An unparsable color throws IllegalArgumentException, which is caught here, so
				// the view keeps its previous background.
				int bgColor = Color.parseColor(background);
				if (mView != null)
					mView.setBackgroundColor(bgColor);
			} catch (Exception e) {
				
			}
		} else if (!Utility.stringIsEmpty(background)) {
			Map<String, String> backgroundMap = ViewCreaterHelper.parseMoliBackground(background);
			if (backgroundMap != null && backgroundMap.keySet().size() > 0) {
	    		String shapeType = backgroundMap.get("shapeType");
				String gradientOrientation = backgroundMap.get("gradientOrientation");
			    String startColor = backgroundMap.get("startColor");
			    String centerColor = backgroundMap.get("centerColor");
			    String endColor = backgroundMap.get("endColor");
			    
			    String gradientUseLevel = backgroundMap.get("gradientUseLevel");
			    String gradientType = backgroundMap.get("gradientType");
			    String gradientCenterX = backgroundMap.get("gradientCenterX");
			    String gradientCenterY = backgroundMap.get("gradientCenterY");
			    String gradientRadius = backgroundMap.get("gradientRadius");
			    
			    //全版本通用属性
			    String solidColor = backgroundMap.get("solidColor");
			    String strokeWidth = backgroundMap.get("strokeWidth");
			    String strokeColor = backgroundMap.get("strokeColor");
			    String cornerRadius = "";
			    
			    String normalDrawable = backgroundMap.get("normalDrawable");
			    String pressedDrawable = backgroundMap.get("pressedDrawable");
			    String selectedDrawable = backgroundMap.get("selectedDrawable");
			    String enableDrawable = backgroundMap.get("enableDrawable");
			    String focusedDrawable = backgroundMap.get("focusedDrawable");
			    
			    // If any shape or gradient key is present, the GradientDrawable branch is taken.
			    // The normalDrawable state-list branch is used only when all of them are absent.
			    if(!Utility.stringIsEmpty(startColor) || !Utility.stringIsEmpty(centerColor) || !Utility.stringIsEmpty(endColor) 
			    		|| !Utility.stringIsEmpty(gradientOrientation) || !Utility.stringIsEmpty(shapeType) || !Utility.stringIsEmpty(cornerRadius)
			    		|| !Utility.stringIsEmpty(solidColor) || !Utility.stringIsEmpty(strokeColor) || !Utility.stringIsEmpty(strokeWidth)
			    		|| !Utility.stringIsEmpty(gradientType) || !Utility.stringIsEmpty(gradientRadius) || !Utility.stringIsEmpty(gradientUseLevel)
			    		|| !Utility.stringIsEmpty(gradientCenterX) || !Utility.stringIsEmpty(gradientCenterY)) {
			    	if (mGradientDrawable == null)
			    		mGradientDrawable = new GradientDrawable();
			    	List<Integer> colors = new ArrayList<Integer>();
			    	if (!Utility.stringIsEmpty(startColor) && startColor.startsWith("#")) {
			    		try {
			    			colors.add(Color.parseColor(startColor));
			    		} catch (Exception e) {
			    			
			    		}
			    	}
			    	if (!Utility.stringIsEmpty(centerColor) && centerColor.startsWith("#")) {
			    		try {
			    			colors.add(Color.parseColor(centerColor));
			    		} catch (Exception e) {
			    			
			    		}
			    	}
			    	if (!Utility.stringIsEmpty(endColor) && endColor.startsWith("#")) {
			    		try {
			    			colors.add(Color.parseColor(endColor));
			    		} catch (Exception e) {
			    			
			    		}
			    	}
			    	// Collects up to three colors in the order start, center, end, skipping any
			    	// that fail to parse. Example: start "#FF0000" with an unparsable end gives
			    	// one color.
			    	int size = colors.size();
			    	if (size > 0 ) {
			    		int[] cs = new int[size];
			    		for (int i = 0; i < size; i++)
			    			cs[i] = colors.get(i);
			    		// Below API 16 only the first color is used, as a solid fill.
			    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    			mGradientDrawable.setColors(cs);
			    			mGradientDrawable.setOrientation(ViewCreaterHelper.getGradientOrientation(gradientOrientation));
			    		} else
			    			mGradientDrawable.setColor(cs[0]);
			    	}
			    	// A shape type that resolves to -1 is treated as unknown, and the drawable's
			    	// shape is left unchanged.
			    	if (!Utility.stringIsEmpty(shapeType)) {
			    		int type = ViewCreaterHelper.getshapeType(shapeType);
			    		if (type != -1)	
			    			mGradientDrawable.setShape(type);
			    	}
			    	if (!Utility.stringIsEmpty(cornerRadius)) {
			    		float[] corners = ViewCreaterHelper.getCornerRadius(cornerRadius);
			    		// One value sets the same radius on all corners. Eight values are the x/y
			    		// radius pairs GradientDrawable expects for the four corners. Any other
			    		// length is ignored.
			    		if (corners.length == 1)
			    			mGradientDrawable.setCornerRadius(corners[0]);
			    		else if (corners.length == 8)
			    			mGradientDrawable.setCornerRadii(corners);
			    	}
			    	// Applied after the gradient colors; GradientDrawable.setColor replaces
			    	// gradient colors, so when both are given the solid color wins.
			    	if (!Utility.stringIsEmpty(solidColor)) {
			    		try {
			    			mGradientDrawable.setColor(Color.parseColor(solidColor));
			    		} catch (Exception e) {
			    			
			    		}
			    	}
			    	
			    	// A stroke needs both a width and a color; an unparsable color skips the
			    	// stroke.
			    	if (!Utility.stringIsEmpty(strokeColor) && !Utility.stringIsEmpty(strokeWidth)) {
			    		try {
			    			mGradientDrawable.setStroke(ViewCreaterHelper.getSize(strokeWidth), Color.parseColor(strokeColor));
			    		} catch (Exception e) {
			    			
			    		}
			    	}
			    	
			    	if (!Utility.stringIsEmpty(gradientType)) {
			    		int type = ViewCreaterHelper.getGradientType(gradientType);
			    		if (type != -1) {
			    			// Radius and center apply only to radial gradients, and the center is
			    			// set only when both X and Y are given.
			    			if (type == GradientDrawable.RADIAL_GRADIENT) {
			    				if (!Utility.stringIsEmpty(gradientRadius))
			    					mGradientDrawable.setGradientRadius(ViewCreaterHelper.getSize(gradientRadius));
			    				if (!Utility.stringIsEmpty(gradientCenterX) && !Utility.stringIsEmpty(gradientCenterY))
			    					mGradientDrawable.setGradientCenter(Utility.parseFloat(gradientCenterX), Utility.parseFloat(gradientCenterY));
			    			}
			    			mGradientDrawable.setGradientType(type);
			    		}
			    	}
			    	
			    	if (!Utility.stringIsEmpty(gradientUseLevel))
			    		mGradientDrawable.setUseLevel(Utility.parseBoolean(gradientUseLevel));
			    	
			    	if (mGradientDrawable != null) {
			    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			    			mView.setBackgroundDrawable(mGradientDrawable);
			    		else
			    			mView.setBackground(mGradientDrawable);
			    	}
			    	
			    } else if (!Utility.stringIsEmpty(normalDrawable) && normalDrawable.startsWith("local:")) {
					Drawable bgNormal = null, bgPressed = null, bgSelected = null, bgEnable = null, bgFocused = null;
					String normalDrawableKey = ViewCreaterHelper.getImageRes(normalDrawable);
					if (normalDrawableKey != null) {
						bgNormal = mContext.getResources().getDrawable(mContext.getResources().getIdentifier(normalDrawableKey, "drawable", mContext.getPackageName()));
					}
					// With no state drawables given, every state drawable stays null and the state
					// list falls through to bgNormal.
					if(Utility.stringIsEmpty(pressedDrawable) && Utility.stringIsEmpty(selectedDrawable) && Utility.stringIsEmpty(enableDrawable) && Utility.stringIsEmpty(focusedDrawable))
						;
					else {
						// A state that has no drawable of its own falls back to the normal
						// drawable.
						selectedDrawable = selectedDrawable == null ? normalDrawable : selectedDrawable;
						enableDrawable = enableDrawable == null ? normalDrawable : enableDrawable;
						focusedDrawable = focusedDrawable == null ? normalDrawable : focusedDrawable;
						pressedDrawable = pressedDrawable == null ? normalDrawable : pressedDrawable;
						String pressedDrawableKey = ViewCreaterHelper.getImageRes(pressedDrawable);
						String selectedDrawableKey = ViewCreaterHelper.getImageRes(selectedDrawable);
						String enableDrawableKey = ViewCreaterHelper.getImageRes(enableDrawable);
						String focusedDrawableKey = ViewCreaterHelper.getImageRes(focusedDrawable);
						int id = 0;
						if (pressedDrawableKey != null) {
							id = ViewCreaterHelper.getResIDByName(mContext,pressedDrawableKey, "drawable");
							if (id != 0)
								bgPressed = mContext.getResources().getDrawable(id);
						}
						if (selectedDrawableKey != null) {
							id = ViewCreaterHelper.getResIDByName(mContext, selectedDrawableKey, "drawable");
							if (id != 0)
								bgSelected = mContext.getResources().getDrawable(id);
						}
						if (enableDrawableKey != null) {
							id = ViewCreaterHelper.getResIDByName(mContext, enableDrawableKey, "drawable");
							if (id != 0)
								bgEnable = mContext.getResources().getDrawable(id);
						}
						if (focusedDrawableKey != null) {
							id = ViewCreaterHelper.getResIDByName(mContext, focusedDrawableKey, "drawable");
							if (id != 0)
								bgFocused = mContext.getResources().getDrawable(id);
						}
					}
	
					// StateListDrawable uses the first entry whose states all match, in the order
					// added. Specific enabled+state entries therefore come first and the empty set
					// comes last as the catch-all. Example: an enabled, focused and pressed view
					// matches the first entry and shows bgFocused, not bgPressed.
					StateListDrawable drawable = new StateListDrawable();
					drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, bgFocused);
					drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, bgPressed);
					drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, bgSelected);
					drawable.addState(new int[]{android.R.attr.state_focused}, bgFocused);
					drawable.addState(new int[]{android.R.attr.state_selected}, bgSelected);
					drawable.addState(new int[]{android.R.attr.state_enabled}, bgEnable);
					drawable.addState(new int[]{}, bgNormal);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						mView.setBackgroundDrawable(drawable);
					else
						mView.setBackground(drawable);
				}
			}
		}
			
		
		// http and https values are loaded through loadNetImage, using the class name as tag and
		// the view's hashCode. Other values are treated as drawable names, and an id of 0 means no
		// such drawable, so nothing is set.
		String bg = Utility.getAttribute(dom, "moli:bgImage");
		bg = ViewCreaterHelper.getImageRes(bg);
		if (!Utility.stringIsEmpty(bg)) {
			if (bg.startsWith("http:") || bg.startsWith("https:"))
				loadNetImage(getClass().getSimpleName(), bg, mView, mView.hashCode());
			else {
				int id = ViewCreaterHelper.getResIDByName(mContext, bg, "drawable");
				if (id != 0)
					mView.setBackgroundResource(id);
			}
		}
	}
	

	/**
	 * Scales the view so its height grows by getSize(20) pixels. For example, a height of 200 with
	 * getSize(20) returning 20 gives 220/200 = 1.1. It reads hasFocus when it runs, not when it
	 * was posted. A focused view is brought to the front so the enlarged tile draws over its
	 * siblings, and an unfocused view goes back to scale 1.
	 */
	Runnable scaleRunnable = new Runnable() {

		@Override
		public void run() {
			int height = mView.getHeight();
			float scaleRatio = (height + BaseAppContext.getAppContext().getSize(20)) * 1.0f / height;
			if (mView.hasFocus()) {	
				mView.bringToFront();
				mView.invalidate();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
					mView.animate().scaleX(scaleRatio).scaleY(scaleRatio).setDuration(50).start();
				else {
					mView.clearAnimation();
					// The pivot is the view's centre (0.5 of its own width and height), and
					// setFillAfter keeps the enlarged size after the 50 ms animation ends on
					// pre-4.0 devices.
					ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, scaleRatio, 1.0f, scaleRatio, 
							Animation.RELATIVE_TO_SELF, 0.5f, 
							Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation2.setDuration(50);
					scaleAnimation2.setFillAfter(true);
					mView.startAnimation(scaleAnimation2);
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
					mView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(50).start();
				else {
					mView.clearAnimation();
					// Reverses the focus animation, from scaleRatio back to 1, around the same
					// centre pivot.
					ScaleAnimation scaleAnimation2 = new ScaleAnimation(scaleRatio, 1.0f, scaleRatio, 1.0f, 
							Animation.RELATIVE_TO_SELF, 0.5f, 
							Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation2.setDuration(50);
					scaleAnimation2.setFillAfter(true);
					mView.startAnimation(scaleAnimation2);
				}
				mView.refreshDrawableState();
			}
			if (mFocusEventListener != null)
				mFocusEventListener.onFocusChanged(ViewCreater.this);
			
		}
		
	};
	/**
	 * Only the exact lowercase "tile" type animates. Removing the pending runnable before posting
	 * means a burst of focus changes runs the animation once, based on the final focus state.
	 */
	public void onFocusChange(String viewType, boolean hasFocus) {
		if ("tile".equals(viewType)) {
			mView.removeCallbacks(scaleRunnable);
			mView.post(scaleRunnable);
		}
	}
	
	/**
	 * When the context's LRU cache already has a bitmap for the URL, that bitmap is applied on the
	 * UI thread. Otherwise MRImageLoader loads it from the web or from the local cache path.
	 * ImageViews get the bitmap as their image; other views get it as their background.
	 */
	public void loadNetImage(String tag, final String net, final View view, final int hashcode) {
		if (Utility.stringIsEmpty(net) || view == null)
			return;
		if (mViewCreaterContext != null && mViewCreaterContext.getLruCache(net) != null) {
			Utility.runInUIThread(new Runnable() {
				
				@Override
				public void run() {
					// Checked again inside the runnable because destroy may have cleared the
					// context before it runs.
					if (mViewCreaterContext != null && view != null) {
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(mViewCreaterContext.getLruCache(net));
							BitmapDrawable bd = (BitmapDrawable) ((ImageView) view).getDrawable();
							bd.setAntiAlias(true);
						} else {
							ImageUtil.setBackground(view, mViewCreaterContext.getLruCache(net));
							BitmapDrawable bd = (BitmapDrawable) view.getBackground();
							bd.setAntiAlias(true);
						}
					}
				}
			});
		} else {
			String path = getIconPath(net);
			MRImageLoader.getImageLoader().loadImage(tag, net, path, hashcode, new MRImageLoader.OnImageLoadListener() {
				@Override
				public void onImageLoadFromWeb(String imageUrl, Bitmap bitmap, String localpath){
					// Registers the bitmap under this creater so that destroy can release it
					// through BitmapRecycler.remove, then stores it in the LRU cache under the
					// local path the loader reports.
					BitmapRecycler.add(ViewCreater.this, bitmap);
					if (view instanceof ImageView) {
						((ImageView) view).setImageBitmap(bitmap);
						BitmapDrawable bd = (BitmapDrawable) ((ImageView) view).getDrawable();
						bd.setAntiAlias(true);
					} else {
						ImageUtil.setBackground(view, bitmap);
						BitmapDrawable bd = (BitmapDrawable) view.getBackground();
						bd.setAntiAlias(true);
					}
					if (mViewCreaterContext != null)
						mViewCreaterContext.putToLruCache(localpath, bitmap);
				}
				
				@Override
				public void onImageLoadFromLocal(String imageUrl, Bitmap bitmap, String localpath){
					// Same handling as a web load, for a bitmap read from the local cache file.
					BitmapRecycler.add(ViewCreater.this, bitmap);
					if (view instanceof ImageView) {
						((ImageView) view).setImageBitmap(bitmap);
						BitmapDrawable bd = (BitmapDrawable) ((ImageView) view).getDrawable();
						bd.setAntiAlias(true);
					} else {
						ImageUtil.setBackground(view, bitmap);
						BitmapDrawable bd = (BitmapDrawable) view.getBackground();
						bd.setAntiAlias(true);
					}
					if (mViewCreaterContext != null)
						mViewCreaterContext.putToLruCache(localpath, bitmap);
				}
	
				@Override
				public void onImageLoadError(String imageUrl) {
				}
			}, BaseAppContext.getAppContext().getWidth() > 1280 && !BaseAppContext.getAppContext().isLowMemory() ? 1 : 2, Bitmap.Config.RGB_565);
		}
	}

	/**
	 * Returns an empty string for an empty URL; otherwise it returns the cache file path that
	 * CacheManager gives for an image entry.
	 */
	public String getIconPath(String net){
		if(Utility.stringIsEmpty(net))
			return "";
		return CacheManager.getCacheFile(net, CacheManager.CacheDataType.Image);
	}
	public void setImageLoaderLimit() {
		MRImageLoader.getImageLoader().setLoadLimit(0, Integer.MAX_VALUE);
		MRImageLoader.getImageLoader().unlock();
	}

	/**
	 * Once any node turns keep-screen-on on, later nodes do not reset it, because the flag is only
	 * recomputed while it is still false.
	 */
	private void initEventListener(Node dom) {
		if(mContext == null || mView == null)
			return;	
		final String onClickString = Utility.getAttribute(dom, "moli:onClick");
		final String gotoString = Utility.getAttribute(dom, "moli:goto");
		if (mViewCreaterContext != null && !mViewCreaterContext.getKeepScreenOn()) {
			mViewCreaterContext.setKeepScreenOn(ScriptExecuter.isContainPlaySource(onClickString));
		}
		// A click listener is installed only when moli:onClick or moli:goto is present.
		if(Utility.stringIsEmpty(gotoString) && Utility.stringIsEmpty(onClickString)){

		}else{
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The moli:goto request is handled only when ScriptExecuter.run returns true
					// for the onClick script.
					if (ScriptExecuter.run(ViewCreater.this, onClickString)) {
						if (!Utility.stringIsEmpty(gotoString)) {
							BaseAppContext appContext = BaseAppContext.getAppContext();
							appContext.handleRequest(getContext(), gotoString);
						}
					}
				}
			});
		}
		// The onLoad script runs during init, after the whole subtree has been built.
		String onLoadString = Utility.getAttribute(dom, "moli:onLoad");
	    if (!Utility.stringIsEmpty(onLoadString))
	    	ScriptExecuter.run(this, onLoadString);
	    
	    // The focus listener is only attached to views that are focusable at this point. It
	    // mirrors focus onto the selected state, so state_selected drawables show while focused,
	    // and it forwards the change to the listener set through setFocusEventListener.
	    if (mView.isFocusable()) {
	    	mView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View view, boolean hasFocus) {	
					mView.setSelected(hasFocus);
					if (mFocusEventListener != null)
						mFocusEventListener.onFocusChange(ViewCreater.this, hasFocus);
				}
			});
	    }
	}
	
}
