/*
 * Screen that runs a network diagnosis with five checks and shows the progress and then a pass or
 * fail icon for each check. Views are looked up and listeners wired in a runnable that
 * onAttachedToWindow posts, so every view field stays null until that runnable has run. The action
 * button starts a NetworkDiagnosis on a new TestThread or cancels it. The diagnosis reports back
 * through onStep, onStepHint, onLog and onResults, which post view changes to the UI thread. Log
 * lines collect in logBuilder for a possible dump upload, and in debug builds they also show in an
 * on-screen list.
 */
package com.jalronor.android.activity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.player.CpuInfo;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppLogger;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.diagnosis.NetworkDiagnosis;

import java.io.File;
import java.util.ArrayList;

public class NetworkTestActivity extends MRBaseActivity implements NetworkDiagnosis.DiagnosisListener
{
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    /**
     * Its tag is 0 before the first run and 1 once a test has started; retest sets it to 1 as
     * well.
     */
    private Button actionButton;
    private Button retestButton;
    private Button finishButton;
    private TextView testStateText;
    private TextView testingText;
    private TextView netStateText;
    private ImageView netTestImage;
    private ImageView dnsImage;
    private ImageView hostTestImage;
    private ImageView interfaceTestImage;
    private ImageView pluginImage;
    /**
     * Checked for null before every animation call, here and in onResults and onDestroy.
     */
    private ImageView radioImage = null;
    /**
     * Created once in the posted setup; every run, retests included, reuses this instance through
     * a new TestThread.
     */
    private NetworkDiagnosis tester = null;

    private ListView logListView = null;
    /**
     * Set only in debug builds when the list view exists; while it is null, onLog skips the
     * on-screen copy.
     */
    private LogAdapter logAdapter = null;
    /**
     * Holds the log lines of the current run; onResults reads it and then replaces it with an
     * empty builder.
     */
    private StringBuilder logBuilder = new StringBuilder();

    /**
     * List adapter that stores log lines in arrival order and presents them reversed, so the list
     * view shows the newest line on top.
     */
    final class LogAdapter extends BaseAdapter
    {
        private ArrayList<String> lines = new ArrayList<String>();

        @Override
        public final int getCount()
        {
            return lines.size();
        }

        @Override
        public final Object getItem(int position)
        {
            // newest line first
            int index = getCount() - position - 1;
            // Example: with 3 lines, position 0 maps to index 2 and position 2 to index 0;
            // out-of-range positions give null, which getView shows as an empty string.
            return (index < 0 || index >= getCount()) ? null : lines.get(index);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        public final void clearLines()
        {
            // Observers are not notified; the only caller is onDestroy, right before the adapter
            // reference is dropped.
            lines.clear();
        }

        public final void addLine(String line)
        {
            lines.add(line);
            // Notifies the list at once, so it has to run on the UI thread; onLog posts it through
            // the handler for that reason.
            notifyDataSetChanged();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            TextView textView = null;
            if (convertView == null)
            {
                textView = new TextView(parent.getContext());
                // getDimension returns pixels, and setTextSize reads its argument as sp, so the
                // text size is half the sp_14 dimension's pixel value read as sp.
                textView.setTextSize(parent.getContext().getResources().getDimension(R.dimen.sp_14) / 2);
                textView.setTextColor(0xFFFFFFFF);
            }
            else
            {
                // A recycled view is cast back to TextView, relying on getView only ever handing
                // out TextViews.
                textView = (TextView)convertView;
            }
            String line = (String)getItem(position);
            if (line == null)
            {
                line = "";
            }
            textView.setText(line);
            return textView;
        }

        @Override
        public final void registerDataSetObserver(DataSetObserver observer)
        {
            // A null observer is ignored instead of being handed to the base class.
            if (observer != null)
            {
                super.registerDataSetObserver(observer);
            }
        }

        @Override
        public final void unregisterDataSetObserver(DataSetObserver observer)
        {
            if (observer != null)
            {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networktest);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Without the inherited handler, none of the setup below happens: no views are bound, no
        // tester exists and the buttons get no listeners.
        if (handler == null)
        {
            return;
        }
        
        // The setup is posted instead of run inline, so it runs later through the handler, after
        // onAttachedToWindow has returned.
        handler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                topContainer = (LinearLayout)findViewById(R.id.viewcontainer1);
                bottomContainer = (LinearLayout)findViewById(R.id.viewcontainer2);
                testStateText = (TextView)findViewById(R.id.teststate1);
                testingText = (TextView)findViewById(R.id.testing);
                netStateText = (TextView)findViewById(R.id.netstate);
                actionButton = (Button)findViewById(R.id.ensureAndCancel);
                // Initial state: scanning texts, an empty hint line, the action button labelled ok
                // and the progress panel visible.
                testStateText.setText(R.string.faultdiagnosis_test);
                testingText.setText(R.string.faultdiagnosis_saomiao);
                netStateText.setText("");
                actionButton.setText(R.string.ok);
                topContainer.setVisibility(View.VISIBLE);

                netTestImage = (ImageView)findViewById(R.id.nettestImageView);
                dnsImage = (ImageView)findViewById(R.id.dnsImageView);
                hostTestImage = (ImageView)findViewById(R.id.hosttestImageView);
                interfaceTestImage = (ImageView)findViewById(R.id.moliinterfacetestImageView);
                pluginImage = (ImageView)findViewById(R.id.molipluginImageView);
                radioImage = (ImageView)findViewById(R.id.radio);

                retestButton = (Button)findViewById(R.id.retest);
                finishButton = (Button)findViewById(R.id.finish);
                
                logListView = (ListView)findViewById(R.id.ListView);
                // The on-screen log appears only when Utility.DEBUG is set and the layout has the
                // list view.
                if (Utility.DEBUG && logListView != null)
                {
                    logListView.setVisibility(View.VISIBLE);
                    logAdapter = new LogAdapter();
                    logListView.setAdapter(logAdapter);
                }

                // The activity listens to its own tester, so the callbacks below are how results
                // reach the views.
                tester = new NetworkDiagnosis();
                tester.setListener(NetworkTestActivity.this);

                actionButton.setTag(0);
                actionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        // The looping animation restarts on every click, cancel clicks included,
                        // and keeps running until onResults or onDestroy clears it.
                        if (radioImage != null)
                        {
                            radioImage.clearAnimation();
                            Animation animation = AnimationUtils.loadAnimation(NetworkTestActivity.this, R.animator.net_test);
                            animation.setRepeatCount(Animation.INFINITE);
                            radioImage.startAnimation(animation);
                        }
                        
                        // tag 0: not started yet, otherwise the button cancels the running test
                        if (Utility.parseInt(actionButton.getTag()) == 0)
                        {
                            // First click: switch to the running state, relabel the button as
                            // cancel and set tag 1, so later clicks take the cancel branch.
                            testingText.setText(R.string.faultdiagnosis_saomiaoing);
                            actionButton.setText(R.string.cancel);
                            actionButton.setTag(1);
                            (new TestThread()).start();
                        }
                        else
                        {
                            // Cancelling changes no views here, and the tag stays 1, so further
                            // clicks keep calling cancelWithReport.
                            tester.cancelWithReport();
                        }
                    }
                });

                retestButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        // Retest goes straight to the running state: tag 1, testing texts,
                        // restarted animation and a new thread on the same tester.
                        actionButton.setTag(1);
                        testStateText.setText(R.string.faultdiagnosis_test1);
                        testingText.setText(R.string.faultdiagnosis_saomiaoing);
                        if (radioImage != null)
                        {
                            radioImage.clearAnimation();
                            Animation animation = AnimationUtils.loadAnimation(NetworkTestActivity.this, R.animator.net_test);
                            animation.setRepeatCount(Animation.INFINITE);
                            radioImage.startAnimation(animation);
                        }
                        actionButton.setText(R.string.cancel);
                        // Switches back from the result panel to the progress panel that onResults
                        // hid.
                        topContainer.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.GONE);
                        (new TestThread()).start();
                    }
                });

                finishButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        finish();
                    }
                });
                
                // Initial focus goes to the action button, so it can be pressed with key input.
                actionButton.requestFocus();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Stops the looping animation and drops the log lines; the tester is released only in
        // onBackPressed.
        if (radioImage != null)
        {
            radioImage.clearAnimation();
        }
        if (logAdapter != null)
        {
            logAdapter.clearLines();
            logAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The tester is released after the base back handling, and only on this path; leaving
        // through the finish button does not release it.
        if (tester != null)
        {
            tester.release();
        }
    }
    
    public final class TestThread extends Thread
    {
        @Override
        public final void run()
        {
            // runAll is called here, off the UI thread, so the listener methods below post every
            // view change to the UI thread.
            tester.runAll();
        }
    }
    
    @Override
    public final void onStep(int step)
    {
        Utility.runInUIThread(new Runnable()
        {
            @Override
            public final void run()
            {
                // step is a string resource id, so setText(int) shows that resource as the current
                // step title.
                testStateText.setText(step);
            }
        });
    }

    @Override
    public final void onStepHint(int step)
    {
        Utility.runInUIThread(new Runnable()
        {
            @Override
            public final void run()
            {
                // Same as onStep, but the resource id fills the hint line under the progress text.
                netStateText.setText(step);
            }
        });
    }

    @Override
    public final synchronized void onResults(final SparseBooleanArray results, boolean useless)
    {
        boolean valid = false;
        
        // The log is only kept when useless is set, all 5 results came back, and at least one
        // is false; valid here means a check failed.
        if (useless && results != null && results.size() == 5)
        {
            // Example: five entries with the fourth false set valid and stop the loop at index 3;
            // all true leaves valid false and nothing is saved.
            for (int index = 0; index < results.size(); index++)
            {
                if (!results.valueAt(index))
                {
                    valid = true;
                    break;
                }
            }
            
            // save and upload the collected log when any check failed
            if (valid)
            {
                final String log = logBuilder.toString();
                
                // An empty log writes nothing, even when a check failed.
                if (!Utility.stringIsEmpty(log))
                {
                    // The dump starts with the one-line device header, followed by CRLF and the
                    // collected lines.
                    final String headerAndlog = buildDiagnosisHeader() + "\r\n" + log;
                    Utility.runInBackgroundAsync(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            // The file name combines the app UUID and the current time in
                            // milliseconds, as diagnosis_<uuid>_<millis>.dmp under the app log
                            // path.
                            String path = Utility.combinePath(AppSettings.getAppLogPath(), String.format("diagnosis_%s_%s.dmp", AppSettings.getMyUUID(), String.valueOf(System.currentTimeMillis())));
                            // Saving and uploading run in the background; the file is written
                            // first so the upload finds it at path.
                            Utility.saveFile(path, headerAndlog);
                            AppLogger.uploadDumpFile(new File(path));
                        }
                    });
                }
            }
        }
        
        // The builder is replaced after every result, saved or not, so the next run starts with an
        // empty log; the dump text was already copied into a string.
        logBuilder = new StringBuilder();

        Utility.runInUIThread(new Runnable()
        {
            @Override
            public final void run()
            {
                // With no results at all, every check shows imge_tanhao.
                if (results == null || results.size() == 0)
                {
                    netTestImage.setImageResource(R.drawable.imge_tanhao);
                    dnsImage.setImageResource(R.drawable.imge_tanhao);
                    hostTestImage.setImageResource(R.drawable.imge_tanhao);
                    interfaceTestImage.setImageResource(R.drawable.imge_tanhao);
                    pluginImage.setImageResource(R.drawable.imge_tanhao);
                }
                else
                {                        
                    // Each icon reads its own check's key; a missing key reads as false and also
                    // shows imge_tanhao, and a true value shows imge_duihao.
                    netTestImage.setImageResource(results.get(R.string.faultdiagnosis_test1) ? R.drawable.imge_duihao : R.drawable.imge_tanhao);
                    dnsImage.setImageResource(results.get(R.string.faultdiagnosis_test2) ? R.drawable.imge_duihao : R.drawable.imge_tanhao);
                    hostTestImage.setImageResource(results.get(R.string.faultdiagnosis_test3) ? R.drawable.imge_duihao : R.drawable.imge_tanhao);
                    interfaceTestImage.setImageResource(results.get(R.string.faultdiagnosis_test4) ? R.drawable.imge_duihao : R.drawable.imge_tanhao);
                    pluginImage.setImageResource(results.get(R.string.faultdiagnosis_test5) ? R.drawable.imge_duihao : R.drawable.imge_tanhao);
                }
                
                if (radioImage != null)
                {
                    radioImage.clearAnimation();
                }
                
                // Hides the progress panel, shows the result panel and leaves focus on the retest
                // button when it exists.
                if (topContainer != null)
                {
                    topContainer.setVisibility(View.GONE);
                }
                if (bottomContainer != null)
                {
                    bottomContainer.setVisibility(View.VISIBLE);
                    bottomContainer.requestFocus();
                }
                if (retestButton != null)
                {
                    retestButton.requestFocus();
                }
            }
        });
    }

    @Override
    public final void onLog(final String line)
    {
        // Every line goes into the dump buffer with a CRLF ending, whether or not the debug list
        // exists.
        logBuilder.append(line + "\r\n");
        // The on-screen copy is posted because addLine notifies the list view; logAdapter is
        // checked again inside the runnable, since onDestroy may clear it before the post runs.
        if (logAdapter != null && handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (logAdapter != null)
                    {
                        logAdapter.addLine(line);
                    }
                }
            });
        }
    }

    /**
     * Builds one comma-separated line of key=value pairs covering the app version, the
     * identifiers, the OS build fields and the CPU details, which is placed at the top of each
     * dump.
     */
    private static String buildDiagnosisHeader()
    {
        String log = "version=" + Utility.getVersionName();
        log += ", uuid=" + BaseSetting.getMyUUID();
        log += ", os=" + android.os.Build.VERSION.RELEASE;
        log += ", device=android";
        log += ", deviceid=" + BaseSetting.getDeviceID();
        log += ", userid=" + BaseSetting.getUserID();
        log += ", app=" + BaseSetting.getAppArg();
        log += ", region=" + BaseSetting.getConfig("config_ipinfo", "");
        log += ", model=" + android.os.Build.MODEL;
        log += ", buildboard=" + android.os.Build.BOARD;
        log += ", buildbrand=" + android.os.Build.BRAND;
        log += ", buildcpuabi=" + android.os.Build.CPU_ABI;
        log += ", builddevice=" + android.os.Build.DEVICE;
        log += ", builddisplay=" + android.os.Build.DISPLAY;
        // A NoSuchFieldError on FINGERPRINT drops only that one pair; the rest of the header is
        // still built.
        try {
            log += ", buildfingerprint=" + android.os.Build.FINGERPRINT;
        } catch (NoSuchFieldError e) { }
        log += ", buildhost=" + android.os.Build.HOST;
        log += ", buildid=" + android.os.Build.ID;
        log += ", buildmanufacturer=" + android.os.Build.MANUFACTURER;
        log += ", buildproduct=" + android.os.Build.PRODUCT;
        log += ", buildtags=" + android.os.Build.TAGS;
        log += ", buildtype=" + android.os.Build.TYPE;
        log += ", builduser=" + android.os.Build.USER;
        
        // The processor and feature strings from CpuInfo are appended last.
        CpuInfo cpuInfo = new CpuInfo();
        log += ", cpuprocessor=" + cpuInfo.getProcessor();
        log += ", cpufeature=" + cpuInfo.getFeatures();
        return log;
    }
}
