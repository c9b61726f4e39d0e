/*
 * Tests that add text to an editor opened on a picked 4000 ms video, using the text popup that
 * appears over it, then check the export's sticker list. addLabel gives one label sticker with its
 * popup open, and editor() returns the newest popup's content. The font test serves a font list, a
 * font file and a thumbnail through the EditorProject proxy. It checks that the one server font
 * follows the six bundled ones and that the downloaded file is the served bytes. With nothing
 * served, the list request gets a 404 and only the bundled fonts show. The bubble test counts red
 * pixels in the exported bubble picture.
 */
package com.prinono.studio.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.filter.more.bean.StickerFilterInfoBean;
import com.prinono.studio.editor.view.BubbleTextView;
import com.prinono.studio.editor.view.TextSticker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's text, from the text menu item of a picked project to the lists the export
 * reads: a label written, coloured, given a background and an online font that comes through the
 * project's server; a speech bubble written in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTextJobsTest {

    /**
     * The path the font panel requests for its online list; what is served here decides whether a
     * seventh font appears.
     */
    private static final String FONT_LIST = "/posterMake/fonts_cfg/fonts_cfg.txt";

    @Rule
    public final EditorProject project = new EditorProject();

    private static byte[] asset(String name) throws Exception {
        // Reads a bundled asset's bytes, which are then served or compared with a downloaded file.
        return okio.Okio.buffer(okio.Okio.source(RuntimeEnvironment.getApplication().getAssets().open(name))).readByteArray();
    }

    /** The text editor (a popup over the editor) that adding a label or a bubble opens. */
    private static View editor() {
        // Taken from the newest popup window, so it must be called after the click that opens the
        // text editor.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static VideoEditActivity addLabel() throws Exception {
        File video = EditorProject.video("a.mp4", 4000, 1280, 720);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(video)).get();
        activity.findViewById(R.id.tv_menu_text).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView bubbles = activity.getCurrentPanel().getView().findViewById(R.id.rv_bubbletext);
        // Item 0 of the text panel's list adds a label and opens its editor popup.
        bubbles.getChildAt(0).findViewById(R.id.rl_add_label).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aLabelIsWrittenColouredAndGivenAnOnlineFont() throws Exception {
        // One font entry. Its URLs' host is ignored, since the proxy answers by path alone.
        project.serve(FONT_LIST, ("{\"fonts\":[{\"fonts_url\":\"http://203.0.113.10/posterMake/fonts/Pacifico.ttf\","
                + "\"fonts_thumbnails_url\":\"http://203.0.113.10/posterMake/fonts_thumbnails/Pacifico.png\","
                + "\"fonts_name\":\"Pacifico\"}]}").getBytes(StandardCharsets.UTF_8));
        // The served file is a bundled font, so the downloaded copy can be compared byte for byte.
        byte[] font = asset("fonts/Bangers-Regular.ttf");
        project.serve("/posterMake/fonts/Pacifico.ttf", font);
        project.serve("/posterMake/fonts_thumbnails/Pacifico.png", EditorStickerJobsTest.png(Color.GREEN));
        VideoEditActivity activity = addLabel();
        ViewGroup stickers = activity.findViewById(R.id.fl_sticker_container);
        TextSticker label = (TextSticker) stickers.getChildAt(0);
        View editor = editor();
        // it stands within the video
        float[] values = new float[9];
        label.getStickerMatrix().getValues(values);
        // Matrix values 2 and 5 are the x and y translations; the label's bitmap must fit inside
        // the sticker container.
        assertTrue(values[2] >= 0 && values[2] + label.getBitmap().getWidth() <= stickers.getWidth());
        assertTrue(values[5] >= 0 && values[5] + label.getBitmap().getHeight() <= stickers.getHeight());

        ((EditText) editor.findViewById(R.id.ed_content)).setText("Hello");
        // Typing into the popup changes the label's text with no other step.
        assertEquals("Hello", label.getText());
        // a text colour, then a label (background) colour, drawn fully opaque behind the text
        editor.findViewById(R.id.text_color).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView textColours = editor.findViewById(R.id.rv_textcolor);
        // Item 4 of the text colour list is #ff5c5c.
        textColours.getChildAt(4).findViewById(R.id.icon).performClick();
        assertEquals(Color.parseColor("#ff5c5c"), label.getTextColor());
        editor.findViewById(R.id.tab_label).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView labelColours = editor.findViewById(R.id.rv_labelcolor);
        labelColours.getChildAt(7).findViewById(R.id.icon).performClick();
        assertEquals(Color.parseColor("#fff952"), label.getBackgroundColor());
        // Pixel (4, 4) lies near the bitmap's corner, outside the text, so it shows the background
        // colour at full opacity.
        assertEquals(Color.parseColor("#fff952"), label.getBitmap().getPixel(4, 4));

        // the font list: the six bundled fonts, then the server's font, shown once
        editor.findViewById(R.id.text_font).performClick();
        final RecyclerView fonts = editor.findViewById(R.id.paint_font_list);
        // The server list arrives off the main thread; the count passes 6 once it is added.
        EditorStickerJobsTest.waitFor(() -> fonts.getAdapter().getItemCount() > 6);
        // Exactly 7 means the server font was added once, not once per load.
        assertEquals(7, fonts.getAdapter().getItemCount());
        // A RecyclerView has a view holder only for positions laid out, so position 6 is scrolled
        // in and laid out first.
        fonts.scrollToPosition(6);
        shadowOf(getMainLooper()).idle();
        fonts.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.font_server_view).performClick();
        // The font downloads on a worker; the label's path then points at the local copy.
        EditorStickerJobsTest.waitFor(() -> label.getFontPath().endsWith("Pacifico.ttf"));
        assertArrayEquals(font, Files.readAllBytes(new File(label.getFontPath()).toPath()));

        // the export draws the label's picture where it stands
        activity.findViewById(R.id.tv_edit_export).performClick();
        StickerFilterInfoBean exported = VideoEditActivity.stickerFilterInfoList.get(0);
        assertSame(label.getBitmap(), exported.getBitmap());
        assertEquals(label.getStickerMatrix(), exported.getMatrix());
        // The label was placed away from the origin, so its matrix is not the identity.
        assertTrue(!exported.getMatrix().isIdentity());
    }

    @Test
    public void withoutTheFontListTheBundledFontsStillApply() throws Exception {
        // No font list is served here, so the proxy answers its request with a 404.
        VideoEditActivity activity = addLabel();
        TextSticker label = (TextSticker) ((ViewGroup) activity.findViewById(R.id.fl_sticker_container)).getChildAt(0);
        editor().findViewById(R.id.text_font).performClick();
        RecyclerView fonts = editor().findViewById(R.id.paint_font_list);
        shadowOf(getMainLooper()).idle();
        assertEquals(6, fonts.getAdapter().getItemCount());
        // Item 4 of the bundled fonts is the Bangers asset, which is used by its asset path.
        fonts.getChildAt(4).findViewById(R.id.font_panel_view).performClick();
        assertEquals("fonts/Bangers-Regular.ttf", label.getFontPath());
    }

    @Test
    public void aBubbleFromTheStickerPanelIsWrittenInAndDrawnWithItsText() throws Exception {
        File video = EditorProject.video("a.mp4", 4000, 1280, 720);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(video)).get();
        activity.findViewById(R.id.tv_menu_sticker).performClick();
        shadowOf(getMainLooper()).idle();
        activity.getCurrentPanel().getView().findViewById(R.id.rl_addtext).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView bubbles = activity.getCurrentPanel().getView().findViewById(R.id.rv_bubbletext);
        // Item 2 of the sticker panel's bubble list adds a speech bubble and opens its editor.
        bubbles.getChildAt(2).findViewById(R.id.iv_sticker).performClick();
        shadowOf(getMainLooper()).idle();
        ViewGroup stickers = activity.findViewById(R.id.fl_sticker_container);
        BubbleTextView bubble = (BubbleTextView) stickers.getChildAt(0);
        View editor = editor();
        ((EditText) editor.findViewById(R.id.ed_content)).setText("Hi there");
        // The bubble's text is read through getmStr.
        assertEquals("Hi there", bubble.getmStr());
        editor.findViewById(R.id.text_color).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView colours = editor.findViewById(R.id.paint_color_list);
        // Item 0 of this colour list gives the red text counted below.
        colours.getChildAt(0).findViewById(R.id.icon).performClick();

        // drawn on screen, the bubble's picture (its full-size asset) carries the text in red
        bubble.draw(new android.graphics.Canvas(Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888)));
        // The draw just before writes the text into the bubble's picture, which the export then
        // takes.
        activity.findViewById(R.id.tv_edit_export).performClick();
        Bitmap exported = VideoEditActivity.stickerFilterInfoList.get(0).getBitmap();
        // 120 px is the full width of the bubble's asset.
        assertEquals(120, exported.getWidth());
        int red = 0;
        for (int x = 0; x < exported.getWidth(); x++) {
            for (int y = 0; y < exported.getHeight(); y++) {
                int pixel = exported.getPixel(x, y);
                // A pixel counts as red when its red channel exceeds its green by more than 60;
                // more than 20 such pixels show the text was drawn.
                red += Color.red(pixel) > Color.green(pixel) + 60 ? 1 : 0;
            }
        }
        assertTrue("red pixels: " + red, red > 20);
        assertEquals(bubble.getStickerMatrix(), VideoEditActivity.stickerFilterInfoList.get(0).getMatrix());
    }
}
