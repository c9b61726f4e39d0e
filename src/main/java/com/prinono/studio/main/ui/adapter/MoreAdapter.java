/*
 * Drives the grid of extra camera options in a RecyclerView. Each name carries an option and its
 * state, such as "hdr_on" or "timer_5s", and selects the icon for that state. Titles come from a
 * fixed string array read by position, so names must be ordered like titleIds. No saved selection
 * is read here; a row's icon changes only when its entry in names changes and the row is bound
 * again. Each bind also records the row's container view in a list that getItemViews exposes.
 */
package com.prinono.studio.main.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.camera.s9.camera.R;
import com.prinono.studio.main.ui.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAdapter extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Keys are option-state names, with several states of one option sharing a prefix;
     * "settings_on" and "settings_off" map to the same icon.
     */
    private Map<String, Integer> resourceIds = new HashMap<>();

    private Context context;
    /**
     * Holds only the most recently inflated row view, because each onCreateViewHolder call
     * overwrites it.
     */
    private View inflatedView;
    private float currentRotation;
    private List<String> names;
    private OnItemClickListener listener;

    /**
     * Thirteen titles, one per position: index 0 is the settings title and index 12 the
     * night-scene title. Names must list the options in this order, and a position of 13 or more
     * whose name is a key would index past the array.
     */
    private int[] titleIds = {R.string.settings, R.string.more_hdr, R.string.more_pro, R.string.more_grid, R.string.more_touch,
            R.string.more_timer, R.string.more_sound, R.string.more_vignette, R.string.more_tilt_shift, R.string.more_reduction,
            R.string.more_food, R.string.more_collage, R.string.more_night_scene};

    /**
     * Container views gathered during binding, in first-seen order; this class adds entries and
     * never removes them.
     */
    private ArrayList<View> itemViews = new ArrayList<>();


    private SharedPreferences preferences;

    public MoreAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;

        resourceIds.put("settings_off", R.drawable.ic_settings);
        resourceIds.put("settings_on", R.drawable.ic_settings);
        resourceIds.put("hdr_off", R.drawable.ic_more_hdr_off);
        resourceIds.put("hdr_on", R.drawable.ic_more_hdr_on);
        resourceIds.put("hdr_useless", R.drawable.ic_more_hdr_useless);
        resourceIds.put("pro_off", R.drawable.ic_more_pro_off);
        resourceIds.put("pro_on", R.drawable.ic_more_pro_on);
        resourceIds.put("grid_none", R.drawable.ic_more_grid_off);
        resourceIds.put("grid_square", R.drawable.ic_more_grid_square);
        resourceIds.put("grid_3x3", R.drawable.ic_more_grid_3x3);
        resourceIds.put("touch_off", R.drawable.ic_more_touch_off);
        resourceIds.put("touch_on", R.drawable.ic_more_touch_on);
        resourceIds.put("timer_0s", R.drawable.ic_more_timer_off);
        resourceIds.put("timer_3s", R.drawable.ic_more_timer_3s);
        resourceIds.put("timer_5s", R.drawable.ic_more_timer_5s);
        resourceIds.put("timer_10s", R.drawable.ic_more_timer_10s);
        resourceIds.put("timer_15s", R.drawable.ic_more_timer_15s);
        resourceIds.put("sound_off", R.drawable.ic_more_sound_off);
        resourceIds.put("sound_on", R.drawable.ic_more_sound_on);
        resourceIds.put("vignette_off", R.drawable.ic_more_vignette_off);
        resourceIds.put("vignette_on", R.drawable.ic_more_vignette_on);
        resourceIds.put("tilt_shift_off", R.drawable.ic_more_tilt_shift_off);
        resourceIds.put("tilt_line_shift", R.drawable.ic_more_linetilt_on);
        resourceIds.put("tilt_shift_on", R.drawable.ic_more_tilt_shift_on);
        resourceIds.put("reduction_off", R.drawable.ic_more_reduction_off);
        resourceIds.put("reduction_on", R.drawable.ic_more_reduction_on);
        resourceIds.put("food_off", R.drawable.ic_more_food_off);
        resourceIds.put("food_on", R.drawable.ic_more_food_on);
        resourceIds.put("food_useless", R.drawable.ic_more_food_useless);
        resourceIds.put("collage_on", R.drawable.ic_more_collage_on);
        resourceIds.put("collage_off", R.drawable.ic_more_collage_off);
        resourceIds.put("collage_useless", R.drawable.ic_more_collage_useless);
        resourceIds.put("night_off", R.drawable.ic_more_night_off);
        resourceIds.put("night_on", R.drawable.ic_more_night_on);
        resourceIds.put("night_useless", R.drawable.ic_more_night_useless);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.item_more, parent, false);
        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String name = names.get(position);

        if (holder instanceof ViewHolder) {
            // Rows whose name is not a key get no icon, title, rotation or click handler from this
            // bind.
            if (resourceIds.get(name) != null) {
                ((ViewHolder) holder).icon.setImageResource(resourceIds.get(name));
                ((ViewHolder) holder).title.setText(context.getResources().getString(titleIds[position]));

                // The icon is aimed again on every bind, including the rebind that each click
                // triggers.
                animateRotation(((ViewHolder) holder).icon);

                // The listener must be set before a row is bound for that row to report clicks,
                // and the position reported is the one captured at bind time.
                if (listener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rebind is only scheduled here, so any change the listener makes
                            // to names before returning is what the rebound rows show.
                            notifyDataSetChanged();
                            listener.onItemClick(holder.itemView, position);
                        }
                    });
                }
            }
        }

        // Collect the container of this row's item view, once per view
        View container = holder.itemView.findViewById(R.id.li_adapter);
        // Views do not override equals, so contains compares identity. A holder that is rebound at
        // another position adds nothing new, and the list grows with the number of distinct
        // holders rather than the number of binds.
        if (!itemViews.contains(container)) {
            itemViews.add(container);
        }
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        MarqueeTextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_more);
            title = itemView.findViewById(R.id.tv_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the icon by its gap to currentRotation over 100 ms, accelerating and then
     * decelerating.
     */
    private void animateRotation(View view) {
        // Turn the shorter way round
        float difference = currentRotation - view.getRotation();
        // Example: an icon at -200 with a target of 0 gives 200, above 181, so 360 is subtracted
        // and the icon turns -160 instead of +200.
        if (difference > 181f) {
            difference -= 360f;
        } else if (difference < -181f) {
            difference += 360f;
        }
        view.animate()
                .rotationBy(difference)
                .setDuration(100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Returns the live list, so the caller also sees containers added by later binds.
     */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }
}
