/*
 * Shows ISO choices as icons in a RecyclerView, highlighting the value saved under the ISO
 * preference and turning each icon toward a target angle as it is bound. Names come in two
 * spellings, bare numbers and ISO-prefixed ones, which map to the same drawables. Binding first
 * checks that the name is in the plain table, and leaves rows with unknown names without an icon
 * or rotation. A click asks for a full rebind and then calls the registered listener with the row
 * view and its position.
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

public class ISOAdapter extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Map<String, Integer> resourceIds = new HashMap<>();
    private Map<String, Integer> selectedResourceIds = new HashMap<>();

    private Context context;
    /**
     * Target angle in degrees that animateRotation turns each icon toward; it starts at 0.
     */
    private float currentRotation;
    private List<String> names;

    private OnItemClickListener listener;

    private SharedPreferences preferences;

    public ISOAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;

        resourceIds.put("auto", R.drawable.iso_auto);
        resourceIds.put("ISO_HJR", R.drawable.iso_hjr);
        resourceIds.put("100", R.drawable.iso_100);
        resourceIds.put("200", R.drawable.iso_200);
        resourceIds.put("400", R.drawable.iso_400);
        resourceIds.put("800", R.drawable.iso_800);
        resourceIds.put("1600", R.drawable.iso_1600);
        resourceIds.put("3200", R.drawable.iso_3200);
        // The ISO-prefixed keys reuse the bare-number drawables: for example, "ISO400" and "400"
        // both show iso_400, and their highlighted forms both show iso_400_slt.
        resourceIds.put("ISO100", R.drawable.iso_100);
        resourceIds.put("ISO200", R.drawable.iso_200);
        resourceIds.put("ISO400", R.drawable.iso_400);
        resourceIds.put("ISO800", R.drawable.iso_800);
        resourceIds.put("ISO1600", R.drawable.iso_1600);
        resourceIds.put("ISO3200", R.drawable.iso_3200);

        selectedResourceIds.put("auto", R.drawable.iso_auto_slt);
        selectedResourceIds.put("ISO_HJR", R.drawable.iso_hjr_slt);
        selectedResourceIds.put("100", R.drawable.iso_100_slt);
        selectedResourceIds.put("200", R.drawable.iso_200_slt);
        selectedResourceIds.put("400", R.drawable.iso_400_slt);
        selectedResourceIds.put("800", R.drawable.iso_800_slt);
        selectedResourceIds.put("1600", R.drawable.iso_1600_slt);
        selectedResourceIds.put("3200", R.drawable.iso_3200_slt);
        selectedResourceIds.put("ISO100", R.drawable.iso_100_slt);
        selectedResourceIds.put("ISO200", R.drawable.iso_200_slt);
        selectedResourceIds.put("ISO400", R.drawable.iso_400_slt);
        selectedResourceIds.put("ISO800", R.drawable.iso_800_slt);
        selectedResourceIds.put("ISO1600", R.drawable.iso_1600_slt);
        selectedResourceIds.put("ISO3200", R.drawable.iso_3200_slt);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_iso, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            String name = names.get(position);

            // A name missing from the table gets no icon and no rotation from this bind.
            if (resourceIds.get(name) != null) {
                // Defaults to "auto" when nothing is saved, and the match is exact, so "ISO400"
                // saved does not highlight a "400" row.
                String selected = preferences.getString(PreferenceKeys.isoKey(), "auto");

                if (selected.equals(name)) {
                    ((ViewHolder) holder).icon.setImageResource(selectedResourceIds.get(name));
                } else {
                    ((ViewHolder) holder).icon.setImageResource(resourceIds.get(name));
                }

                // Runs on every bind, so the rebind after a click also aims every visible icon
                // again.
                animateRotation(((ViewHolder) holder).icon);
            }

            // Attached even to rows whose names the tables lack, so those rows still report
            // clicks.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full rebind happens on a later layout pass, after the listener has
                        // returned, so the highlight shows whatever value the listener saved.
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
            icon = itemView.findViewById(R.id.iv_iso);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Animates the view over 100 ms, easing at both ends, by the gap between currentRotation and
     * its present rotation, folded so that it takes the shorter way.
     */
    private void animateRotation(View view) {
        // Turn the shorter way round
        float difference = currentRotation - view.getRotation();
        // Example: a target of 0 with the icon at 270 gives -270, which is below -181, so 360 is
        // added and the icon turns +90 instead of -270; a gap of exactly 181 or -181 is used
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
