/*
 * Hosts the color row: a horizontal nested RecyclerView driven by BackgroundColorAdapter. Color
 * clicks from that list are passed on to the outer adapter's OnBgColorAddClickListener.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinono.studio.editor.R;

class BgColorRvHolder extends TypeAbstractViewHolder {

    //ui
    RecyclerView colorList;
    BackgroundColorAdapter colorAdapter;
    LinearLayoutManager layoutManager;

    //listener
    private BackgroundComplexRvAdapter.OnBgColorAddClickListener bgColorAddListener;


    public BgColorRvHolder(Context context, View itemView) {
        super(context, itemView);
        colorList = (RecyclerView) itemView.findViewById(R.id.color_list);
        colorAdapter = new BackgroundColorAdapter(context);
        colorList.setAdapter(colorAdapter);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(layoutManager);

        // The listener field is read when a color is clicked, not when this callback is installed,
        // so the one assigned by the latest bind is used; with none assigned, the click is
        // dropped.
        colorAdapter.setOnColorItemClickListener(new BackgroundColorAdapter.OnColorItemClickListener() {
            @Override
            public void onColorItemClick(int color) {
                if (null != bgColorAddListener) {
                    bgColorAddListener.onBgColorAdd(color);
                }
            }
        });
    }

    @Override
    public void bindItem(Object item, int position) {

    }

    public void setOnBgColorAddClickListener(BackgroundComplexRvAdapter.OnBgColorAddClickListener bgColorAddListener) {
        this.bgColorAddListener = bgColorAddListener;
    }

}
