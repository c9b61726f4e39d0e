package com.prinono.studio.editor.listener;

import com.prinono.studio.editor.view.StickerTextView;

/**
 * What a text sticker tells its panel: a change is about to be made to it (so the panel can keep
 * the state to undo to), and taps on it and on its corner buttons.
 */
public interface OnStickerTextActionListener {

    void beforeStickerTextChange(StickerTextView stickerTextView);

    void onBeforeStickerChange(StickerTextView stickerTextView);

    void onStickerTapped(StickerTextView stickerTextView, boolean selected);

    void onStickerDoubleTap(StickerTextView stickerTextView);

    void onTopLeftButtonClick(StickerTextView stickerTextView);

    void onTopRightButtonClick(StickerTextView stickerTextView);
}
