/*
 * Renders one tile of a tile grid from a TileData record and handles its focus, click and edge
 * navigation. After inflation, onFinishInflate finds the child views and puts the focus, key and
 * click listeners on the content layout. Focus changes on that layout drive the scale animation
 * and the shared border, and its clicks are re-raised as clicks on the tile itself. bind fills the
 * views from the data and starts async image and icon loads through the given TileLoader, while
 * setLayoutSize sets the content and gradient sizes. getStyleFor and getLayoutRes let callers pick
 * a style and its layout before inflating and binding.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.belnovio.android.util.TileLoader;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.model.TileData;
import com.jalronor.android.view.widget.MRTextView;

public class TileView extends LinearLayout implements View.OnFocusChangeListener, View.OnKeyListener, BorderTarget {

	/**
	 * Layout variants: getStyleFor picks one from a tile's shape and content, and getLayoutRes
	 * maps each one to a layout resource.
	 */
	public enum TileStyle {
		Default, V, H, Big, NoIcon
	}

	private RelativeLayout contentLayout = null;

	private TextView titleView = null;

	private TextView subTitleView = null;

	private ImageView imageView = null;

	private ImageView iconView = null;

	private LinearLayout titleBgLayout = null;

	private View gradientView = null;

	private TileData data = null;

	private TileStyle style;

	/**
	 * Set by setCanMoveRight; when true, DPAD_RIGHT is handed to the enclosing container instead
	 * of being dispatched normally.
	 */
	private boolean canMoveRight;
	
	/**
	 * Optional shared focus border; when set, it is moved to this tile on focus and hidden on
	 * focus loss.
	 */
	public WhiteBorderView borderView = null;

	public TileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TileView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor preview, view lookup is skipped and every child field stays null;
		// each later use checks them for null.
		if (isInEditMode())
			return;

		contentLayout = (RelativeLayout) findViewById(R.id.TileContent);
		titleView = (TextView) findViewById(R.id.TileTitle);
		subTitleView = (TextView) findViewById(R.id.TileSubTitle);
		imageView = (ImageView) findViewById(R.id.TileImage);
		iconView = (ImageView) findViewById(R.id.TileIcon);
		titleBgLayout = (LinearLayout) findViewById(R.id.TitleBg);
		gradientView = findViewById(R.id.GradientLayout);
		if (contentLayout != null) {
			// The content layout, not the tile, takes focus and keys, so focus and Enter handling
			// live on it; its clicks are forwarded so that listeners set on the TileView fire.
			contentLayout.setFocusable(true);
			contentLayout.setOnFocusChangeListener(this);
			contentLayout.setOnKeyListener(this);
			contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					TileView.this.performClick();
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {		
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// Tiles on the top/left edge (or flagged for right) hand navigation to the enclosing container
		if (action == KeyEvent.ACTION_DOWN && data != null && ((keyCode == KeyEvent.KEYCODE_DPAD_UP && data.top == 0) 
				|| (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && data.left == 0) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && canMoveRight))) {
			ViewParent parentView = this.getParent();
			// Checks at most five ancestors, starting with the direct parent, for a
			// TileContainerView; if none is found within that depth, the key falls through to
			// normal dispatch.
			int counter = 5;
			TileContainerView tileView = null;
			while (counter > 0 && parentView != null) {
				if (parentView instanceof TileContainerView) {
					tileView = (TileContainerView) parentView;
					break;
				} else {
					parentView = parentView.getParent();
					counter--;
				}
			}
			if (tileView != null) {
				tileView.dispatchNavigation(keyCode);
				// Consumes the key so it is not also dispatched to this tile's own children.
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	public static int getTileSize() {
		// Scales a 200px base tile to a 720px-high screen, e.g. a 1080px-high screen gives
		// 1080*200/720 = 300; multiplying first keeps integer division from truncating the ratio.
		return (AppHelper.getScreenHeight() * 200) / 720;
	}

	public final void setCanMoveRight(boolean value) {
		this.canMoveRight = value;
	}

	public final TileData getData() {
		return data;
	}

	public final void setTitle(String title) {
		if (!Utility.stringIsEmpty(title)) {
			if (data != null) {
				data.title = title;
			}
			if (titleView != null) {
				titleView.setText(title);
			}
		}
	}

	/**
	 * The content layout gets new params of exactly width x height. The gradient overlay covers
	 * half the width for H tiles and half the height for V tiles, and other styles reapply its
	 * params unchanged.
	 */
	public final void setLayoutSize(int width, int height, TileStyle style) {
		if (contentLayout != null) {
			ViewGroup.LayoutParams params = new LayoutParams(width, height);
			contentLayout.setLayoutParams(params);
		}
		if (gradientView != null) {
			ViewGroup.LayoutParams params = gradientView.getLayoutParams();
			if (style == TileStyle.H) {
				params.width = width / 2;
			} else if (style == TileStyle.V) {
				params.height = height / 2;
			}
			gradientView.setLayoutParams(params);
		}
	}

	/**
	 * Keeps the data and style for later focus handling, tags the view with the data, then applies
	 * background, texts, image and icon; null data leaves the views as they are.
	 */
	public final void bind(TileData data, TileStyle tileStyle, final TileLoader imageLoader) {
		this.data = data;
		this.style = tileStyle;

		if (this.data != null) {
			this.setTag(data);

			// A startColor of 0 applies no background; an endColor of 0 gives a solid startColor
			// fill, and any other endColor gives a two-color linear gradient.
			if (contentLayout != null && this.data.startColor != 0) {
				if (this.data.endColor == 0) {
					contentLayout.setBackgroundColor(this.data.startColor);
				} else {
					// colorOrientation indexes GradientDrawable.Orientation in declaration order,
					// so it must lie within 0..7; e.g. 0 is TOP_BOTTOM.
					GradientDrawable.Orientation direction = GradientDrawable.Orientation.values()[this.data.colorOrientation];

					int colors[] = new int[2];
					colors[0] = this.data.startColor;
					colors[1] = this.data.endColor;

					GradientDrawable drawable = new GradientDrawable(direction,
							colors);
					drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
					contentLayout.setBackgroundDrawable(drawable);
				}
			}

			if (titleView != null) {
				// An empty title keeps whatever text the layout or an earlier bind already set.
				if (!Utility.stringIsEmpty(this.data.title)) {
					titleView.setText(this.data.title);
				}
			}

			if (subTitleView != null) {
				if (!Utility.stringIsEmpty(this.data.subTitle)) {
					subTitleView.setText(this.data.subTitle);
					subTitleView.setVisibility(View.VISIBLE);
				} else {
					// Without a subtitle, Default and H tiles keep its space as INVISIBLE, while
					// the other styles collapse it with GONE.
					if (tileStyle == TileStyle.Default
							|| tileStyle == TileStyle.H) {
						subTitleView.setVisibility(View.INVISIBLE);
					} else {
						subTitleView.setVisibility(View.GONE);
					}
				}
			}

			if (imageView != null && !Utility.stringIsEmpty(this.data.image)) {
				// With a colored background the image stays hidden until a bitmap arrives;
				// otherwise it is shown at once.
				if (this.data.startColor == 0) {
					imageView.setVisibility(View.VISIBLE);
				}
				String localImage = CacheManager.getCacheFile(this.data.image,
						CacheManager.CacheDataType.Image);
				// The loader gets the remote path, its cache file path and data.tag; both
				// callbacks set and show the bitmap the same way, whether it comes from the first
				// load or an update.
				imageLoader.load(this.data.image, localImage, this.data.tag,
						new TileLoader.LoadCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap) {
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
									imageView.setVisibility(View.VISIBLE);
									((BitmapDrawable) imageView.getDrawable()).setAntiAlias(true);
								}
							}

							@Override
							public void onImageUpdated(Bitmap bitmap) {
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
									imageView.setVisibility(View.VISIBLE);
									((BitmapDrawable) imageView.getDrawable()).setAntiAlias(true);
								}
							}
						});
			}
			// NoIcon tiles with an image hide the title background here; onFocusChange shows it
			// again after the focus animation and hides it on focus loss.
			if (this.style == TileStyle.NoIcon) {
				if (!Utility.stringIsEmpty(this.data.image)) {
					if (titleBgLayout != null) {
						titleBgLayout.setVisibility(View.GONE);
					}
				}
			} else {
				if (iconView != null) {
					ViewGroup.LayoutParams params = iconView.getLayoutParams();
					int iconSize = 0;
					// The icon edge is 77% of the tile size for Big tiles and half for the rest,
					// e.g. with a 300px tile, 231px versus 150px.
					if (this.style == TileStyle.Big) {
						iconSize = (int) (getTileSize() * 0.77f);
					} else {
						iconSize = (int) (getTileSize() * 0.5f);
					}
					params.width = iconSize;
					params.height = iconSize;
					iconView.setLayoutParams(params);

					String localImage = null;
					// With no icon string, nothing is loaded and the icon view keeps the image
					// from its layout.
					if (Utility.stringIsEmpty(this.data.icon)) {
						localImage = this.data.icon;
					} else {
						localImage = CacheManager.getCacheFile(this.data.icon,
								CacheManager.CacheDataType.Image);
						imageLoader.load(this.data.icon, localImage,
								this.data.tag, new TileLoader.LoadCallback() {
									@Override
									public void onImageLoaded(Bitmap bitmap) {
										if (iconView != null) {
											iconView.setImageBitmap(bitmap);
											((BitmapDrawable) iconView
													.getDrawable())
													.setAntiAlias(true);
										}
									}

									@Override
									public void onImageUpdated(Bitmap bitmap) {
										if (iconView != null) {
											iconView.setImageBitmap(bitmap);
											((BitmapDrawable) iconView
													.getDrawable())
													.setAntiAlias(true);
										}
									}
								});
					}
				}
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/**
	 * Default, or any value other than the four named styles (including null), falls back to the
	 * default layout.
	 */
	public final static int getLayoutRes(TileStyle style) {
		if (style == TileStyle.V) {
			return R.layout.tileview_v_layout;
		} else if (style == TileStyle.H) {
			return R.layout.tileview_h_layout;
		} else if (style == TileStyle.Big) {
			return R.layout.tileview_big_layout;
		} else if (style == TileStyle.NoIcon) {
			return R.layout.tileview_noicon_layout;
		}
		return R.layout.tileview_layout;
	}

	/**
	 * Wide and tall tiles get NoIcon without an icon, H or V with an image, and Default otherwise.
	 * Equal sides of 2 or more give Big whatever the icon or image. E.g. 2x1 with icon and image
	 * gives H, 2x2 gives Big, and 1x1 without an icon gives NoIcon; data must be non-null.
	 */
	public final static TileStyle getStyleFor(TileData data) {
		if (data.width > data.height) {
			if (Utility.stringIsEmpty(data.icon)) {
				return TileStyle.NoIcon;
			}
			if (!Utility.stringIsEmpty(data.image)) {
				return TileStyle.H;
			}
			return TileStyle.Default;
		} else if (data.height > data.width) {
			if (Utility.stringIsEmpty(data.icon)) {
				return TileStyle.NoIcon;
			}
			if (!Utility.stringIsEmpty(data.image)) {
				return TileStyle.V;
			}
			return TileStyle.Default;
		} else if (data.height == data.width && data.width >= 2) {
			return TileStyle.Big;
		} else {
			if (Utility.stringIsEmpty(data.icon)) {
				return TileStyle.NoIcon;
			}
			return TileStyle.Default;
		}
	}

	@Override
	public final int getBorderWidth() {
		// The border matches the focused content size, e.g. 200px wide with scale 0.1 gives (1 +
		// 0.1) * 200 = 220; it is 0 when the content layout was not found.
		return contentLayout != null ? (int) ((1f + getFocusScale())
				* contentLayout.getWidth()) : 0;
	}

	@Override
	public final int getBorderHeight() {
		return contentLayout != null ? (int) ((1f + getFocusScale())
				* contentLayout.getHeight()) : 0;
	}

	/**
	 * Cached extra focus scale; 0 means not yet computed.
	 */
	private float scale = 0f;

	// Extra scale on focus: grows the content by at most 40px in width or 20px in height
	private float getFocusScale() {
		int width = contentLayout.getWidth();
		int height = contentLayout.getHeight();
		if (width != 0 && height != 0) {
			// Computed once from the first non-zero size and then reused even if the size changes
			// later; e.g. 200x200 gives min(40/200, 20/200) = 0.1.
			if (scale == 0f) {
				scale = Math.min(40.0f / contentLayout.getWidth(), 20.0f
						/ contentLayout.getHeight());
			}
			return scale;
		} else {
			// Before layout the size is 0, so no extra scale is applied.
			return 0f;
		}
	}

	@Override
	public final Point getPosition() {
		// Returns the tile's center in its parent's coordinates for BorderTarget.
		return new Point(this.getLeft() + getWidth() / 2, this.getTop()
				+ getHeight() / 2);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs for the content layout's focus; the tile mirrors it as its selected state and is
		// moved to the front of its parent's drawing order before growing.
		setSelected(hasFocus);
		if (hasFocus) {
			bringToFront();
			if(borderView != null){
				borderView.setTarget(this);
			}
			// Grows by the focus scale around the center over 50ms; setFillAfter keeps the
			// enlarged size after the animation ends.
			ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f + getFocusScale(),
					1.0f, 1.0f + getFocusScale(), ScaleAnimation.RELATIVE_TO_SELF,
					0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(50);
			sa.setFillAfter(true);
			sa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (style == TileStyle.NoIcon && data != null && !Utility.stringIsEmpty(data.image) && titleBgLayout != null) {
						titleBgLayout.setVisibility(View.VISIBLE);
						if (titleView != null && titleView instanceof MRTextView) {
							((MRTextView) titleView).startMarquee();
						}
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			this.startAnimation(sa);
		} else {
			if(borderView != null){
				borderView.hideBorder();
			}
			// Shrinks back from the cached focus scale over 100ms, so it mirrors the grow step.
			ScaleAnimation sa = new ScaleAnimation(1.0f + getFocusScale(), 1.0f,
					1.0f + getFocusScale(), 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
					0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(100);
			sa.setFillAfter(true);
			sa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (style == TileStyle.NoIcon && data != null && !Utility.stringIsEmpty(data.image) && titleBgLayout != null) {
						titleBgLayout.setVisibility(View.GONE);
						if (titleView != null && titleView instanceof MRTextView) {
							((MRTextView) titleView).stopMarquee();
						}
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			this.startAnimation(sa);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A click fires only on key release; any other key or action returns false and is left for
		// normal handling.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			this.performClick();
			return true;
		}
		return false;
	}
}
