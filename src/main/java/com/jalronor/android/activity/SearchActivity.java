/*
 * Search screen that builds a query from characters typed on an input view, capped at 10, and runs
 * a search on each change. Views are looked up in a runnable posted from onAttachedToWindow, so
 * the input callbacks do nothing until it runs. Image loading is paused in onPause and resumed in
 * onResume using the loader status recorded at pause.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnovio.android.util.MRImageLoader;
import com.jalronor.android.R;
import com.jalronor.android.view.InputCharView;
import com.jalronor.android.view.SearchInputView;
import com.jalronor.android.view.SearchResultView;

public class SearchActivity extends MRBaseActivity implements InputCharView.OnInputListener, SearchResultView.SearchResultListener {

	/**
	 * -1 means no status has been recorded. onPause sets it, and onResume reads it and resets it
	 * to -1.
	 */
	private int imageLoadStatus;
	private TextView inputTextView;
	private SearchInputView searchInputView;
	private SearchResultView searchResultView;
	private TextView searchResultTextView;
	
	private final int maxInputLength = 10;
	
	public SearchActivity() {
		imageLoadStatus = -1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_activity);	
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// delay load
		if(handler != null)
		handler.post(new Runnable() {
			@Override
			public void run() {
				inputTextView = (TextView)findViewById(R.id.InputTextView);
				searchInputView = (SearchInputView)findViewById(R.id.SearchInputView);
				searchResultView = (SearchResultView)findViewById(R.id.searchResultView);
				searchResultTextView = (TextView)findViewById(R.id.SearchResultTextView);
				if (searchInputView != null) {
					searchInputView.setInputListener(SearchActivity.this);
				}
				if (searchResultView != null) {
					searchResultView.setResultListener(SearchActivity.this);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (searchResultView != null) {
			// 离开断开图片加载
			searchResultView.pauseImageLoading();

			// The status is read after loading is paused.
			imageLoadStatus = MRImageLoader.getImageLoader().getLoadStatus(searchResultView.getGridView());
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (searchResultView != null) {
			// 重新加载可视图片
			searchResultView.loadVisibleImages(imageLoadStatus == 0);
		}
		imageLoadStatus = -1;
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchInputView = null;
		searchResultView = null;
		searchResultTextView = null;
		inputTextView = null;
	}
	
	// InputCharView.OnInputListener
	@Override
	public final void onCharInput(CharSequence input) {
		if (inputTextView != null) {
			CharSequence text = inputTextView.getText();
			// 输入的字符大于最大值，并且新输入的字符与最后一个字符相同，则不处理事件
			if (!TextUtils.isEmpty(text) && text.length() >= maxInputLength) {
				if (text.subSequence(text.length() - 1, text.length()).equals(input)) {
					return;
				} else {
					text = text.subSequence(0, text.length() - 1);
				}
			}

			// The cast requires the listener to deliver a String at runtime.
			text = text + (String) input;
			inputTextView.setText(text);
			if (searchResultView != null) {
				searchResultView.search(text.toString());
			}
		}
	}
	
	@Override
	public final void onDeleteRequested() {
		if (inputTextView != null) {
			CharSequence text = inputTextView.getText();
			// Deleting on empty text leaves it empty but still re-runs the search.
			if (text.length() > 0) {
				text = text.subSequence(0, text.length() - 1);
			}
			inputTextView.setText(text);
			if (searchResultView != null) {
				searchResultView.search(text.toString());
			}
		}
	}
	
	@Override
	public final void onClearRequested() {
		if (inputTextView != null) {
			inputTextView.setText("");
			if (searchResultView != null) {
				// Clearing searches with an empty query so the results reset with the text.
				searchResultView.search("");
			}
		}
	}
	
	@Override
	public final void setTip(String input)
	{
		if (searchResultTextView != null) {
			searchResultTextView.setText(input);
		}		
	}
	
	@Override
	public void onBackPressed() {
		// When focus is outside the input view, back moves focus to the InputCharBack key instead
		// of leaving; leaving needs focus already inside the input view.
		if (searchInputView != null && searchInputView.findFocus() == null) {
			searchInputView.requestFocus();
			View deleteView = findViewById(R.id.InputCharBack);
			if (deleteView != null)
				deleteView.requestFocus();
		}
		else
			super.onBackPressed();
	}
}
