/*
 * Shows the audio files saved in the app's audio directory as a vertical list, newest first, under
 * a banner ad that preferences can hide. onCreate builds the list and adapter, then loads files
 * through FileLoadTask once read-storage permission is held, and asks for that permission first on
 * API 23 and above. The task lists and sorts files off the main thread, then gives the adapter a
 * fresh list and switches between the list and an empty-data text. A broadcast receiver registered
 * in onCreate and unregistered in onDestroy reruns the load when audio changes or ads are removed.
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
import com.lordavia.electrodrumpad.adapter.AudioAdapter;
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

public class AudioListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AudioAdapter adapter;
    private BannerAdView bannerAd;
    private LinearLayout adContainer;

    private TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        findViewById(R.id.back).setOnClickListener(this);
        initAdView();
        noDataText = (TextView) findViewById(R.id.noDataTv);
        recyclerView = (RecyclerView) findViewById(R.id.audioListView);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AudioAdapter(this);
        recyclerView.setAdapter(adapter);
        BroadcastHelper.register(receiver);
        // Below API 23 the install-time grant covers storage reads, so the task runs at once; from
        // API 23 on, request code 20 links this request to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
            } else {
                new FileLoadTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR);
            }
        } else {
            new FileLoadTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR);
        }
    }

    /**
     * Adds the banner to its container; onResume decides whether the container shows.
     */
    @Override
    public void initAdView() {
        super.initAdView();
        adContainer = (LinearLayout) findViewById(R.id.lvAds);
        // The factory may return null; every later use of bannerAd checks for that, and with null
        // the container stays empty.
        bannerAd = AdFactory.getInstance().createBannerAdView(this, AdSize.AdSizeType.BANNER, "YOUR_ADMOB_BANNER_UNIT_ID");
        if (bannerAd != null) {
            adContainer.addView(bannerAd);
            bannerAd.loadAd();
        }
    }

    protected void onResume() {
        super.onResume();
        // Returns early if initAdView has not set the container.
        if (adContainer == null) return;
        SharedPreferences preferences = getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        // The banner shows only when it exists, no purchase flag is set, and the no-ad expiry is
        // unset (-1) or already passed; for example, an expiry of 1000 with the clock at 2000
        // shows ads, while an expiry later than now hides them.
        long value = preferences.getLong("KEY_NO_AD_EXPIRE", -1);
        if (bannerAd != null && (value == -1 || System.currentTimeMillis() >= value) && !preferences.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        if (bannerAd != null) bannerAd.resume();
    }

    protected void onPause() {
        super.onPause();
        if (bannerAd != null) bannerAd.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate, so the receiver stops getting broadcasts
        // once the activity is gone.
        BroadcastHelper.unregister(receiver);
        if (bannerAd != null) bannerAd.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("音频列表界面");
    }

    @Override
    public void onClick( View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Both actions reload the files; the remove-ad action also hides the view with id ad when the
     * layout has one.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastHelper.ACTION_AUDIO_CHANGED)) {
                new FileLoadTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR);
            } else if (intent.getAction().equals(BroadcastHelper.ACTION_REMOVE_AD)) {
                new FileLoadTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR);
                View ad = findViewById(R.id.ad);
                if(ad != null)ad.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 20 from onCreate is handled here; the grant counts only if the first
        // permission is READ_EXTERNAL_STORAGE and it was granted, otherwise an explanation dialog
        // is shown.
        if (requestCode == 20) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new FileLoadTask().executeOnExecutor(AsyncLoader.DEFAULT_EXECUTOR);
            } else {
                showErrorDialog(R.string.desc_read_external_storage);
            }
        }
    }

    /**
     * Cancel only closes the dialog and leaves the activity open with an empty list, while confirm
     * closes the activity.
     */
    private void showErrorDialog(int descRes) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setListener(new MessageDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
        dialog.setMessage(Html.fromHtml(getString(descRes)));
        dialog.show();
    }

    /**
     * The String inputs go unused; the sorted List<File> built in the background is passed to
     * onPostExecute.
     */
    private class FileLoadTask extends AsyncLoader<String, Integer, List<File>> {

        @Override
        protected List<File> doInBackground(String... strings) {
            // listFiles returns null when the directory is missing or can't be read, and that
            // leaves the list empty.
            File[] fileList = AudioFiles.getAudiosDir(AudioListActivity.this).listFiles();
            List<File> files = new ArrayList<File>();
            if (fileList != null) {
                for (File file : fileList) {
                    // Keeps regular files whose name has no ".temp" anywhere in it, so
                    // "beat.temp.wav" and all subdirectories are skipped.
                    if (file.isFile() && !file.getName().contains(".temp")) {
                        files.add(file);
                    }
                }
            }
            // Newest files first
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare( File lhs,  File rhs) {
                    return compareFiles(lhs, rhs);
                }

                // Sorts by last-modified time, newest first: a file at 200 ms comes before one at
                // 100 ms, and files with equal times keep their listing order because
                // Collections.sort is stable.
                public int compareFiles( File file,  File file1) {
                    if (file.lastModified() > file1.lastModified()) {
                        return -1;
                    } else if (file.lastModified() == file1.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            return files;
        }

        @Override
        protected void onPostExecute(List<File> result) {
            List<File> audioFiles = new ArrayList<File>();

            // The empty-data text replaces the list only on the two channels checked here; on any
            // other channel an empty result still shows the empty RecyclerView.
            if((ElectronicMusicPadsApp.isGoogleProChannel() || ElectronicMusicPadsApp.isUcChannel()) && result.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            }
            // The result is copied into a new list before the adapter gets it.
            audioFiles.addAll(result);
            AudioListActivity.this.adapter.setData(audioFiles);
        }
    }
}
