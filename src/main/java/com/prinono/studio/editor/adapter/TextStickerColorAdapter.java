/*
 * Reuses the parent's colours and binding unchanged, adapting only the tap callback to the
 * text-colour listener.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;

/**
 * Colour swatches of a text sticker's text; a tap hands the colour on.
 */
public class TextStickerColorAdapter extends BackgroundColorAdapter {

    public TextStickerColorAdapter(Context context) {
        super(context);
    }

    /**
     * This goes through setOnColorItemClickListener, so it replaces any listener that was set
     * there before.
     */
    public void setOnTextColorItemClickListener(final OnTextColorItemClickListener listener) {
        setOnColorItemClickListener(new OnColorItemClickListener() {
            @Override
            public void onColorItemClick(int color) {
                listener.onTextColorItemClick(color);
            }
        });
    }

    public interface OnTextColorItemClickListener {
        void onTextColorItemClick(int color);
    }
}
