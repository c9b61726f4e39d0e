/*
 * Binds one icon per mode name in the given list, and each row's position is its index in that
 * list. Two maps, filled once in the constructor, give the plain and highlighted drawable for each
 * known mode. At bind time, the mode stored in the default shared preferences under
 * PreferenceKeys.whiteBalanceKey() decides which of the two a row shows. A tap hands the row's
 * view and position to the listener set through setOnItemClickListener, and only rows bound after
 * that call are wired. getItemCount follows the list, so a name without an icon still takes a row.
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

/**
 * Lists the camera's white balance modes with plain and highlighted icons. The mode stored under
 * the white balance preference is highlighted ("auto" when none is stored).
 */
public class WhiteBalanceAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Both maps must hold the same keys. onBindViewHolder checks only resourceIds, then unboxes
     * the value from selectedResourceIds, so a key missing from the second map would throw a
     * NullPointerException.
     */
    private Map<String, Integer> resourceIds = new HashMap<>();
    private Map<String, Integer> selectedResourceIds = new HashMap<>();

    private Context context;
    private List<String> names;

    private OnItemClickListener listener;

    private SharedPreferences preferences;

    public WhiteBalanceAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;

        // Keys are the white balance values of Camera.Parameters; the activity lists only the modes
        // that have an entry here.
        resourceIds.put("auto", R.drawable.wb_auto);
        resourceIds.put("incandescent", R.drawable.wb_incandescent);
        resourceIds.put("fluorescent", R.drawable.wb_fluorescent);
        resourceIds.put("warm-fluorescent", R.drawable.wb_warm_fluorescent);
        resourceIds.put("daylight", R.drawable.wb_daylight);
        resourceIds.put("cloudy-daylight", R.drawable.wb_cloudy_daylight);
        resourceIds.put("twilight", R.drawable.wb_twilight);
        resourceIds.put("shade", R.drawable.wb_shade);

        selectedResourceIds.put("auto", R.drawable.wb_auto_slt);
        selectedResourceIds.put("incandescent", R.drawable.wb_incandescent_slt);
        selectedResourceIds.put("fluorescent", R.drawable.wb_fluorescent_slt);
        selectedResourceIds.put("warm-fluorescent", R.drawable.wb_warm_fluorescent_slt);
        selectedResourceIds.put("daylight", R.drawable.wb_daylight_slt);
        selectedResourceIds.put("cloudy-daylight", R.drawable.wb_cloudy_daylight_slt);
        selectedResourceIds.put("twilight", R.drawable.wb_twilight_slt);
        selectedResourceIds.put("shade", R.drawable.wb_shade_slt);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_white_balance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String name = names.get(position);
        // A name with no plain icon gets neither an image nor a click listener here.
        if (holder instanceof ViewHolder && resourceIds.get(name) != null) {
            // The stored mode is read on every bind, so a rebind after the preference changes
            // moves the highlight. With nothing stored, "auto" counts as selected.
            String selected = preferences.getString(PreferenceKeys.whiteBalanceKey(), "auto");
            if (selected.equals(name)) {
                ((ViewHolder) holder).icon.setImageResource(selectedResourceIds.get(name));
            } else {
                ((ViewHolder) holder).icon.setImageResource(resourceIds.get(name));
            }
            // With no listener set at bind time, no click handler is attached to the row.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rebind runs on a later layout pass, after onItemClick has stored the
                        // new mode, so the tapped icon is the one highlighted.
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

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_white_balance);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live map of plain icons, not a copy.
     */
    public Map<String, Integer> getResourceIds() {
        return resourceIds;
    }
}
