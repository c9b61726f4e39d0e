/*
 * Lists focus-mode icons in a RecyclerView, drawing the mode saved under the focus-mode preference
 * with its highlighted variant and every other mode with its plain icon. Two parallel tables built
 * in the constructor map each mode name to a plain drawable and to a highlighted one. Each bind
 * picks between them by comparing the row's name with the saved value. A row click asks for a full
 * rebind before handing the row view and its position to the registered listener.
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

public class FocusAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Map<String, Integer> resourceIds = new HashMap<>();
    /**
     * Holds the highlighted icon for each key of resourceIds; both maps must have the same keys,
     * since either one may be consulted for any row.
     */
    private Map<String, Integer> selectedResourceIds = new HashMap<>();

    private Context context;
    private List<String> names;

    private OnItemClickListener listener;
    private SharedPreferences preferences;

    public FocusAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        resourceIds.put("focus_mode_auto", R.drawable.focus_auto);
        resourceIds.put("focus_mode_infinity", R.drawable.focus_infinity);
        resourceIds.put("focus_mode_macro", R.drawable.focus_macro);
        resourceIds.put("focus_mode_locked", R.drawable.focus_locked);
        resourceIds.put("focus_mode_continuous_picture", R.drawable.focus_continuous);

        selectedResourceIds.put("focus_mode_auto", R.drawable.focus_auto_slt);
        selectedResourceIds.put("focus_mode_infinity", R.drawable.focus_infinity_slt);
        selectedResourceIds.put("focus_mode_macro", R.drawable.focus_macro_slt);
        selectedResourceIds.put("focus_mode_locked", R.drawable.focus_locked_slt);
        selectedResourceIds.put("focus_mode_continuous_picture", R.drawable.focus_continuous_slt);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_focus, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            String name = names.get(position);

            // When nothing is saved, "focus_mode_auto" counts as selected, so that row is
            // highlighted by default.
            String selected = preferences.getString(PreferenceKeys.focusModeKey(), "focus_mode_auto");

            // Each name in names must be a key of both maps, because the lookup result is unboxed
            // here without a null check.
            if (name.equals(selected)) {
                ((ViewHolder) holder).icon.setImageResource(selectedResourceIds.get(name));
            } else {
                ((ViewHolder) holder).icon.setImageResource(resourceIds.get(name));
            }

            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rebind runs on a later layout pass, so the highlight follows
                        // whatever the listener saves before returning.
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
            icon = itemView.findViewById(R.id.iv_focus);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the plain-icon map itself, not the highlighted one.
     */
    public Map<String, Integer> getResourceIds() {
        return resourceIds;
    }
}
