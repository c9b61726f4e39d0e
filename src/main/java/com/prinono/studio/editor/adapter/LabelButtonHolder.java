/*
 * View holder for the single "add label" row: bindItem ignores its item and position and attaches
 * a click that forwards to the listener, if one has been set.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.prinono.studio.editor.R;

class LabelButtonHolder extends TypeAbstractViewHolder {
    RelativeLayout addLabelLayout;

    private ComplexRvAdapter.OnLabelAddClickListener listener;

    public LabelButtonHolder(Context context, View view) {
        super(context, view);
        addLabelLayout = (RelativeLayout) view.findViewById(R.id.rl_add_label);
    }

    public void bindItem(Object t, int position) {
        addLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLabelAdd();
                }
            }
        });
    }

    /**
     * The click reads this field when it fires, so the listener may be set before or after
     * bindItem.
     */
    public void setOnLabelAddClickListener(ComplexRvAdapter.OnLabelAddClickListener listener) {
        this.listener = listener;
    }
}
