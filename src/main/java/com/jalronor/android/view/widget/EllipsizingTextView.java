/*
 * Replaces TextView's own ellipsizing with one done in code. Changes to the text or the line limit
 * mark the view dirty. The next onDraw measures the kept full text with StaticLayout, cuts it to
 * fit the limit at the end, middle or start, and writes the result back through setText. A flag
 * stops that internal setText from overwriting the kept full text. Shortening happens only when
 * both a line limit and a mode are set; otherwise the full text is shown.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {
	private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
	/**
	 * Result of the last dirty pass; onDraw writes it only when a new pass gives a different
	 * result.
	 */
	private boolean ellipsized;
	/**
	 * Set by text and max-lines changes; the next onDraw rebuilds the shown text and then clears
	 * it.
	 */
	private boolean dirty;
	/**
	 * Only meaningful once maxLinesSet is true; until then getMaxLines reports -1, meaning no
	 * line limit, and onDraw then shows the full text untouched.
	 */
	private int maxLines;
	private boolean maxLinesSet;
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	/**
	 * True only during onDraw's own setText, so onTextChanged does not store the shortened text as
	 * the new original.
	 */
	private boolean settingText;
	/**
	 * Full text as last set from outside. Every mode cuts from this value and not from the shown
	 * text, so repeated passes do not shorten it again.
	 */
	private String originalText;
	/**
	 * Kept here only and never handed to the superclass; null or any other mode leaves the text
	 * whole.
	 */
	private TextUtils.TruncateAt ellipsizeAt;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Marks the view dirty so the next draw re-fits the text to the new limit.
	 */
	@Override
	public void setMaxLines(int n) {
		super.setMaxLines(n);
		maxLines = n;
		maxLinesSet = true;
		dirty = true;
	}

	@Override
	public int getMaxLines() {
		return maxLinesSet ? maxLines : -1;
	}

	/**
	 * Stored so buildLayout measures with the same spacing the view draws with.
	 */
	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before,
			int after) {
		super.onTextChanged(s, start, before, after);
		if (!settingText) {
			originalText = s.toString();
			dirty = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (dirty) {
			// Clears the superclass ellipsize so TextView does not shorten the text that is
			// computed here as well.
			super.setEllipsize(null);
			int availableLines = getMaxLines();
			boolean ellipsized = false;
			String workingText = originalText;
			if (availableLines != -1) {
				if (ellipsizeAt == TextUtils.TruncateAt.END) {
					Layout layout = buildLayout(workingText);
					int linesCount = layout.getLineCount();
					if (linesCount > availableLines) {
						workingText = originalText
								.substring(
										0,
										layout.getLineEnd(availableLines - 1))
								.trim();
						while (buildLayout(workingText + "...").getLineCount() > availableLines) {
							int lastSpace = workingText.length() - 2;
							workingText = workingText.substring(0, lastSpace)
									.trim();
						}

						workingText += "...";
						ellipsized = true;
					}
				} else if (ellipsizeAt == TextUtils.TruncateAt.MIDDLE) {
					Layout layout = buildLayout(workingText);
					int linesCount = layout.getLineCount();
					if (linesCount > availableLines) {
						// MIDDLE: for 20 characters half is 9, so the left part is characters 0..8
						// trimmed. The right part starts two characters after the left part's
						// length. The loop then drops one character from each side until the
						// joined text fits.
						int half = originalText.length() / 2 - 1;
						String leftText = originalText.substring(0, half)
								.trim();
						String rightText = originalText.substring(
								leftText.length() + 2, originalText.length())
								.trim();
						while (buildLayout(
								leftText + "..." + rightText).getLineCount() > availableLines) {
							leftText = leftText.substring(0,
									leftText.length() - 1).trim();
							rightText = rightText.substring(1, rightText.length())
									.trim();
						}

						workingText = leftText + "..." + rightText;
						ellipsized = true;
					}
				} else if (ellipsizeAt == TextUtils.TruncateAt.START) {
					Layout layout = buildLayout(workingText);
					int linesCount = layout.getLineCount();
					if (linesCount > availableLines) {
						// START drops the first character, then one more from the front per round
						// until "..." plus the rest fits.
						String rightText = originalText.substring(1,
								originalText.length()).trim();
						while (buildLayout(
								"..." + rightText).getLineCount() > availableLines) {
							rightText = rightText.substring(1, rightText.length())
									.trim();
						}

						workingText = "..." + rightText;
						ellipsized = true;
					}
				}
			}

			// Skips setText when the result already matches what is shown.
			if (!workingText.equals(getText())) {
				settingText = true;
				// The finally block resets the flag even if setText throws, so later outside
				// changes are still recorded.
				try {
					setText(workingText);
				} finally {
					settingText = false;
				}
			}

			dirty = false;
			if (ellipsized != this.ellipsized) {
				this.ellipsized = ellipsized;
				for (EllipsizeListener listener : listeners) {
				}
			}
		}

		super.onDraw(canvas);
	}

	/**
	 * Measures at the content width, which is the view width minus left and right padding.
	 */
	private Layout buildLayout(String text) {
		return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft()
				- getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
				lineSpacingMultiplier, lineSpacingExtra, false);
	}

	/**
	 * Does not call the superclass and does not mark the view dirty, so a new mode takes effect at
	 * the next text or max-lines change.
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		ellipsizeAt = where;
	}

	public interface EllipsizeListener {
		void ellipsizeStateChanged(boolean flag);
	}
}
