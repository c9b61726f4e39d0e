/*
 * Shows a fixed row of adjustment tools as icon-and-label items and highlights the one that is
 * selected. labels, iconResIds and selectedIconResIds are parallel arrays indexed by adapter
 * position, and the item count comes from labels, so the two icon arrays need at least as many
 * entries. Tapping an icon stores its position in selectedIndex, reports it to the registered
 * listener, then rebinds every item so the highlight moves.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.prinono.studio.editor.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustmentAdapter  extends RecyclerView.Adapter{

    private OnAdjustmentClickListener listener;
    private List<String[]> items = new ArrayList<String[]>();
    private Context context;
    private String logTag = getClass().getName();
    /**
     * Position drawn with the selected icon and blue label; it starts at the first item.
     */
    private int selectedIndex = 0;
    private int pendingIndex = 0;

    /**
     * Defines the item count; entry i pairs with iconResIds[i] and selectedIconResIds[i].
     */
    protected String[] labels = new String[] {
            "BRIGHTNESS", "CONTRAST", "WARMTH", "SATURATION",
            "SHADOWS", "HIGHLIGHTS", "HUE", "VIGNETTE",
            "SHARPEN", "FADE"
    };

    // drawable resources for the unselected state, one per label
    protected int[] iconResIds = new int[] {
            2131165623, 2131165670, 2131166147,
            2131165979, 2131165992, 2131165800,
            2131165805, 2131166143, 2131165999,
            2131165733
    };

    // drawable resources for the selected state, one per label
    protected int[] selectedIconResIds = new int[] {
            2131165624, 2131165671, 2131166148,
            2131165980, 2131165993, 2131165801,
            2131165806, 2131166144, 2131166000,
            2131165734
    };

    public AdjustmentAdapter(Context context) {
        this.context = context;
    }

    public BubbleListHolder createBubbleHolder(ViewGroup parent, int viewType){
        // Inflates without attaching to the parent, because RecyclerView attaches item views
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131361864, parent,
                false);
        return new BubbleListHolder(view);
    }
    public void bindBubbleHolder(BubbleListHolder holder, final int position){

        holder.label.setText(labels[position]);

        // With selectedIndex 2, position 2 gets selectedIconResIds[2] and text #3d89fb, and every
        // other position gets its plain icon and white text. Both branches set the icon and the
        // colour because holders are reused, and a skipped branch would leave state from an
        // earlier position.
        if(selectedIndex == position){
            holder.icon.setImageResource(selectedIconResIds[position]);
            holder.label.setTextColor(ColorUtils.string2Int("#3d89fb"));

        }else{
            holder.icon.setImageResource(iconResIds[position]);
            holder.label.setTextColor(ColorUtils.string2Int("#ffffff"));
        }

        ((ImageView)holder.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured at bind time; it stays valid because the list of labels
                // never changes.
                selectedIndex = position;
                Log.d(logTag, "onBindViewHolder123 mListener = " + listener);
                if (listener != null) {
                    listener.onAdjustmentSelected(position);
                }
                // A full rebind redraws both the previously and the newly selected items.
                notifyDataSetChanged();
            }

        });
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only produces BubbleListHolder instances.
        bindBubbleHolder((BubbleListHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBubbleHolder(parent,viewType);
    }

    static class BubbleListHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView label;
        public BubbleListHolder(View itemView){
            super(itemView);
            icon = itemView.findViewById(R.id.iv_ajust_icon);
            label = itemView.findViewById(R.id.tv_adjust_name);
        }
    }

    /**
     * Does not notify, so the caller must trigger a rebind for the highlight to move.
     */
    public void setSelectedIndex(int index) { selectedIndex = index; }
    @Override
    public int getItemCount() {
        return labels.length;
    }

    public void setOnAdjustmentClickListener(OnAdjustmentClickListener listener) {
        this.listener = listener;
    }

    public interface OnAdjustmentClickListener {
        void onAdjustmentSelected(int index);
    }
}
