/*
 * Feeds a ListView with volume rows, one per SoundInfo, mixed with ad views held in the same list.
 * getView reuses a row only if it carries a holder tagged under the layout id the item needs.
 * Otherwise it inflates a new row. Volume rows get a label, a background and a selected state from
 * the sound type and stream id. Seek bar touches notify the VolumeChangeListener, and the release
 * also writes the volume to SoundManager. Ad rows move the ad view into their root container.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.electrodrumpad.sound.SoundInfo;
import com.lordavia.electrodrumpad.sound.SoundManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MixerAdapter extends BaseAdapter
{
    private Context context;

    /**
     * Untyped list that holds SoundInfo objects and ad Views side by side.
     */
    private List items = new ArrayList();
    private int selectedIndex = -1;

    public MixerAdapter(Context context, VolumeChangeListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and refreshes it. data must not be null, since addAll throws on
     * null.
     */
    public void setItems(List data, int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Only File entries get type 0. SoundInfo rows and ad views both get type 1, so a recycled
        // view can be of the wrong kind, which getView catches through its tag check.
        if (items.get(i) instanceof File) return 0;
        return 1;
    }

    public interface VolumeChangeListener {
        public void onTouchStart(SoundInfo info);

        public void onTouchStop(SoundInfo info);
    }

    /**
     * Set in the constructor and called without a null check on every seek bar touch, so it must
     * be non-null.
     */
    private VolumeChangeListener listener;

    /**
     * The layout id is used both to inflate and as the tag key that marks which holder a row
     * carries.
     */
    private int getLayout(Object obj) {
        if (obj instanceof SoundInfo) return R.layout.set_volume_item;
        return R.layout.express_ad_view_item;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Object obj = items.get(i);
        Object holder = null;
        // A recycled row built for the other layout has no tag under this key and is rebuilt. For
        // example, an ad row handed back for a SoundInfo has no tag under set_volume_item, so a
        // fresh volume row is inflated.
        if (view == null || view.getTag(getLayout(obj)) == null) {
            if (obj instanceof SoundInfo) {
                // Inflates with a null parent, so the row is not attached to the list here.
                view = LayoutInflater.from(context).inflate(getLayout(obj), null);
                VolumeHolder volumeHolder = new VolumeHolder();
                volumeHolder.volumeBar = (SeekBar) view.findViewById(R.id.sbVolume);
                volumeHolder.iconButton = (Button) view.findViewById(R.id.icon);
                holder = volumeHolder;
                view.setTag(getLayout(obj), holder);
            } else {
                view = LayoutInflater.from(context).inflate(getLayout(obj), null);
                RootHolder rootHolder = new RootHolder();
                holder = rootHolder;
                rootHolder.root = (LinearLayout) view.findViewById(R.id.root);
                view.setTag(getLayout(obj), holder);
            }
        } else {
            // The row was built for this layout, so its holder is reused.
            holder = view.getTag(getLayout(obj));
        }

        if (obj instanceof SoundInfo) {
            final SoundInfo element = (SoundInfo) obj;
            final VolumeHolder volumeHolder = (VolumeHolder) holder;
            // Sets the button label and its selector background from the sound type.
            switch (element.getType()) {
                case TYPE_DRUM:
                    volumeHolder.iconButton.setText(R.string.drum);
                    volumeHolder.iconButton.setBackgroundResource(R.drawable.btn_drum_selector);
                    break;
                case TYPE_PERCISSION:
                    volumeHolder.iconButton.setText(R.string.percission);
                    volumeHolder.iconButton.setBackgroundResource(R.drawable.btn_percission_selector);
                    break;
                case TYPE_BASS:
                    volumeHolder.iconButton.setText(R.string.bass);
                    volumeHolder.iconButton.setBackgroundResource(R.drawable.btn_bass_selector);
                    break;
                case TYPE_LOOP:
                    volumeHolder.iconButton.setText(R.string.loop);
                    volumeHolder.iconButton.setBackgroundResource(R.drawable.btn_loop_selector);
                    break;
                case TYPE_MELODIC:
                    volumeHolder.iconButton.setText(R.string.melodic);
                    volumeHolder.iconButton.setBackgroundResource(R.drawable.btn_melodic_selector);
                    break;
                case TYPE_LEAD:
                    volumeHolder.iconButton.setText(R.string.lead);
                    volumeHolder.iconButton.setBackgroundResource(R.drawable.btn_lead_selector);
                    break;
                case TYPE_SYNTH:
                    volumeHolder.iconButton.setText(R.string.synth);
                    volumeHolder.iconButton.setBackgroundResource(R.drawable.btn_synth_selector);
                    break;
                case TYPE_VOCAL:
                    volumeHolder.iconButton.setText(R.string.vocal);
                    volumeHolder.iconButton.setBackgroundResource(R.drawable.btn_vocal_selector);
                    break;
            }

            // The seek bar starts at the volume stored in the SoundInfo.
            volumeHolder.volumeBar.setProgress(element.getVolume());

            //如果选中状态的id不为空,为选中状态
            Logger.debug("element:" + element + ",getStreamID:" + element.getStreamId());
            // The button is shown selected when the sound has a stream id other than -1. Synth and
            // vocal sounds are never shown selected.
            if (element.getStreamId() != -1 &&
                    element.getType() != SoundInfo.SoundType.TYPE_SYNTH && element.getType() != SoundInfo.SoundType.TYPE_VOCAL)
                volumeHolder.iconButton.setSelected(true);
            else
                volumeHolder.iconButton.setSelected(false);
            // Replaced on every bind so that a reused seek bar reports the element bound now, not
            // the one it showed before.
            volumeHolder.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    listener.onTouchStart(element);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    listener.onTouchStop(element);
                    // Volume is applied only when the touch is released. onProgressChanged is
                    // empty, so dragging alone changes nothing.
                    SoundManager.getInstance().setVolume(element, seekBar.getProgress());
                }
            });
        } else {
            ((RootHolder) holder).root.removeAllViews();
            // An ad bound before may still sit in another row's root.
            if (((View) obj).getParent() != null) ((ViewGroup) ((View) obj).getParent()).removeView((View) obj);
            ((RootHolder) holder).root.addView((View) obj);
        }
        return view;
    }

    /**
     * Holds the container that an ad view is placed into.
     */
    public static class RootHolder {
        LinearLayout root;
    }

    /**
     * Holds the label button and volume seek bar of a sound row.
     */
    private static class VolumeHolder {
        Button iconButton;
        SeekBar volumeBar;
    }
}
