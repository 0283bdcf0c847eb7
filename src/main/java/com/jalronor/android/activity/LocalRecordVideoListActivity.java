package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.adapter.WebVideoViewAdapter;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.WebVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity form of LocalRecordVideoListScene: the recently played videos (categoryId -99) or
 * the favorites (-98) as a grid of WebVideoViews, reloaded whenever the screen comes back.
 */
public class LocalRecordVideoListActivity extends MRBaseActivity {
	private int categoryId;
	private GridView gridView = null;
	private TextView emptyText = null;
	private WebVideoViewAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryId = getIntent().getIntExtra("categoryId", Category.WEBVIDEORECENT);
		String title = getIntent().getStringExtra("categoryTitle");
		if (Utility.stringIsEmpty(title)) {
			title = getString(categoryId == Category.WEBVIDEORECENT ? R.string.localrecordvideolist_recently_title : R.string.localrecordvideolist_myfavoite_title);
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleText = new TextView(this);
		titleText.setText(title);
		layout.addView(titleText);
		emptyText = new TextView(this);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setText(categoryId == Category.MYFAV ? R.string.label_no_myfavorite : R.string.label_no_playhistory);
		layout.addView(emptyText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		gridView = new GridView(this);
		gridView.setNumColumns(GridView.AUTO_FIT);
		int itemWidth = (int) getResources().getDimension(R.dimen.dp_207);
		gridView.setColumnWidth(itemWidth);
		adapter = new WebVideoViewAdapter(itemWidth, (int) getResources().getDimension(R.dimen.dp_311), 9);
		gridView.setAdapter(adapter);
		layout.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadVideos();
	}

	private void loadVideos() {
		ArrayList<WebVideo> videos = categoryId == Category.MYFAV ? WebVideo.getMyFavoriteWebVideo() : WebVideo.getRecentWebVideo();
		List<Object> items = new ArrayList<Object>();
		if (videos != null) {
			items.addAll(videos);
		}
		adapter.setItems(items);
		emptyText.setVisibility(items.isEmpty() ? TextView.VISIBLE : TextView.GONE);
	}
}
