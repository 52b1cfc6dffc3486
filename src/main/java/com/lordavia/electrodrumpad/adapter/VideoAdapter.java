/*
 * Lists recorded video files as thumbnail rows between native ad rows that AdListAdapter inserts
 * from the video slot. It loads files in batches of 5. Tapping a row opens VideoDetailActivity
 * with the file path. The edit button or a long press opens a bottom menu to share or delete the
 * file. Ad rows and batch loading stay with the parent class, so each override falls back to
 * super.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.activitys.VideoDetailActivity;
import com.lordavia.electrodrumpad.activitys.VideoListActivity;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.image.ImageLoader;
import com.lordavia.electrodrumpad.share.ShareGridFragment;
import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.electrodrumpad.utils.AdManager;
import com.lordavia.electrodrumpad.widget.BottomMenuDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoAdapter extends AdListAdapter<File> {
    private VideoListActivity activity;

    public VideoAdapter(VideoListActivity activity) {
        super(activity);
        // The parent adds this many files per batch after at most one ad. With 12 videos, the
        // first load shows an ad and 5 files. Binding the last row then loads another ad and the
        // next 5.
        this.batchSize = 5;
        // Must be set before setData, which requests the first ad from this slot.
        this.adSlot = AdManager.videoSlot;
        this.activity = activity;
    }

    private List cachedFiles = new ArrayList();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIDEO_VIEW_TYPE) {
            final View view = inflater.inflate(R.layout.video_item, parent, false);
            return new VideoViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIDEO_VIEW_TYPE) {
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // Non-null, because only File entries get this view type.
            File file = getItem(position);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The thumbnail is loaded asynchronously from the file's path by the shared image
            // loader.
            ImageLoader.getInstance().
                    getLoader().
                    display(file.getAbsolutePath(), videoHolder.thumbnail);
            // Shows the file's last-modified time as local date and time.
            videoHolder.dateView.setText(sf.format(new Date(file.lastModified())));
            videoHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(videoHolder);
                }
            });
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, since inserted ads and removed rows move
                    // rows after binding.
                    File file = getItem(videoHolder.getAdapterPosition());
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    // The detail screen receives the absolute path under this extra key.
                    intent.putExtra("EXTRA_VIDEO_PATH", file.getAbsolutePath());
                    activity.startActivity(intent);
                }
            });
            videoHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showMenu(videoHolder);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
        // Must still run so the parent loads the next batch when the last row is bound.
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected int getLayoutId() {
        // The free channel uses its own video ad row layout.
        if (ElectronicMusicPadsApp.isFreeChannel()) {
            return R.layout.express_xiaomi_ad_video_view_item;
        }
        return R.layout.express_ad_video_view_item;
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView dateView;
        TextView fileSizeView;
        ImageView thumbnail, editButton;

        VideoViewHolder(View itemView) {
            super(itemView);
            this.dateView = (TextView) itemView.findViewById(R.id.fileName);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.icon);
            this.editButton = (ImageView) itemView.findViewById(R.id.ivEdit);
            this.fileSizeView = (TextView) itemView.findViewById(R.id.tvFileSize);
            this.itemView = itemView;
        }
    }

    /**
     * Kept distinct from the parent's ad view type, which is 1.
     */
    private static final int VIDEO_VIEW_TYPE = 2;

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null) {
            return VIDEO_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    public void showMenu(final VideoViewHolder holder) {
        // The file is fixed when the menu opens, but the delete removes the row at the holder's
        // position at the moment of the tap.
        final File file = getItem(holder.getAdapterPosition());
        final BottomMenuDialog dialog = new BottomMenuDialog(activity);
        dialog.addItem(R.string.share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share grid for the video's path as a dialog fragment.
                ShareGridFragment.newInstance(file.getAbsolutePath()).show(activity.getSupportFragmentManager(), "ShareDialogFragment");
            }
        });
        dialog.addDangerItem(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackEvent("点击", "列表视频删除", "");
                String fileName = file.getName();
                File deleteFile = new File(file.getAbsolutePath());
                // The toast and row removal follow only a delete that worked.
                if (deleteFile.delete()) {
                    Toast.makeText(activity, activity.getString(R.string.delete_succeed, fileName), Toast.LENGTH_SHORT).show();
                    removeItem(holder.getAdapterPosition());
                }

            }
        });
        // Touching outside the menu dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
