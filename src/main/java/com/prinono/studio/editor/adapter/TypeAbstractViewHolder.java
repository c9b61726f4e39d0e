/*
 * Base holder for typed rows: subclasses show one item of type T at a position through bindItem,
 * and the context argument is not kept.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class TypeAbstractViewHolder<T> extends RecyclerView.ViewHolder{

    public TypeAbstractViewHolder(Context context, View v) {
        super(v);
    }

    public abstract void bindItem(T item, int position);
}
