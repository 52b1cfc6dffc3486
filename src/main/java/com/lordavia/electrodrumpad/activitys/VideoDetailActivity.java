/*
 * Plays one video file whose path arrives in the intent extra EXTRA_VIDEO_PATH, with a control
 * overlay that a tap toggles, a seek bar, share and delete. Playback starts once VideoView reports
 * it is prepared, and that step also sets the seek bar range to the duration in milliseconds.
 * PlayerHandler drives two timed loops on the main thread. SHOW_PROGRESS refreshes position and
 * time every second while the controls are up, and FADE_OUT hides the overlay a set time after it
 * was shown unless the user is dragging. The completed flag makes the bar show the full duration
 * after playback ends and resets it to zero on replay.
 */
package com.lordavia.electrodrumpad.activitys;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.electrodrumpad.share.ShareGridFragment;
import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.electrodrumpad.util.BroadcastHelper;
import com.lordavia.electrodrumpad.util.DurationFormat;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final int FADE_OUT = 1;              //隐藏控制组件
    private static final int SHOW_PROGRESS = 2;         //显示播放进度

    private PlayerHandler handler;
    private String videoPath;

    private VideoView videoView;
    private View controlBar;    //播放控制栏
    private View topBar;        //顶部栏

    private ImageView playButton;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Read by FADE_OUT so the overlay stays up while a drag is under way.
     */
    private boolean seeking = false;    //用户是否正在拖动进度条
    /**
     * Set on completion and cleared on prepare and on replay; while it is set, updateProgress pins
     * the bar to the full duration.
     */
    private boolean completed;          //播放是否已经完成

    /**
     * Set in onDestroy so PlayerHandler ignores messages still in the queue.
     */
    private boolean destroyed = false;

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("视频详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        initAdView();

        handler = new PlayerHandler(this);
        controlBar = findViewById(R.id.llBottomControlView);
        topBar = findViewById(R.id.llTop);

        playButton = (ImageView) findViewById(R.id.ivPlay);
        progressBar = (SeekBar) findViewById(R.id.sbProgress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds because max is set to the duration in onPrepared.
                // Only user drags seek; setProgress from updateProgress would otherwise feed
                // back into seekTo.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });

        currentTimeView = (TextView) findViewById(R.id.tvStartTime);
        totalTimeView = (TextView) findViewById(R.id.tvEndTime);

        findViewById(R.id.butShare).setOnClickListener(this);
        findViewById(R.id.butDelete).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        playButton.setOnClickListener(this);

        videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts at once. showControls then shows the overlay with a first
                // progress update and fades it two seconds later, since the video is now playing.
                mp.start();
                completed = false;
                totalTimeView.setText(DurationFormat.formatDuration(mp.getDuration()));
                progressBar.setMax(mp.getDuration());
                showControls(2000);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A negative timeout keeps the overlay up; a stopped video schedules no fade
                // anyway.
                completed = true;
                showControls(-1);
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift of a tap toggles the overlay; returning true consumes every touch
                // event on the video.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (controlBar.getVisibility() == View.VISIBLE)
                        hideControls();
                    else showControls(2000);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butShare) //分享
        {
            ShareGridFragment.newInstance(videoPath).show(getSupportFragmentManager(), "ShareDialogFragment");
        } else if (v.getId() == R.id.butDelete) // 删除
        {
            Analytics.getInstance().trackEvent("点击", "详情视频删除", "");
            File file = new File(videoPath);
            // A file that could not be deleted stays on this screen.
            if (file.delete()) {
                Toast.makeText(this, getResources().getString(R.string.delete_succeed, videoPath), Toast.LENGTH_SHORT).show();
                BroadcastHelper.notifyChanged();
                finish();
            }
        } else if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.ivPlay) {  //播放
            // Pausing cancels both loops, so the overlay stays up and the time stops changing.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.play);
                handler.removeMessages(SHOW_PROGRESS);
                handler.removeMessages(FADE_OUT);
            } else {
                videoView.start();
                // updateProgress runs while completed is still set, so after a finished video the
                // bar first shows the full duration and is then reset to 0 below.
                updateProgress();
                if (completed) {
                    progressBar.setProgress(0);
                    currentTimeView.setText(DurationFormat.formatDuration(0L));
                }
                completed = false;
                playButton.setImageResource(R.drawable.pause);
                // Old messages are removed before reposting so repeated taps don't run two
                // progress loops. The overlay fades after 2000 ms and progress updates every 1000
                // ms.
                handler.removeMessages(FADE_OUT);
                handler.removeMessages(SHOW_PROGRESS);

                handler.sendEmptyMessageDelayed(FADE_OUT, 2000L);
                handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000L);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Shows the overlay and refreshes it at once. The progress loop and the fade start only while
     * the video is playing. A timeout of 0 or less, or a stopped video, leaves the overlay up with
     * no pending fade, as after completion.
     */
    private void showControls(int timeout) {
        controlBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        updateProgress();
        handler.removeMessages(FADE_OUT);
        if (videoView.isPlaying()) {
            handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000L);
        }
        if (timeout > 0 && videoView.isPlaying())
            handler.sendEmptyMessageDelayed(FADE_OUT, timeout);
    }

    /**
     * Stops only the progress loop, since the hidden bar and time need no refresh.
     */
    private void hideControls() {
        controlBar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        handler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Weak reference so delayed messages don't keep a closed activity alive. Messages for a
     * collected or destroyed activity are dropped, which ends their loops.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<VideoDetailActivity> activityRef;

        public PlayerHandler(VideoDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoDetailActivity videoDetailActivity = activityRef.get();
            if (videoDetailActivity == null || videoDetailActivity.destroyed) return;
            switch (msg.what) {
                case FADE_OUT:
                    Logger.debug("jdoe", "FADE_OUT");
                    // While the user drags, the fade tries again every 2000 ms until the drag
                    // ends.
                    if (videoDetailActivity.seeking) {
                        sendEmptyMessageDelayed(FADE_OUT, 2000L);
                    } else {
                        videoDetailActivity.hideControls();
                    }
                    break;
                case SHOW_PROGRESS:
                    Logger.debug("jdoe", "SHOW_PROGRESS");
                    videoDetailActivity.updateProgress();
                    // Reposts itself every second until pause or hideControls removes it.
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000L);
                    break;
            }
        }
    }

    /**
     * Refreshes the seek bar, time label and play icon from VideoView. After completion the
     * duration is shown in place of the position, so the bar reads full. The icon follows
     * isPlaying, not the completed flag.
     */
    private void updateProgress() {
        int position = videoView.getCurrentPosition();
        if (completed) {
            progressBar.setProgress(videoView.getDuration());
            currentTimeView.setText(DurationFormat.formatDuration(videoView.getDuration()));
        } else {
            progressBar.setProgress(position);
            currentTimeView.setText(DurationFormat.formatDuration(position));
        }

        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.pause);
        } else {
            playButton.setImageResource(R.drawable.play);
        }
    }
}
