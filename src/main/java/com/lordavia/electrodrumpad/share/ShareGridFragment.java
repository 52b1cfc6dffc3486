/*
 * A share dialog that shows a grid of app icons. When an icon is tapped, the dialog maps its
 * drawable id to a ShareUtils platform, starts the share and closes itself. newInstance stores the
 * video path and content type in the fragment arguments. onViewCreated reads them back, builds the
 * icon list for that content type and wires the click handler. The adapter's items are the
 * drawable ids themselves, so the handler finds the tapped platform from the item at the clicked
 * position.
 */
package com.lordavia.electrodrumpad.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.util.DensityUtils;
import com.lordavia.electrodrumpad.util.ShareUtils;
import com.lordavia.electrodrumpad.util.ShareUtils.ShareContentType;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */

public class ShareGridFragment extends DialogFragment {
    /**
     * Kept in fields so the click listener, which runs later, can see the content type and video
     * path read in onViewCreated.
     */
    private GridView gridView;
    private String videoPath;
    private ShareContentType contentType;

    /**
     * The content type is always VIDEO here. The values go into the arguments Bundle rather than
     * straight into fields, so they survive when the framework recreates the fragment.
     */
    public static ShareGridFragment newInstance(String videoPath) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_SHARE_VIDEO_PATH", videoPath);
        bundle.putSerializable("ARGS_SHARE_TYPE", ShareContentType.VIDEO);
        ShareGridFragment shareGridFragment = new ShareGridFragment();
        shareGridFragment.setArguments(bundle);
        return shareGridFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This assumes the fragment was built by newInstance. Without arguments, getArguments
        // returns null and this line throws.
        contentType = (ShareContentType) getArguments().getSerializable("ARGS_SHARE_TYPE");
        videoPath = getArguments().getString("ARGS_SHARE_VIDEO_PATH");
        gridView = (GridView) view.findViewById(R.id.grid_view);
        ShareIconAdapter adapter = new ShareIconAdapter(getActivity());
        // The order of the list is the order of the grid. With VIDEO it shows five cells:
        // facebook, google, youtube, instagram, other. With any other type it shows three:
        // facebook, google, twitter.
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.icon_facebook);
        icons.add(R.drawable.icon_google);
        if (contentType == ShareContentType.VIDEO) {
            icons.add(R.drawable.icon_youtube);
            icons.add(R.drawable.icon_instagram);
            icons.add(R.drawable.icon_other);
        } else {
            icons.add(R.drawable.icon_twitter);
        }
        adapter.addIcons(icons);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the Integer drawable id, so the switch works by icon rather than
                // by position. Every icon added above has a matching case.
                Integer iconRes = (Integer) parent.getAdapter().getItem(position);
                ShareUtils.SharePlatform platform = null;
                switch (iconRes) {
                    case R.drawable.icon_facebook:
                        platform = ShareUtils.SharePlatform.FACEBOOK;
                        break;
                    case R.drawable.icon_google:
                        platform = ShareUtils.SharePlatform.GOOGLE_PLUS;
                        break;
                    case R.drawable.icon_instagram:
                        platform = ShareUtils.SharePlatform.INSTAGRAM;
                        break;
                    case R.drawable.icon_other:
                        platform = ShareUtils.SharePlatform.OTHER;
                        break;
                    case R.drawable.icon_twitter:
                        platform = ShareUtils.SharePlatform.TWITTER;
                        break;
                    case R.drawable.icon_youtube:
                        platform = ShareUtils.SharePlatform.YOUTUBE;
                        break;
                }
                // For IMAGE and CONTENT nothing is shared, but the dialog still runs dismiss().
                if (contentType == ShareContentType.APP) {
                    ShareUtils.shareToPlatform(getActivity(), platform);
                } else if (contentType == ShareContentType.VIDEO) {
                    ShareUtils.shareToPlatform(getActivity(), platform, videoPath);
                }
                // Runs after the share call returns, so the dialog closes even when ShareUtils
                // fell back to a chooser.
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_grid, container, false);
    }

    @Override
    public int getTheme() {
        return R.style.ShareAlertDialogStyle;
    }

    /**
     * Each item is a drawable id. getItemId is always 0, so callers must use the position or
     * getItem rather than the id.
     */
    private static final class ShareIconAdapter extends BaseAdapter {
        private int iconSize = 0;
        private Context context;
        private List<Integer> icons = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getIcon(position);
        }

        public ShareIconAdapter(Context context) {
            this.context = context;
            // Converted to pixels once here, so every cell built in getView gets the same square
            // size.
            this.iconSize = DensityUtils.dpToPx(context, 50.0F);
        }

        public void addIcons(List<Integer> icons) {
            this.icons.addAll(icons);
        }

        @Override
        public int getCount() {
            return icons.size();
        }

        public Integer getIcon(int position) {
            return icons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            AbsListView.LayoutParams params = null;
            // A new ImageView is made only when there is no recycled view. A recycled view already
            // has its size and scale type, so only the image is reset below.
            if (convertView == null) {
                imageView = new ImageView(context);
                params = new AbsListView.LayoutParams(iconSize, iconSize);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(params);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(getIcon(position));
            return imageView;
        }
    }

}
