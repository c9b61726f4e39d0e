/*
 * Lets the user pick entry and exit animations for a sticker from two parallel lists of eight,
 * with mode choosing which half of the pair a tap edits. In mode 0 a tap replaces the selection
 * with the in and out animations at the same index; in mode 1 it changes only the out animation.
 * Each change goes to StickerAnimationFragment.applyInOutAnimations, and every row is rebound so
 * the circle follows the sticker's animation list, comparing slot 0 in mode 0 and slot 1 in mode
 * 1. setFragment must come before a tap, and setTargetImage before a highlight can show.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltaria.Animation_Fade_In;
import com.raltaria.Animation_Fade_Out;
import com.raltaria.Animation_None;
import com.raltaria.Animation_Scale_Fade_In_B2S;
import com.raltaria.Animation_Scale_Fade_In_S2B;
import com.raltaria.Animation_Scale_Fade_Out_B2S;
import com.raltaria.Animation_Scale_Fade_Out_S2B;
import com.raltaria.Animation_Slide_Fade_In_B2T;
import com.raltaria.Animation_Slide_Fade_In_L2R;
import com.raltaria.Animation_Slide_Fade_In_R2L;
import com.raltaria.Animation_Slide_Fade_In_T2B;
import com.raltaria.Animation_Slide_Fade_Out_B2T;
import com.raltaria.Animation_Slide_Fade_Out_L2R;
import com.raltaria.Animation_Slide_Fade_Out_R2L;
import com.raltaria.Animation_Slide_Fade_Out_T2B;
import com.raltaria.BaseAnimation;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.fragment.StickerAnimationFragment;
import com.prinono.studio.editor.view.BaseImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerInOutAnimateAdapter extends RecyclerView.Adapter {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView circle;
        public ImageView icon;
        public ImageView primeIcon;

        public MyViewHolder(View itemView){
            super(itemView);

            itemLayout = (RelativeLayout)itemView.findViewById(R.id.animate_item_layout);
            circle = (ImageView) itemView.findViewById(R.id.animate_circle);
            icon = (ImageView) itemView.findViewById(R.id.animate_icon);
            primeIcon = itemView.findViewById(R.id.iv_prime);
        }
    }

    /**
     * inAnimations and outAnimations are index-aligned: both start with Animation_None and use the
     * same icon at each index, so one row stands for the matching pair.
     */
    private List<BaseAnimation> inAnimations = new ArrayList<>();
    private List<BaseAnimation> outAnimations = new ArrayList<>();
    private List<BaseAnimation> extraAnimations = new ArrayList<>();

    /**
     * Holds [in] or [in, out]; the same list is reused for every tap and passed to the fragment.
     */
    private List<BaseAnimation> selectedAnimations = new ArrayList<>();

    /**
     * Read by both bindHolder and the click handler; with a value other than 0 or 1, a tap only
     * rebinds.
     */
    private int mode = 0; // InAnim = 0, OutAnim = 1
    private int selectedPosition = 0;
    private Context context;

    private StickerAnimationFragment fragment;
    private BaseImageView targetImage;

    public StickerInOutAnimateAdapter(Context context) {
        this.context = context;
        loadAnimations();
    }

    private void loadAnimations() {

        inAnimations.add(new Animation_None(R.drawable.ic_no_animation));

        inAnimations.add(new Animation_Slide_Fade_In_L2R(R.drawable.ic_in_left));
        inAnimations.add(new Animation_Slide_Fade_In_R2L(R.drawable.ic_in_right));
        inAnimations.add(new Animation_Slide_Fade_In_T2B(R.drawable.ic_in_top));
        inAnimations.add(new Animation_Slide_Fade_In_B2T(R.drawable.ic_in_bottom));

        inAnimations.add(new Animation_Scale_Fade_In_B2S(R.drawable.ic_in_scale_down));
        inAnimations.add(new Animation_Scale_Fade_In_S2B(R.drawable.ic_in_scale_up));

        inAnimations.add(new Animation_Fade_In(R.drawable.ic_in_fade));


        outAnimations.add(new Animation_None(R.drawable.ic_no_animation));

        outAnimations.add(new Animation_Slide_Fade_Out_L2R(R.drawable.ic_in_left));
        outAnimations.add(new Animation_Slide_Fade_Out_R2L(R.drawable.ic_in_right));
        outAnimations.add(new Animation_Slide_Fade_Out_T2B(R.drawable.ic_in_top));
        outAnimations.add(new Animation_Slide_Fade_Out_B2T(R.drawable.ic_in_bottom));

        outAnimations.add(new Animation_Scale_Fade_Out_B2S(R.drawable.ic_in_scale_down));
        outAnimations.add(new Animation_Scale_Fade_Out_S2B(R.drawable.ic_in_scale_up));

        outAnimations.add(new Animation_Fade_Out(R.drawable.ic_in_fade));
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_animate, parent, false);
        return new MyViewHolder(view);
    }

    public void bindHolder(final MyViewHolder holder, final int position) {
        // Reset on each bind and then derived from the target image, so values left by clicks or
        // setSelectedPosition do not carry over.
        selectedPosition = -1;
        if (targetImage != null && !targetImage.skipAnimationSelection) {
            if (getMode() == 0 && targetImage.getAnimations().size() > 0) { // InAnim
                if (targetImage.getAnimations().get(0).equals(inAnimations.get(position))) {
                    selectedPosition = position;
                }
            } else if (getMode() == 1 && targetImage.getAnimations().size() > 1) { // OutAnim
                if (targetImage.getAnimations().get(1).equals(outAnimations.get(position))) {
                    selectedPosition = position;
                }
            } else if (targetImage.getAnimations().size() == 0) { // NoAnim
                selectedPosition = 0;
            }
        }

        if(selectedPosition == position)
            holder.circle.setVisibility(View.VISIBLE);
        else
            holder.circle.setVisibility(View.INVISIBLE);

        // Icons come from inAnimations in both modes, since the out list uses the same drawables
        // at each index.
        holder.icon.setImageResource(inAnimations.get(position).getDuration());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;

                if (mode == 0) {// InAnimation
                    selectedAnimations.clear();
                    // Tapping position 2 in mode 0 gives [Slide_Fade_In_R2L, Slide_Fade_Out_R2L].
                    selectedAnimations.add(inAnimations.get(position));
                    selectedAnimations.add(outAnimations.get(position));
                    fragment.applyInOutAnimations(selectedAnimations);

                } else if (mode == 1) {// OutAnimation
                    // Replaces slot 1 when a pair exists; if no mode 0 tap has filled the list,
                    // the out animation is added alone at index 0.
                    if (selectedAnimations.size() == 2) {
                        selectedAnimations.remove(1);
                        selectedAnimations.add(outAnimations.get(position));
                    } else {
                        selectedAnimations.add(outAnimations.get(position));
                    }
                    fragment.applyInOutAnimations(selectedAnimations);
                }

                // The rebind draws the circles from the sticker's state, not from the
                // selectedPosition set above.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Both lists hold eight entries, so counting inAnimations also covers outAnimations.
        return inAnimations.size();
    }

    public void setFragment(StickerAnimationFragment fragment) {
        this.fragment = fragment;
    }

    public void setTargetImage(BaseImageView _sticker) {
        this.targetImage = _sticker;
    }

    public int getMode() {
        return mode;
    }

    /**
     * @param _mode
     *      "0" => In Animation
     *      "1" => Out Animation
     */
    public void setMode(int _mode) {
        // Only stores the mode; rows keep their circles until the caller triggers a rebind.
        this.mode = _mode;
    }

    public void setSelectedPosition(int position) {
        // Replaced at the start of the next bindHolder.
        this.selectedPosition = position;
    }
}
