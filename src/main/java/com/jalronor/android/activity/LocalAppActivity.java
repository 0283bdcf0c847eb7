/*
 * Shows user-installed apps and launches the one that is clicked. When attached to a window, it
 * posts work that shows loading and reads installed packages on a background thread. It keeps only
 * non-service, non-system packages that have a name and are not this app, then posts the list back
 * to the view. The first item is selected, and focus follows 50 ms later. onDestroy releases the
 * adapter and nulls appListView, and every posted step checks that field before touching the view.
 */
package com.jalronor.android.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.adapter.AppListAdapter;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.AppInfo;
import com.jalronor.android.view.LocalAppListView;

import java.util.ArrayList;
import java.util.List;

public class LocalAppActivity extends MRBaseActivity {
	
	LocalAppListView appListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localapp_activity);
		appListView = (LocalAppListView) findViewById(R.id.AppListView);
		if (appListView != null) {
			appListView.setAdapter(new AppListAdapter());
			appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (appListView != null) {
						// A null AppInfo at the clicked position is ignored.
						AppInfo appInfo = (AppInfo) appListView.getItem(position);
						if (appInfo != null) {
							appInfo.start(LocalAppActivity.this);
						}
					}
				}
				
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		if (appListView != null) {
			appListView.releaseAdapter();
			appListView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (handler != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
		            showLoading();
					Utility.runInBackground(new Runnable() {
						public void run() {
							final ArrayList<AppInfo> list = new ArrayList<AppInfo>();
							final PackageManager pm = getPackageManager();
							List<PackageInfo> pkgInfoList = pm.getInstalledPackages(0);
							if (pkgInfoList != null && pkgInfoList.size() > 0) {
								for (PackageInfo pkgInfo : pkgInfoList) {
									AppInfo info = new AppInfo(pm, pkgInfo);
									// Service entries are dropped before the system-app and
									// package-name checks.
									if (info.isService) continue;
									if (!info.isSystemApp && !Utility.stringIsEmpty(info.packageName)
											&& info.packageName.equalsIgnoreCase(AppSettings.getPackageName()) == false) {
										list.add(info);
									}
								}
							}
							// Loading is dismissed before the list is handed back, including when
							// no package passed the filter.
							dismissLoadingDelayed();
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (appListView != null) {
											appListView.setAppList(list);
											appListView.selectItem(0);

											if (handler != null) {
												// Focus is requested in a later message, after the
												// list and selection have been set.
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														if (appListView != null) {
															appListView.requestFocus();
														}
													}
												}, 50);
											}
										}
									}
								});
							}
						}
					});
				}
			});
		}
	}
}
