/*
 * Lists seven looping sticker animations as icon buttons and applies the tapped one to a sticker
 * through StickerAnimationFragment. Each bind works out the highlight from the target
 * BaseImageView: a row shows its circle when the sticker's first animation equals that row's
 * animation, unless skipAnimationSelection is set. A tap sends a one-element list to
 * fragment.applyCycleAnimations and rebinds all rows. setFragment must be called before any tap,
 * and setTargetImage before a highlight can show.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltaria.Animation_Cycle_Fading;
import com.raltaria.Animation_Cycle_Jump;
import com.raltaria.Animation_Cycle_Pendule;
import com.raltaria.Animation_Cycle_Pumping;
import com.raltaria.Animation_Cycle_RotateLeft;
import com.raltaria.Animation_Cycle_RotateRight;
import com.raltaria.Animation_Cycle_Wobble;
import com.raltaria.BaseAnimation;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.fragment.StickerAnimationFragment;
import com.prinono.studio.editor.view.BaseImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerCycleAnimationAdapter extends RecyclerView.Adapter {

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
     * The order here fixes each animation's row position.
     */
    private List<BaseAnimation> animations = new ArrayList<>();
    /**
     * Reused across taps: it is cleared and refilled with the tapped animation each time, and the
     * same list object goes to the fragment.
     */
    private List<BaseAnimation> selectedAnimations = new ArrayList<>();

    private int defaultIndex = 0;
    private int selectedPosition = 0;
    private Context context;

    private StickerAnimationFragment fragment;
    private BaseImageView targetImage;

    public StickerCycleAnimationAdapter(Context context) {
        this.context = context;
        // Filled in the constructor, so the count is seven before the adapter is attached.
        loadAnimations();
    }

    private void loadAnimations() {
        animations.add(new Animation_Cycle_RotateRight(R.drawable.ic_rotate_right));
        animations.add(new Animation_Cycle_RotateLeft(R.drawable.ic_rotate_left));
        animations.add(new Animation_Cycle_Pendule(R.drawable.ic_pendule));
        animations.add(new Animation_Cycle_Wobble(R.drawable.ic_wooble));
        animations.add(new Animation_Cycle_Jump(R.drawable.ic_jump));
        animations.add(new Animation_Cycle_Pumping(R.drawable.ic_pumping));
        animations.add(new Animation_Cycle_Fading(R.drawable.ic_fading));
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_animate, parent, false);
        return new MyViewHolder(view);
    }

    public void bindHolder(final MyViewHolder holder, final int position) {
        // Recomputed for every row from the target image, so a value stored earlier by
        // setSelectedPosition or a click is replaced here.
        selectedPosition = -1;
        if (targetImage != null && !targetImage.skipAnimationSelection) {
            if (targetImage.getAnimations().size() > 0) {
                // Uses BaseAnimation.equals to match the sticker's current animation against this
                // row's entry.
                if (targetImage.getAnimations().get(0).equals(animations.get(position))) {
                    selectedPosition = position;
                }
            }
        }

        if(selectedPosition == position)
            holder.circle.setVisibility(View.VISIBLE);
        else
            holder.circle.setVisibility(View.INVISIBLE);

        // The value from getDuration() is used as the icon's drawable resource id.
        holder.icon.setImageResource(animations.get(position).getDuration());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;

                selectedAnimations.clear();
                selectedAnimations.add(animations.get(position));
                fragment.applyCycleAnimations(selectedAnimations);

                // The rebind re-reads the target image, so the circle moves only if applying the
                // animation changed what the sticker reports.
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
        return animations.size();
    }

    public void setFragment(StickerAnimationFragment fragment) {
        this.fragment = fragment;
    }

    public void setTargetImage(BaseImageView _sticker) {
        this.targetImage = _sticker;
    }

    /**
     * Overwritten at the start of every bindHolder.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
