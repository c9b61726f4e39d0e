/*
 * Lists camera scene modes as icons in a RecyclerView, highlighting the mode saved under the
 * scene-mode preference. The constructor fills two tables with the same eighteen keys, giving each
 * mode one plain and one highlighted drawable. Each bind picks between them by comparing the row's
 * name with the saved value. Rows whose names are absent from the tables get no icon, rotation or
 * click handler. A click asks for a full rebind and then reports the row view and its position to
 * the registered listener.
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
import com.prinono.studio.main.ui.PreferenceKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneAdapter extends RecyclerView.Adapter {


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Map<String, Integer> resourceIds = new HashMap<>();
    /**
     * Highlighted drawables keyed exactly like resourceIds. A key added to one map must be added
     * to the other, because a selected name is looked up here after passing only the check against
     * resourceIds.
     */
    private Map<String, Integer> selectedResourceIds = new HashMap<>();

    private Context context;
    /**
     * Angle in degrees that the icons are turned toward; it starts at 0.
     */
    private float currentRotation;
    private List<String> names;

    private OnItemClickListener listener;

    private SharedPreferences preferences;

    public SceneAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;

        resourceIds.put("action", R.drawable.scn_action);
        resourceIds.put("ar", R.drawable.scn_ar);
        resourceIds.put("auto", R.drawable.scn_auto);
        resourceIds.put("backlight", R.drawable.scn_backlight);
        resourceIds.put("beach", R.drawable.scn_beach);
        resourceIds.put("candlelight", R.drawable.scn_candlelight);
        resourceIds.put("fireworks", R.drawable.scn_fireworks);
        resourceIds.put("flowers", R.drawable.scn_flowers);
        resourceIds.put("landscape", R.drawable.scn_landscape);
        resourceIds.put("night", R.drawable.scn_night);
        resourceIds.put("night-portrait", R.drawable.scn_night_portrait);
        resourceIds.put("party", R.drawable.scn_party);
        resourceIds.put("portrait", R.drawable.scn_portrait);
        resourceIds.put("steadyphoto", R.drawable.scn_steadyphoto);
        resourceIds.put("snow", R.drawable.scn_snow);
        resourceIds.put("sports", R.drawable.scn_sports);
        resourceIds.put("sunset", R.drawable.scn_sunset);
        resourceIds.put("theatre", R.drawable.scn_theatre);

        selectedResourceIds.put("action", R.drawable.scn_action_slt);
        selectedResourceIds.put("ar", R.drawable.scn_ar_slt);
        selectedResourceIds.put("auto", R.drawable.scn_auto_slt);
        selectedResourceIds.put("backlight", R.drawable.scn_backlight_slt);
        selectedResourceIds.put("beach", R.drawable.scn_beach_slt);
        selectedResourceIds.put("candlelight", R.drawable.scn_candlelight_slt);
        selectedResourceIds.put("fireworks", R.drawable.scn_fireworks_slt);
        selectedResourceIds.put("flowers", R.drawable.scn_flowers_slt);
        selectedResourceIds.put("landscape", R.drawable.scn_landscape_slt);
        selectedResourceIds.put("night", R.drawable.scn_night_slt);
        selectedResourceIds.put("night-portrait", R.drawable.scn_night_portrait_slt);
        selectedResourceIds.put("party", R.drawable.scn_party_slt);
        selectedResourceIds.put("portrait", R.drawable.scn_portrait_slt);
        selectedResourceIds.put("steadyphoto", R.drawable.scn_steadyphoto_slt);
        selectedResourceIds.put("snow", R.drawable.scn_snow_slt);
        selectedResourceIds.put("sports", R.drawable.scn_sports_slt);
        selectedResourceIds.put("sunset", R.drawable.scn_sunset_slt);
        selectedResourceIds.put("theatre", R.drawable.scn_theatre_slt);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scene, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Fetched before the holder type check, so the position must be within names for every
        // holder type.
        String name = names.get(position);

        if (holder instanceof ViewHolder) {
            // Unknown names skip everything below, including the click handler, so those rows
            // report no clicks. The ISO adapter, by contrast, attaches the handler regardless.
            if (resourceIds.get(name) != null) {
                // Defaults to "auto", so with nothing saved the auto row is highlighted; the
                // comparison is exact, so "night" does not match "night-portrait".
                String selected = preferences.getString(PreferenceKeys.getSceneModeKey(), "auto");

                if (selected.equals(name)) {
                    ((ViewHolder) holder).icon.setImageResource(selectedResourceIds.get(name));
                } else {
                    ((ViewHolder) holder).icon.setImageResource(resourceIds.get(name));
                }
                // Applied on every bind, whether the row is highlighted or not, so a rebind aims
                // all visible icons at the same angle.
                animateRotation(((ViewHolder) holder).icon);

                // The listener must be set before a row is bound for that row to report clicks,
                // and the position passed is the one captured at bind time.
                if (listener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // notifyDataSetChanged only schedules the rebind, so a scene the
                            // listener saves before returning is the one highlighted afterwards.
                            notifyDataSetChanged();
                            listener.onItemClick(holder.itemView, position);
                        }
                    });
                }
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
            icon = itemView.findViewById(R.id.iv_scene);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the plain-icon map itself; changes made through it affect later binds here,
     * including which names pass the null check.
     */
    public Map<String, Integer> getResourceIds() {
        return resourceIds;
    }

    /**
     * Turns the view by the gap between currentRotation and its present angle, over 100 ms with an
     * accelerate-then-decelerate curve.
     */
    private void animateRotation(View view) {
        // Turn the shorter way round
        float difference = currentRotation - view.getRotation();
        // Folding by 360 keeps the turn short: a target of 0 with the icon at 300 gives -300,
        // below -181, so the icon turns +60. With the icon at 100 the gap is -100 and is used
        // unchanged.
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
}
