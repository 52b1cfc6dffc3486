/*
 * Lets the user put a still picture to an audio file, play the audio over it, and encode both into
 * an MP4 that is saved and can be shared. onCreate reads the audio path and the save-or-share mode
 * from the intent, prepares a MediaPlayer and sends every button to onClick. A picture comes from
 * the camera or the gallery, goes through CropImageActivity, and comes back in onActivityResult as
 * cropPath. Saving or sharing calls generateVideo, which encodes on a worker thread and then posts
 * WHAT_GENERATE_VIDEO_FINISHED to ProgressHandler on the main thread; the handler reports the
 * result and, after a share tap, passes the file on. outputPath also marks that the current
 * picture is already encoded: a new crop clears it, so the next save or share encodes again.
 */
package com.lordavia.electrodrumpad.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.AdSize;
import com.lordavia.ad.base.BannerAdView;
import com.lordavia.ad.base.Logger;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.sound.AudioFiles;
import com.lordavia.electrodrumpad.sound.BitmapVideoWriter;
import com.lordavia.electrodrumpad.util.BroadcastHelper;
import com.lordavia.electrodrumpad.util.DurationFormat;
import com.lordavia.electrodrumpad.util.ImageUtils;
import com.lordavia.electrodrumpad.util.ShareUtils;
import com.lordavia.electrodrumpad.util.ShareUtils.SharePlatform;
import com.lordavia.electrodrumpad.utils.AdFactory;
import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.electrodrumpad.widget.BottomMenuDialog;
import com.lordavia.electrodrumpad.widget.LoadingDialog;
import com.lordavia.electrodrumpad.widget.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that a single onClick can route every button by view id.
 */
public class AudioToMVActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity through a WeakReference, so a queued or delayed message does not keep a
     * finished activity reachable. Once the activity is gone or flagged destroyed, messages are
     * dropped.
     */
    private static class ProgressHandler extends Handler {

        private WeakReference<AudioToMVActivity> activityRef;

        public ProgressHandler(AudioToMVActivity activity) {
            activityRef = new WeakReference<AudioToMVActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioToMVActivity activity = activityRef.get();
            // Messages can still arrive after onDestroy, for example the worker thread's finish
            // message, and touching views or dialogs then is skipped.
            if (null != activity && !activity.destroyed) {
                switch (msg.what) {
                    case WHAT_SHOW_PROGRESS:
                        Logger.debug("jdoe", "WHAT_SHOW_PROGRESS");
                        activity.updateProgress();
                        // Re-posts itself every second, so the tick loop runs until
                        // removeMessages(WHAT_SHOW_PROGRESS) in pausePlayback or in the completion
                        // listener.
                        sendEmptyMessageDelayed(WHAT_SHOW_PROGRESS, 1000);
                        break;

                    case WHAT_GENERATE_VIDEO_FINISHED:
                        activity.dismissProgressDialog();
                        // The worker thread sets outputPath to null when encoding throws, so null
                        // here means the save failed.
                        if (activity.outputPath != null) {
                            Toast.makeText(activity, R.string.save_succeed, Toast.LENGTH_SHORT).show();
                            activity.fileNameView.setVisibility(View.VISIBLE);
                            activity.fileNameView.setText(activity.getString(R.string.save_to) + "\n"
                                    + activity.outputPath);
                        } else {
                            Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }

                        // Shares only a saved video; after a failure the next tap tries again.
                        // Only the share buttons set shareAfterSave to true; saveVideo passes
                        // false.
                        if (activity.shareAfterSave && activity.outputPath != null) {
                            activity.shareToPlatform(activity.shareChannel);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Message codes used by ProgressHandler and the encoding thread. They belong to the Handler,
     * so sharing values 1 and 2 with the request codes below causes no clash.
     */
    private static final int WHAT_SHOW_PROGRESS = 1;

    private static final int WHAT_GENERATE_VIDEO_FINISHED = 2;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
    private static final int CAMERA_REQUEST = 2;// 相机拍照
    private static final int PHOTO_REQUEST_ZOOM = 3;// 裁剪图片

    private ImageButton switchImageButton;
    private ImageView mvImageView;
    private ImageView logoImageView;
    private ImageButton playButton;
    private Button saveButton;
    private TextView titleView;
    private CheckBox removeLogoCheckBox;
    private TextView fileNameView;
    private LoadingDialog progressDialog;
    private String audioPath;
    private String outputPath;
    private String cropPath;
    private Uri takePhotoUri;
    /**
     * Bundle keys that let the camera output Uri and path survive activity recreation while the
     * camera app is in front. They are written in onSaveInstanceState and read back in onCreate.
     */
    private String takePhotoUriKey = "SAVED_INSTANCE_TAKE_PHOTO_URI";
    private String takePhotoFile;
    private String takePhotoFileKey = "SAVED_INSTANCE_TAKE_PHOTO_FILE";
    /**
     * True shows the save button; false leaves a share-only screen where a video is made only
     * through a share tap.
     */
    private boolean saveAsVideo;
    /**
     * Set by generateVideo before the worker starts and read by ProgressHandler once encoding
     * ends.
     */
    private SharePlatform shareChannel;
    private boolean shareAfterSave;
	private MediaPlayer mediaPlayer = null;
	private ProgressHandler handler;
    private SeekBar progressBar;
	private TextView currentTimeView;
    private TextView audioTimeView;
    private BannerAdView adView;
    private LinearLayout adContainer;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_audio_to_mv);
        initAdView();
        // Restore the previously serialized current uri and string file
        if (savedInstanceState != null) {
            Parcelable uri = savedInstanceState.getParcelable(takePhotoUriKey);
            if (uri != null) {
                takePhotoUri = (Uri) uri;
            }
            takePhotoFile = savedInstanceState.getString(takePhotoFileKey);
        }
        Intent intent = getIntent();
        // With the extra absent, the default false gives the share-only layout.
        saveAsVideo = intent.getBooleanExtra("EXTRA_IS_SAVE_AS_VIDEO", false);
        audioPath = intent.getStringExtra("EXTRA_AUDIO_PATH");
		removeLogoCheckBox = (CheckBox) findViewById(R.id.rbRemoveLogo);
		fileNameView = (TextView) findViewById(R.id.tvFileName);
        playButton = (ImageButton) findViewById(R.id.ibPlay);
        mvImageView = (ImageView) findViewById(R.id.ivMVImage);
		logoImageView = (ImageView) findViewById(R.id.ivLogo);
        switchImageButton = (ImageButton) findViewById(R.id.ibSwitchImage);
        saveButton = (Button) findViewById(R.id.butSave);
        titleView = (TextView) findViewById(R.id.tvTitle);
        adContainer = (LinearLayout) findViewById(R.id.lvAds);
        AdSize.AdSizeType adSizeType = AdSize.AdSizeType.BANNER;
        // On the Mi channel the banner is sized from dimension resources instead of the plain
        // banner size.
        if (ElectronicMusicPadsApp.isMiChannel()) {
        	adSizeType.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
        	adSizeType.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
        }
        adView = AdFactory.getInstance().createBannerAdView(AudioToMVActivity.this, adSizeType, "YOUR_ADMOB_BANNER_UNIT_ID");
        // The factory may return null, and the ad container is then left as the layout defines it.
        if(adView != null) {
        	adContainer.setVisibility(View.VISIBLE);
        	adContainer.addView(adView);
        	adView.loadAd();
        }

		progressBar = (SeekBar)findViewById(R.id.sbProgress);
		currentTimeView = (TextView)findViewById(R.id.tvCurrentTime);
        audioTimeView = (TextView)findViewById(R.id.tvAudioTime);

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek the player. setProgress calls from updateProgress fire this
				// listener too, with fromUser false, so they do not seek back.
				if(fromUser && mediaPlayer != null) {
					mediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Changes only the on-screen logo preview. generateVideo reads isChecked on its own to
		// choose which image is encoded.
		removeLogoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					logoImageView.setVisibility(View.GONE);
				} else {
					logoImageView.setVisibility(View.VISIBLE);
				}
			}
		});


		playButton.setOnClickListener(this);
        switchImageButton.setOnClickListener(this);
        mvImageView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ibShareFaceBook).setOnClickListener(this);
        findViewById(R.id.ibShareGooglePlus).setOnClickListener(this);
        findViewById(R.id.ibShareInstagram).setOnClickListener(this);
        findViewById(R.id.ibShareYoutube).setOnClickListener(this);
        findViewById(R.id.ibShareOther).setOnClickListener(this);
        findViewById(R.id.ibSwitchImage).setOnClickListener(this);
        findViewById(R.id.butSave).setOnClickListener(this);
		
        // In share mode the save button is hidden and the title says share.
        if (saveAsVideo) {
            saveButton.setText(R.string.save);
            titleView.setText(R.string.save_as_video);
        } else {
            saveButton.setVisibility(View.GONE);
            titleView.setText(R.string.share);
        }
        // Created on the main thread, so its messages, including those posted from the encoding
        // thread, run there and may touch views.
        handler = new ProgressHandler(AudioToMVActivity.this);

		initMediaPlayer();
		// Paired with the unregister in onDestroy.
		BroadcastHelper.register(adReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("保存为视频");
    }

    @Override
	protected void onResume() {
		super.onResume();
		if(adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adView != null) {
			adView.pause();
		}
	}

	private boolean destroyed;

    @Override
    protected void onDestroy() {
        // Set before anything else, so handler messages that arrive during or after teardown are
        // ignored.
        destroyed = true;
        super.onDestroy();
        if(adView != null) {
        	adView.destroy();
        }
        if (mediaPlayer != null) {
            // Frees the native player; null makes the later checks skip it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The cropped file is kept across saves (see generateVideo), so it is deleted only when
        // the screen closes.
        if (cropPath != null) {
            File cropFile = new File(cropPath);
            cropFile.delete();
        }
        BroadcastHelper.unregister(adReceiver);
    }

	// Creates and prepares the media player for the audio file
	private void initMediaPlayer() {

		// Only the first call builds a player. The seek bar works in milliseconds because its max
		// comes from getDuration; a three-minute track gives a max of 180000.
		if(mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When playback ends, the controls come back, the position resets to zero and
					// the one-second tick loop stops.
					playButton.setVisibility(View.VISIBLE);
					switchImageButton.setVisibility(View.VISIBLE);
					currentTimeView.setText(DurationFormat.formatDuration(0));
					progressBar.setProgress(0);
					handler.removeMessages(WHAT_SHOW_PROGRESS);
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer = mp;
					int duration = mp.getDuration();
					progressBar.setMax(duration);
					progressBar.setProgress(0);
					audioTimeView.setText(DurationFormat.formatDuration(duration));
					currentTimeView.setText(DurationFormat.formatDuration(0));
				}
			});
			try {
				mediaPlayer.setDataSource(audioPath);
				mediaPlayer.prepare();
			} catch (IOException e) {
				Logger.warn("AudioToMVActivity", "initMediaPlayer error ", e);
				// Without a prepared player, play does nothing.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Does nothing when preparation failed. The first progress tick comes one second after start,
	 * and after start isPlaying is true, so the controls are hidden.
	 */
	private void startPlayback() {
		if (mediaPlayer == null) return;
		mediaPlayer.start();
		handler.sendEmptyMessageDelayed(WHAT_SHOW_PROGRESS, 1000);
		updatePlayControls();
	}

    // Hides the play and switch buttons while audio is playing
    private void updatePlayControls() {
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			playButton.setVisibility(View.GONE);
			switchImageButton.setVisibility(View.GONE);
		} else {
			playButton.setVisibility(View.VISIBLE);
			switchImageButton.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Stops the tick loop and then shows the exact paused position, which could otherwise lag by
	 * up to a second.
	 */
	private void pausePlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		handler.removeMessages(WHAT_SHOW_PROGRESS);
		updatePlayControls();
        updateProgress();
	}

	private void togglePlayback() {
		// The play button's visibility stands in for the playing state. updatePlayControls hides
		// it only while the player is playing.
		if (playButton.getVisibility() == View.GONE) {
			pausePlayback();
		} else {
			startPlayback();
		}
		updatePlayControls();
	}

	/**
	 * Expects mediaPlayer to be non-null. The position in milliseconds drives both the seek bar
	 * and the time label.
	 */
	private void updateProgress() {
    	int time = mediaPlayer.getCurrentPosition();
        progressBar.setProgress(time);
        currentTimeView.setText(DurationFormat.formatDuration(time));
	}


	/**
	 * Every share button goes through shareToPlatform, which encodes first when no video exists
	 * yet.
	 */
	@Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.ibShareFaceBook) {
            shareToPlatform(SharePlatform.FACEBOOK);
        } else if (v.getId() == R.id.ibShareYoutube) {
            shareToPlatform(SharePlatform.YOUTUBE);
        } else if (v.getId() == R.id.ibShareInstagram) {
            shareToPlatform(SharePlatform.INSTAGRAM);
        } else if (v.getId() == R.id.ibShareGooglePlus) {
            shareToPlatform(SharePlatform.GOOGLE_PLUS);
        } else if (v.getId() == R.id.ibShareOther) {
            shareToPlatform(SharePlatform.OTHER);
        } else if (v.getId() == R.id.ibPlay) {
            // The play button only starts playback. Tapping the picture toggles between play and
            // pause.
            startPlayback();
        } else if (v.getId() == R.id.ivMVImage) {
			togglePlayback();
		} else if (v.getId() == R.id.ibSwitchImage) {
            // Both menu entries end in openCropActivity through onActivityResult, so every chosen
            // picture is cropped before use.
            BottomMenuDialog actionSheet = new BottomMenuDialog(this);
            actionSheet.setCanceledOnTouchOutside(true);
            actionSheet.setCancelable(true);
            actionSheet.addItem(R.string.user_shoot, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 用户拍照
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File tempDir = AudioFiles.getTempDir(ElectronicMusicPadsApp.getAppContext());
                    File photoFile = new File(tempDir, "take_photo.jpg");
                    // Kept in a field and saved in instance state, since the activity may be
                    // recreated before the camera returns.
                    takePhotoFile = photoFile.getAbsolutePath();
                    // 指定调用相机拍照后照片的储存路径
                    if (Build.VERSION.SDK_INT >= 24) {
                        takePhotoUri = FileProvider.getUriForFile(ElectronicMusicPadsApp.getAppContext(),
                                "com.drumpad.launcherpad.djpad.minions.fileProvider", photoFile);
                    } else {
                        takePhotoUri = Uri.fromFile(photoFile);
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }
            });
            actionSheet.addItem(R.string.select_photo, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 启动系统相册
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            });
            actionSheet.show();
        } else if (v.getId() == R.id.butSave) {
            // A non-null outputPath means the current picture is already encoded, so repeat taps
            // only show the success toast instead of encoding again.
            if (outputPath == null) {
                saveVideo();
            } else {
                Toast.makeText(this, R.string.save_succeed, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * On the remove-ad broadcast, hides the ad container and any view with id ad. Other actions
     * are ignored.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(intent.getAction().equals(BroadcastHelper.ACTION_REMOVE_AD)) {
            	adContainer.setVisibility(View.GONE);
            	View adView = findViewById(R.id.ad);
            	if (adView != null) {
            		adView.setVisibility(View.GONE);
            	}
            }

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera step may outlive this instance, and the result intent may carry no data, so
        // both values must survive recreation.
        outState.putParcelable(takePhotoUriKey, takePhotoUri);
        outState.putString(takePhotoFileKey, takePhotoFile);
        Logger.debug("onSaveInstanceState mTakePhotoUri:" + takePhotoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored, so the picture and outputPath stay as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                // The gallery returns the picked image as the intent data.
                Uri uri = intent.getData();
                openCropActivity(uri);
            } else if (requestCode == CAMERA_REQUEST) {
                Uri uri;
                // intent 无数据时使用拍照前保存的 Uri
                if (intent == null || intent.getData() == null) {
                    Logger.debug("start onActivityResult uri:" + takePhotoUri);
                    uri = takePhotoUri;
                } else {
                    uri = intent.getData();
                }
                Logger.debug("onActivityResult uri:" + uri);
                if (uri == null) {
                    return;
                }
                openCropActivity(uri);
                // Cleared once the crop is launched, because they serve only this one camera
                // round.
                takePhotoUri = null;
                takePhotoFile = null;
            } else if (requestCode == PHOTO_REQUEST_ZOOM) {
                // 返回裁剪后的图片
                cropPath = intent.getStringExtra("EXTRA_CROP_RESULT");
                Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
                mvImageView.setImageBitmap(bitmap);
                // Clearing outputPath forces a new encode. After saving with picture A and
                // cropping picture B, the next share tap encodes B instead of sharing A's video.
                outputPath = null;
                fileNameView.setText("");
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 调用裁剪功能
     * 
     * @param uri 原始图片URI
     */
    public void openCropActivity(Uri uri) {
        // The crop screen gets the source Uri as its data and sends back a file path in
        // EXTRA_CROP_RESULT.
        Intent intent = new Intent(AudioToMVActivity.this, CropImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, PHOTO_REQUEST_ZOOM);
    }

    /**
     * Built lazily once. It cannot be cancelled, so the spinner stays until ProgressHandler
     * dismisses it when encoding ends.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * The null check covers a finish message arriving when the dialog was never built.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void saveVideo() {
        generateVideo(false, null);
    }

    /**
     * On Android M and later, a missing write permission leads to a request and a return with
     * nothing encoded, so the user taps again after granting. The share flag and channel are
     * stored before the thread starts, so the handler sees them.
     */
    private void generateVideo(final boolean shareAfterSave, SharePlatform channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                return;
            }
        }
        showProgressDialog();
        this.shareAfterSave = shareAfterSave;
        this.shareChannel = channel;
        // The worker reads cropPath and the checkbox and writes outputPath. Its result reaches the
        // UI only through the handler message at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (outputPath == null) {
                    // Locale.US keeps ASCII digits on any device; a save at 14:05:09 gives a name
                    // ending in -14-05-09.mp4.
                    String filename = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
                    outputPath = new File(AudioFiles.getVideosDir(AudioToMVActivity.this), filename).getAbsolutePath();
                }
                String imagePath = null;
                Bitmap bitmap;
                if (cropPath != null) {
                    // With the remove-logo box checked, the cropped file is used as it is, and it
                    // stays for the next save. Otherwise its logo copy is deleted below.
                    if (removeLogoCheckBox.isChecked()) {
                        imagePath = cropPath;
                    } else {
                        imagePath = ImageUtils.saveToFile(AudioToMVActivity.this, cropPath);
                    }
                    bitmap = BitmapFactory.decodeFile(imagePath);
                } else {
                    // With no crop, the built-in background is used. Equal inDensity and
                    // inTargetDensity turn off density scaling, so the bitmap keeps the resource's
                    // pixel size.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDensity = 480;
                    options.inTargetDensity = 480;
                    if (removeLogoCheckBox.isChecked()) {
                        bitmap = BitmapFactory.decodeResource(ElectronicMusicPadsApp.getAppContext().getResources(), R.drawable.video_bg, options);
                    } else {
                        imagePath = ImageUtils.saveToFile(AudioToMVActivity.this, R.drawable.video_bg);
                        bitmap = BitmapFactory.decodeFile(imagePath);
                    }
                }

                // encode runs on this thread. Any exception nulls outputPath, which the handler
                // reports as failure.
                BitmapVideoWriter audioToVideo = new BitmapVideoWriter(audioPath, bitmap, outputPath);
                try {
                    audioToVideo.encode();
                } catch (Exception e) {
                    outputPath = null;
                    Logger.warn(" audioToVideo.execute error", e);
                }
                // Deletes the temporary image made by saveToFile. cropPath itself is kept for
                // later saves and removed in onDestroy.
                if (imagePath != null && !imagePath.equals(cropPath)) {
                    File f = new File(imagePath);
                    f.delete();
                }
                // Sent whether or not encoding succeeded, so the progress dialog is always
                // dismissed.
                handler.obtainMessage(WHAT_GENERATE_VIDEO_FINISHED).sendToTarget();
            }
        }).start();
    }

    /**
     * With no video yet, it encodes with the share flag set. ProgressHandler then calls back here,
     * and the now non-null outputPath takes the share branch.
     */
    private void shareToPlatform(SharePlatform platform) {
        if (outputPath == null) {
            generateVideo(true, platform);
        } else {
            Analytics.getInstance().trackEvent("点击", "分享视频", "");
            ShareUtils.shareToPlatform(this, platform, outputPath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 10 is the request code used in generateVideo.
        if (requestCode == 10) {
            // Empty arrays, which come when the request is interrupted, are treated as a denial,
            // and an explanation dialog is shown.
            if (permissions.length == 0 || grantResults.length == 0
                    || !permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(R.string.desc_write_external_storage);
            }
        }
    }
    
    /**
     * Confirming only closes the dialog; cancelling leaves the screen altogether.
     */
    private void showPermissionDialog(int id) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setListener(new MessageDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                AudioToMVActivity.this.finish();
            }
        });
        // Html.fromHtml renders any markup in the string resource.
        dialog.setMessage(Html.fromHtml(getString(id)));
        dialog.show();
    }
}
