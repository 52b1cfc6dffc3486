/*
 * Lists audio files as rows between the native ad rows that AdListAdapter mixes in, telling the
 * two apart by whether getItem returns a File or null. File rows show the name and the
 * last-modified time. A tap opens a delete dialog, and confirming it removes the file from disk
 * and its row from the list. On the Google channel an interstitial follows both delete and cancel.
 * Ad rows and batch loading stay with the parent class, so every override falls back to super.
 */
package com.lordavia.electrodrumpad.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.utils.AdDisplayer;
import com.lordavia.electrodrumpad.utils.AdManager;
import com.lordavia.electrodrumpad.widget.DeleteDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//加载列表广告
public class AudioAdapter extends AdListAdapter<File> {
    private Activity activity;

    public AudioAdapter(Activity activity) {
        super(activity);

        // The parent's setData requests ad views from this slot, so it must be set before any data
        // is loaded.
        this.adSlot = AdManager.adSlot;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FILE_VIEW_TYPE) {
            final View view = inflater.inflate(R.layout.audio_item, parent, false);
            return new FileViewHolder(view);
        }

        // Ad rows inflate the layout chosen by getLayoutId below.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == FILE_VIEW_TYPE) {
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            // getItem returns null for ad views, but this view type is only given to File entries,
            // so file is non-null here.
            File file = getItem(position);
            fileHolder.fileNameView.setText(file.getName());
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            fileHolder.createTimeView.setText(activity.getResources().getString(R.string.create_time, sf.format(new Date(file.lastModified()))));
            fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the adapter position at click time instead of the bound position,
                    // because inserted ads and removed rows shift positions after binding.
                    final File file = getItem(fileHolder.getAdapterPosition());
                    DeleteDialog dialog = new DeleteDialog(activity, 2, file.getPath(), new DeleteDialog.DeleteDialogListener() {
                        @Override
                        public void onDelete(String filePath) {
                            File deleteFile = new File(filePath);
                            // The toast and the row removal happen only when the file was actually
                            // deleted.
                            if (deleteFile.delete()) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.delete_succeed, deleteFile.getName()), Toast.LENGTH_SHORT).show();
                                removeItem(fileHolder.getAdapterPosition());
                            }
                            // Runs whether or not the delete succeeded.
                            if (ElectronicMusicPadsApp.isGoogleChannel())
                                AdDisplayer.getInstance().showInterstitial(activity);
                        }

                        @Override
                        public void onCancel() {
                            if (ElectronicMusicPadsApp.isGoogleChannel())
                                AdDisplayer.getInstance().showInterstitial(activity);
                        }
                    });
                    dialog.show();
                }
            });
        }
        // Must still run for file rows: the parent loads the next batch of items and ads when the
        // last row is bound.
        super.onBindViewHolder(holder, position);
    }

    private static class FileViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameView;
        TextView createTimeView;

        ImageView iconView;
        View itemView;

        FileViewHolder(View itemView) {
            super(itemView);
            this.fileNameView = (TextView) itemView.findViewById(R.id.fileName);
            this.createTimeView = (TextView) itemView.findViewById(R.id.fileCreateTime);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon);
            this.itemView = itemView;
        }
    }

    /**
     * Kept distinct from the parent's ad view type, which is 1.
     */
    private static final int FILE_VIEW_TYPE = 2;

    @Override
    public int getItemViewType(int position) {
        // A non-null item means a File, while ad Views make getItem return null.
        if (getItem(position) != null) {
            return FILE_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayoutId() {
        // The free channel uses its own ad row layout.
        if (ElectronicMusicPadsApp.isFreeChannel()) {
            return R.layout.express_xiaomi_ad_view_item;
        }
        return R.layout.express_ad_view_item;
    }
}
