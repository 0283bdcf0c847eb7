/*
 * Diagnostic screen that lists every file and directory under the app file path with its size and
 * a running total, and can upload that listing. Half a second after creation, a background scan
 * walks the tree recursively. It posts each line to the adapter on the UI thread and adds file
 * lengths to totalSize. When the scan returns, the total is shown and the upload button is
 * enabled. Upload writes device details, the total line and every listed entry into a .dmp file
 * under the log path and hands it to AppLogger.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.player.CpuInfo;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.AppLogger;
import com.jalronor.android.R;
import com.jalronor.android.adapter.StringListAdapter;
import com.jalronor.android.config.AppSettings;

import java.io.File;

public class ListFilesActivity extends MRBaseActivity {
	
	private TextView totalTextView;
	
	private ListView fileListView;

	private Button uploadButton;
	
	StringListAdapter fileAdapter;

	/**
	 * Sum of file lengths in bytes. Only scanFiles on the background thread adds to it, and the UI
	 * thread reads it once after the scan returns.
	 */
	private long totalSize = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listfile_activity);
		uploadButton = (Button) findViewById(R.id.UploadButton);
		totalTextView = (TextView) findViewById(R.id.TotalTextView);
		fileListView = (ListView) findViewById(R.id.ListView);
		fileAdapter = new StringListAdapter();
		fileListView.setAdapter(fileAdapter);

		// The button stays disabled until the scan completes, so an upload cannot capture a
		// partial listing.
		uploadButton.setEnabled(false);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fileAdapter == null) return;
				// With no working network, only an error is shown and nothing is written.
				if (Utility.checkRealNetwork()) {
					showLoading();
					Utility.runInBackgroundAsync(new Runnable() {

						@Override
						public void run() {
							StringBuilder builder = new StringBuilder();
							// The dump is CRLF-separated lines: device info, the current total
							// text, then each adapter item in list order, skipping null items.
							builder.append(buildDeviceInfo() + "\r\n");
							builder.append(totalTextView.getText().toString() + "\r\n");
							for (int i = 0; i < fileAdapter.getCount(); i++) {
								String value = (String)fileAdapter.getItem(i);
								if (value != null) {
									builder.append(value + "\r\n");
								}
							}
							String content = builder.toString();
							// Putting the UUID and the current time in milliseconds into the name
							// gives repeated uploads different file names.
							String tempFile = Utility.combinePath(AppSettings.getAppLogPath(), 
									String.format("listfiles_%s_%s.dmp", AppSettings.getMyUUID(), String.valueOf(System.currentTimeMillis())));
							Utility.saveFile(tempFile, content);
							AppLogger.uploadDumpFile(new File(tempFile));
							dismissLoadingDelayed();
							showToast(ListFilesActivity.this.getString(R.string.toast_uploadlog_success), Gravity.BOTTOM);
						}
						
					});
				} else {
					AppHelper.showNetworkError();
				}
			}
		});

		// The scan starts 500 ms after creation and is posted through the handler on the main
		// thread.
		int delayShowTime = 500;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showLoading();
				Utility.runInBackground(new Runnable() {
					public void run() {
						File file = new File(AppSettings.getAppFilePath());
						scanFiles(file);
						// A null view means onDestroy already ran, so the total is not shown and
						// the button is left alone.
						if (totalTextView != null) {
							Utility.runInUIThread(new Runnable() {

								@Override
								public void run() {
									if (totalTextView != null) {
										totalTextView.setText("Total: " + Formatter.formatFileSize(ListFilesActivity.this, totalSize));
									}
									if (uploadButton != null) {
										uploadButton.setEnabled(true);
										uploadButton.requestFocus();
									}
								}
								
							});
							dismissLoadingDelayed();
						}
					}
				});
				
			}
			
		}, delayShowTime);
	}
	
    @Override
    public void onBackPressed() {
    	// On TV, Back first moves focus to an enabled upload button; only Back with the button
    	// already focused leaves the screen.
    	if (Utility.isTV() && uploadButton != null && uploadButton.isFocused() == false && uploadButton.isEnabled()) {
    		uploadButton.requestFocus();
    		return;
    	}
    	super.onBackPressed();
    }

	@Override
	protected void onDestroy() {
		// Nulling fileAdapter is the signal that scanFiles checks to stop a scan still running.
		if (fileAdapter != null) {
			fileAdapter.clear();
			fileAdapter = null;
		}
		totalTextView = null;
		fileListView = null;
		uploadButton = null;
		super.onDestroy();
	}

	/**
	 * This is a pre-order walk, so each entry is listed before its children. Paths are made
	 * relative to the app file path, so the root itself shows as "/". Files get their formatted
	 * size in parentheses; directories get none.
	 */
	private void scanFiles(File file) {
		if (fileAdapter == null) return;
		if (fileAdapter != null) {
			String szSize = "";
			if (file.isFile()) {
				long size = file.length();
				totalSize += size;
				szSize = Formatter.formatFileSize(this, size);
				szSize = " ( " + szSize + " ) ";
			}
			String name = file.getAbsolutePath().replace(AppSettings.getAppFilePath(), "");
			if (Utility.stringIsEmpty(name)) {
				name = "/";
			}
			final String value = name + szSize;
			Utility.runInUIThread(new Runnable() {

				@Override
				public void run() {
					if (fileAdapter != null) {
						fileAdapter.addItem(value);
					}
				}
				
			});
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles yields null for unreadable directories, and those add no children, just
			// like empty ones.
			if (files != null && files.length > 0) {
				for (File subFile : files) {
					if (fileAdapter == null) return;
					scanFiles(subFile);
				}
			}
		}
	}
	
    /**
     * Builds one comma-separated key=value line of app version, identifiers, config region, build
     * fields and CPU details for the dump header.
     */
    private static String buildDeviceInfo() {
		String content = "version=" + Utility.getVersionName();
		content += ", uuid=" + BaseSetting.getMyUUID();
		content += ", os=" + android.os.Build.VERSION.RELEASE;
		content += ", device=" + "android";
		content += ", deviceid=" + BaseSetting.getDeviceID();
		content += ", userid=" + BaseSetting.getUserID();
		content += ", app=" + BaseSetting.getAppArg();
		content += ", region=" + BaseSetting.getConfig("config_ipinfo", "");
		content += ", model=" + android.os.Build.MODEL;
		content += ", buildboard=" + android.os.Build.BOARD;
		content += ", buildbrand=" + android.os.Build.BRAND;
		content += ", buildcpuabi=" + android.os.Build.CPU_ABI;
		content += ", builddevice=" + android.os.Build.DEVICE;
		content += ", builddisplay=" + android.os.Build.DISPLAY;
		// A missing FINGERPRINT field drops only that entry instead of failing the whole line.
		try {
			content += ", buildfingerprint=" + android.os.Build.FINGERPRINT;
		} catch (NoSuchFieldError e) {}
		content += ", buildhost=" + android.os.Build.HOST;
		content += ", buildid=" + android.os.Build.ID;
		content += ", buildmanufacturer=" + android.os.Build.MANUFACTURER;
		content += ", buildproduct=" + android.os.Build.PRODUCT;
		content += ", buildtags=" + android.os.Build.TAGS;
		content += ", buildtype=" + android.os.Build.TYPE;
		content += ", builduser=" + android.os.Build.USER;
		CpuInfo cpu = new CpuInfo();
		content += ", cpuprocessor=" + cpu.getProcessor();
		content += ", cpufeature=" + cpu.getFeatures();
		return content;
	}
}
