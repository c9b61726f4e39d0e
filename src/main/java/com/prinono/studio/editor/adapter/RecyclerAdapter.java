/*
 * Shows the video clips in a shared Vector<VideoBean> as thumbnails, with an add-transition button
 * between each clip and the next. bindHolder loads each thumbnail with Glide, sets the transition
 * icon, frames the clip whose index equals CustomPlayerControlView.currentVideoIndex, and forwards
 * clip and transition clicks by position to the AddTransitionClickListener. Drag and swipe
 * callbacks from MyItemTouchCallback reorder or remove entries, and the VideoEditActivity is told
 * of each change when it is the context. createHolder must run before binding or moving, because
 * it captures the Context those steps use.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bean.VideoBean;
import com.bumptech.glide.Glide;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.listener.MyItemTouchCallback;
import com.prinono.studio.editor.view.CustomPlayerControlView;

import java.util.Vector;

public class RecyclerAdapter
        extends RecyclerView.Adapter
        implements MyItemTouchCallback.ItemTouchAdapter {
    private Vector<VideoBean> videos;
    private int layoutId;
    private Context context;

    private AddTransitionClickListener listener;

    private String tag = this.getClass().getName(); //Log tag

    public RecyclerAdapter(int id, Vector<VideoBean> data) {
        videos = data;
        layoutId = id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyViewHolder) holder, position);
    }

    public void bindHolder(final MyViewHolder holder, final int position) {
        try {
            // Encoded clips take their thumbnail path from getAudioCodec(); all others use
            // getSourcePath().
            String path = videos.get(position).isEncoded() ? videos.get(position).getAudioCodec() : videos.get(position).getSourcePath();
            try {
                // A failed Glide load is swallowed so the rest of the row still binds.
                Glide.with(context).load(path).dontAnimate().into(holder.clipImage);
            } catch (Exception ex) {}

            Log.d(tag, "onBindViewHolder: position = " + position);

            Log.d(tag, "onBindViewHolder: position = " + position);
            // The last clip has no following clip, so its transition controls are hidden: with
            // four clips, position 3 hides them.
            if (position >= getItemCount() - 1) {
                holder.addTransitionButton.setVisibility(View.GONE);
                holder.addTransitionCircle.setVisibility(View.GONE);
            } else {
                holder.addTransitionButton.setVisibility(View.VISIBLE);
                holder.addTransitionCircle.setVisibility(View.VISIBLE);
            }

            // For synced clips, the int from getChannelCount() is used as the button's drawable
            // resource; otherwise the default add icon is shown.
            if (videos.get(position).isSyncedFlag()) {
                holder.addTransitionButton.setImageResource(videos.get(position).getChannelCount());
            } else {
                holder.addTransitionButton.setImageResource(R.drawable.ic_add_transition);
            }

            // The listener must be set through setTransitionClickListener before a click arrives,
            // since it is called without a null check.
            holder.addTransitionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddTransitionClick(position);
                }
            });
            holder.clipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClipClick(position);
                }
            });

            //Set back ground color
            if (position == CustomPlayerControlView.currentVideoIndex) {
                holder.clipImage.setBackgroundResource(R.drawable.shape_fliter_item_bg);
            } else {
                holder.clipImage.setBackgroundResource(0);
            }
        } catch (Exception ex) {}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        // Stored here so the Glide call in bindHolder and the activity calls in onItemMove and
        // onItemDismiss have a Context.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView clipImage;
        public ImageView addTransitionButton;
        public ImageView addTransitionCircle;

        public MyViewHolder(View itemView) {
            super(itemView);

            clipImage = itemView.findViewById(R.id.img_clip_item);
            addTransitionButton = itemView.findViewById(R.id.iv_add_transition);
            addTransitionCircle = itemView.findViewById(R.id.iv_add_transition_circle);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public interface AddTransitionClickListener {
        void onClipClick(int position);

        void onAddTransitionClick(int position);
    }

    public void setTransitionClickListener(AddTransitionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        try {
            // The activity is told one adjacent step at a time: moving 1 to 3 calls applyBeanList
            // with (1, 2) then (2, 3), and moving 3 to 1 calls (3, 2) then (2, 1).
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    if (context instanceof VideoEditActivity) {
                        ((VideoEditActivity) context).applyBeanList(videos, i, i + 1);
                    }
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    ((VideoEditActivity) context).applyBeanList(videos, i, i - 1);
                }
            }

            // The adapter does not reorder videos itself here; it passes the Vector to
            // applyBeanList and only animates the views. Any exception in the loop skips this
            // notify.
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception ex) {}
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the clip from the shared list and notifies the view, then tells the activity,
        // which receives the same index.
        videos.remove(position);
        notifyItemRemoved(position);
        if (context instanceof VideoEditActivity) {
            ((VideoEditActivity) context).removeClip(position);
        }
    }
}
