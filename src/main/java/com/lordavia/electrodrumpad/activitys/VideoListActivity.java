/*
 * Lists the app's saved video files, newest first, under a banner ad whose visibility follows the
 * remove-ad purchase and a timed no-ad period. onCreate builds the list, registers one receiver
 * for ad-removal, logo-removal and audio-change broadcasts, and loads files once read access to
 * external storage is available, asking for it first when needed. Every load runs LoadVideosTask
 * on the shared executor: listing and sorting happen off the main thread and onPostExecute hands
 * the result to the adapter. The banner is created in initAdView, its visibility is set on every
 * resume, and it is paused, resumed and destroyed with the activity.
 */
package com.lordavia.electrodrumpad.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.AdSize;
import com.lordavia.ad.base.BannerAdView;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.adapter.VideoAdapter;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.task.AsyncLoader;
import com.lordavia.electrodrumpad.sound.AudioFiles;
import com.lordavia.electrodrumpad.util.BroadcastHelper;
import com.lordavia.electrodrumpad.utils.AdFactory;
import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.electrodrumpad.widget.MessageDialog;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListActivity extends BaseActivity {

    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LinearLayout adContainer;
    private BannerAdView bannerAd;
    /**
     * Each of the three broadcasts reloads the list so the adapter is rebuilt with the current
     * state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastHelper.ACTION_REMOVE_AD)
                    || intent.getAction().equals(BroadcastHelper.ACTION_AUDIO_CHANGED)) {
                new LoadVideosTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR, new String[0]);
            } else if (intent.getAction().equals(BroadcastHelper.ACTION_REMOVE_LOGO)) {
                new LoadVideosTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR, new String[0]);
                // Logo removal also hides the placeholder view that BaseActivity.initAdView may
                // have left visible.
                View adView = findViewById(R.id.ad);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen to analytics each time it becomes visible.
        Analytics.getInstance().trackScreen("\u89c6\u9891\u5217\u8868");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after setContentView, since both this override and the base version look up
        // views in this layout.
        initAdView();

        emptyView = (TextView) findViewById(R.id.noDataTv);
        recyclerView = (RecyclerView) findViewById(R.id.audioListView);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(this);
        recyclerView.setAdapter(adapter);
        // The same receiver is registered for three actions and removed once in onDestroy.
        BroadcastHelper.registerRemoveAdReceiver(receiver);
        BroadcastHelper.registerRemoveLogoReceiver(receiver);
        BroadcastHelper.registerChangedReceiver(receiver);
        // Storage permission is a runtime request from API 23; without it the load waits for
        // onRequestPermissionsResult, matched by request code 20.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        } else {
            new LoadVideosTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR, new String[0]);
        }
    }

    /**
     * Adds the banner to its container; onResume decides whether the container shows.
     */
    @Override
    public void initAdView() {
        super.initAdView();
        adContainer = (LinearLayout) findViewById(R.id.lvAds);
        // The factory can return null, in which case nothing is added and onResume keeps the
        // container hidden.
        bannerAd = AdFactory.getInstance().createBannerAdView(this, AdSize.AdSizeType.BANNER, "YOUR_ADMOB_BANNER_UNIT_ID");
        if (bannerAd != null) {
            adContainer.addView(bannerAd);
            bannerAd.loadAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing to toggle if the container was never found.
        if (adContainer == null)
            return;

        SharedPreferences pf = getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        // Expiry time in epoch milliseconds for a temporary no-ad period; -1 means none was
        // stored.
        long time = pf.getLong("KEY_NO_AD_EXPIRE", -1);//持续时间

        boolean isPro = pf.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        // The container is hidden after the remove-ad purchase, when no banner exists, or until
        // the stored expiry passes; an expiry one hour ahead keeps it hidden for that hour and the
        // first resume after it shows it again.
        if (isPro || bannerAd == null) {
            adContainer.setVisibility(View.GONE);
        } else if (time != -1 && System.currentTimeMillis() < time) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (bannerAd != null)
            bannerAd.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused here and resumed in onResume, following the activity's visibility.
        if (bannerAd != null)
            bannerAd.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered for three actions in onCreate.
        BroadcastHelper.unregister(receiver);
        if (bannerAd != null) bannerAd.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 20, sent from onCreate, is handled.
        switch (requestCode) {
            case 20: {
                // The result arrays are empty when the request was interrupted
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //加载数据
                    new LoadVideosTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR, new String[0]);
                } else {
                    // Denial leaves the list unloaded and explains why; the dialog's cancel closes
                    // the screen.
                    showDescDialog(R.string.desc_read_external_storage);
                }
            }
        }
    }

    private void showDescDialog(int id) {
        // Confirm only closes the dialog and keeps the screen open with no load started; cancel
        // finishes the activity.
        final MessageDialog dialog = new MessageDialog(VideoListActivity.this);
        dialog.setListener(new MessageDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        // The string resource may hold HTML markup, which fromHtml turns into styled text.
        dialog.setMessage(Html.fromHtml(getString(id)));
        dialog.show();
    }

    /**
     * Loads and sorts the video directory off the main thread, then updates the views on
     * completion.
     */
    private class LoadVideosTask extends AsyncLoader<String, Integer, List<File>> {

        @Override
        protected List<File> doInBackground(String... params) {
            // listFiles returns null when the directory is missing or unreadable, which the null
            // check turns into an empty list.
            File[] files = AudioFiles.getVideosDir(VideoListActivity.this).listFiles();
            List<File> videoFiles = new ArrayList<File>();
            if (files != null) {
                for (File file : files) {
                    // Directories and any file whose name contains .temp are left out.
                    if (file.isFile() && !file.getName().contains(".temp")) {
                        videoFiles.add(file);
                    }
                }
            }
            // Sorts newest first by last-modified time: files modified at 200 and 100 give -1 for
            // (200, 100), so the 200 file comes first; equal times keep their order, since
            // Collections.sort is stable.
            Collections.sort(videoFiles, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByModified((File) lhs, (File) rhs);
                }

                public int compareByModified(File file1, File file2) {
                    //降序：最新文件在前，老的在后；
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() == file2.lastModified()) {
                        return 0;
                    }
                    return 1;
                }
            });
            return videoFiles;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            // Only these two channels swap in the empty-state text when no files exist; other
            // channels always show the list, even if it is empty.
            if (ElectronicMusicPadsApp.isGoogleProChannel() || ElectronicMusicPadsApp.isUcChannel()) {
                if (files.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // The adapter receives the list in every case, including an empty one.
            adapter.setData(files);
        }
    }
}
