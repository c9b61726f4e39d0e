/*
 * Shows a fixed palette of hex colors as rounded swatches in a RecyclerView, and binding marks the
 * selected swatch with a background. A click records an analytics event chosen by mode and stores
 * the index. It then rebinds every item so only the new choice is marked, and passes the index and
 * a "#rrggbb" string to the TextColorAction.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.R;
import com.prinono.studio.editor.view.XCRoundRectImageView;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorHolder>{
    private Context context;
    private TextColorAction action;
    private int color;
    /**
     * Index of the marked swatch, -1 for none; it is public, so callers can preselect a swatch
     * before a rebind.
     */
    public int selectedIndex = -1;

    /**
     * The values 0 and 1 choose between two analytics events; it starts at 0, and any other value
     * logs no event.
     */
    private int mode;

    /**
     * Six-digit hex values without '#'; parseColor reads this form as fully opaque colors.
     */
    public String[] hexColors = {"ff5c5c",
            "ffbd4a",
            "fff952",
            "99e265",
            "35b729",
            "44d9e6",
            "2eb2ff",
            "5271ff",
            "b760e6",
            "ff63b1",
            "000000",
            "666666",
            "a8a8a8",
            "d9d9d9",
            "73bd1e",
            "0087ba",
            "f47b5f"};

    public TextColorAdapter(Context context, TextColorAction action) {
        // Keeps the application context so the adapter holds no reference to a passed-in Activity;
        // it is used only for analytics.
        this.context = context.getApplicationContext();
        this.action = action;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ColorHolder viewHolder, final int i) {
        bindColor(viewHolder, i);

    }

    @Override
    public int getItemCount() {
        return hexColors.length;
    }

    public ColorHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131361859, viewGroup, false);
        ColorHolder ch = new ColorHolder(view);
        return ch;
    }

    public void bindColor(ColorHolder colorHolder, final int i) {
        // For example, index 10, "000000", becomes opaque black.
        color = Color.parseColor("#" + hexColors[i]);
        Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        colorHolder.colorIcon.setColor(color);
        colorHolder.colorIcon.setRadius(8);
        colorHolder.colorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mode == 0)
                {
                    // Event values are 1-based, so swatch 0 is logged as "1".
                    MobclickAgent.onEvent(context, "edit_click_text_color_para", "" + (i+1));
                }
                else if(mode == 1)
                {
                    MobclickAgent.onEvent(context, "edit_add_text_color_para", "" + (i+1));
                }

                selectedIndex = i;
                // The full rebind is what clears the old highlight, since each bind sets the
                // background from selectedIndex.
                TextColorAdapter.this.notifyDataSetChanged();
                action.onColorSelected(i, "#" + hexColors[i]);
            }
        });
        if (selectedIndex == i) {
            colorHolder.itemLayout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            // Resource 0 removes any background left on a reused holder.
            colorHolder.itemLayout.setBackgroundResource(0);
        }

    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        public FrameLayout itemLayout;
        public XCRoundRectImageView colorIcon;

        public ColorHolder(View view) {
            super(view);
            itemLayout = (FrameLayout) view.findViewById(com.prinono.studio.editor.R.id.frame_item_layout);
            colorIcon = (XCRoundRectImageView) view.findViewById(com.prinono.studio.editor.R.id.icon);
        }
    }


    /**
     * Receives the clicked index and its color as "#" followed by the six hex digits.
     */
    public interface TextColorAction {
        public void onColorSelected(int i, String string);
    }
}
