/*
 * Shows colour filter thumbnails in a RecyclerView and marks the one whose name is saved in the
 * default shared preferences under the colour key. The constructor builds a table from each filter
 * name to its drawable. Each bind looks the row's name up in that table and reads the saved
 * selection again, so a selection changed elsewhere appears after the next rebind. Clicking a row
 * asks for a full rebind and then reports the row view and its position to the listener given
 * through setOnItemClickListener.
 */
package com.prinono.studio.main.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.camera.s9.camera.R;
import com.prinono.studio.main.ui.PreferenceKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorAdapter extends RecyclerView.Adapter {


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Maps each filter name to its thumbnail drawable; getResourceIds returns this same map, so
     * callers share it with the adapter.
     */
    private Map<String, Integer> resourceIds = new HashMap<>();

    private Context context;
    private List<String> names;

    private OnItemClickListener listener;
    private SharedPreferences preferences;

    public ColorAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        resourceIds = new HashMap<>();
        resourceIds.put("none", R.drawable.color_none);
        resourceIds.put("aqua", R.drawable.color_aqua);
        resourceIds.put("blackboard", R.drawable.color_blackboard);
        resourceIds.put("hefe", R.drawable.color_hefe);
        resourceIds.put("lofi", R.drawable.color_lofi);
        resourceIds.put("mono", R.drawable.color_mono);
        resourceIds.put("nashville", R.drawable.color_nashville);
        resourceIds.put("negative", R.drawable.color_negative);
        resourceIds.put("posterize", R.drawable.color_posterize);
        resourceIds.put("sepia", R.drawable.color_sepia);
        resourceIds.put("sierra", R.drawable.color_sierra);
        resourceIds.put("solarsize", R.drawable.color_solarsize);
        resourceIds.put("valencia", R.drawable.color_valencia);
        resourceIds.put("walden", R.drawable.color_walden);
        resourceIds.put("whiteboard", R.drawable.color_whiteboard);
        resourceIds.put("xproll", R.drawable.color_xproll);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Each name in names must be a key of resourceIds, because the Integer looked up for
            // it is unboxed when passed to setImageResource.
            String name = names.get(position);
            // Read on every bind rather than cached; when nothing is saved the value is "none", so
            // the "none" row is marked by default.
            String selected = preferences.getString(PreferenceKeys.colorKey(), "none");
            ((ViewHolder) holder).colorView.setImageResource(resourceIds.get(name));

            // INVISIBLE rather than GONE keeps the marker's layout space, so marked and unmarked
            // rows stay the same size.
            if (selected.equals(name)) {
                ((ViewHolder) holder).markingView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).markingView.setVisibility(View.INVISIBLE);
            }

            // A listener set after a row is bound reaches that row only when it is bound again,
            // and the position used is the one captured at bind time.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notifyDataSetChanged only schedules a rebind for a later layout pass, so
                        // a selection the listener saves before returning is what the rebound rows
                        // read.
                        notifyDataSetChanged();
                        listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    /**
     * Caches the thumbnail and the marker found in item_color so each bind does not look them up
     * again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView, markingView;

        ViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.iv_color);
            markingView = itemView.findViewById(R.id.iv_marking);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Map<String, Integer> getResourceIds() {
        return resourceIds;
    }
}
