/*
 * Tests the draft lifecycle end to end. leave() opens the editor through EditorProject, presses
 * Back to save, and destroys it. DraftActivity is then driven through each row's menu dialog, and
 * drafts() reads the draft file's JSON directly to check what was written. The other two tests
 * build an edited project through the activity's own confirm methods and sticker views, leave it,
 * and reopen the draft. They compare clips, timings, volume, music and sticker placement with what
 * was set. NATIVE graphics mode makes Robolectric draw bitmaps for real, which the bubble bitmap
 * comparison depends on.
 */
package com.prinono.studio.editor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.VideoBean;
import com.prinono.studio.editor.audio.AudioInfo;
import com.prinono.studio.editor.lottie.LottieAnimationView;
import com.prinono.studio.editor.view.BaseImageView;
import com.prinono.studio.editor.view.BubbleTextView;
import com.prinono.studio.editor.view.TextSticker;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import host.MediaStoreProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drafts: the editor keeps the project as a draft, which the draft list opens, renames and deletes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDraftJobsTest {

    @Rule
    public final EditorProject project = new EditorProject();

    private static JSONObject drafts() throws Exception {
        // The file holds "draftSize", an "id" array, and one object per id keyed by that id with
        // fields such as "title".
        return new JSONObject(new String(Files.readAllBytes(EditorProject.draftFile().toPath()), StandardCharsets.UTF_8));
    }

    private static String title(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.draft_title)).getText().toString();
    }

    /** The "..." menu of row, then its entry id. */
    private static void menu(RecyclerView rows, int row, int id) {
        rows.getChildAt(row).findViewById(R.id.draft_setting).performClick();
        // The latest dialog is the row's menu just opened by the click above.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Leaves the editor with Back (which saves the draft) and lets the system end it, as it does
     * once the editor is gone: its player's ticks stop.
     */
    private static void leave(Intent intent) {
        ActivityController<VideoEditActivity> editor = EditorProject.open(intent);
        editor.get().onBackPressed();
        // The editor is torn down so its player stops ticking before the next screen is built.
        editor.pause().stop().destroy();
    }

    @Test
    public void theDraftListRenamesOpensAndDeletesDrafts() throws Exception {
        leave(EditorProject.picked(EditorProject.video("a.mp4", 3000, 640, 480)));
        leave(EditorProject.picked(EditorProject.photo("b.jpg", 30, 40)));
        ActivityController<DraftActivity> controller = Robolectric.buildActivity(DraftActivity.class).setup();
        RecyclerView rows = controller.get().findViewById(R.id.draft_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Newest first: the photo project saved second is row 0 under the default title "Draft 2".
        assertEquals("Draft 2", title(rows, 0));

        // the older draft renamed
        menu(rows, 1, R.id.draft_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.rename_msg)).setText(" Holiday ");
        // The text was typed with spaces on both sides; the check below expects "Holiday", so the
        // title is stored trimmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        EditorClipJobsTest.idle();
        assertEquals("Holiday", title(rows, 1));

        // opened and left again: it comes back first in the list, under its new name
        rows.getChildAt(1).findViewById(R.id.container).performClick();
        // The row click only starts an activity; the started intent is taken from the draft list
        // and handed to leave().
        leave(shadowOf(controller.get()).getNextStartedActivity());
        // Pause and resume make the list reload, so the draft saved last moves to row 0.
        controller.pause().resume();
        EditorClipJobsTest.idle();
        assertEquals("Holiday", title(rows, 0));
        assertEquals("Draft 2", title(rows, 1));

        // the other one deleted
        menu(rows, 1, R.id.draft_delete);
        EditorClipJobsTest.idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        JSONObject drafts = drafts();
        assertEquals(1, drafts.getInt("draftSize"));
        // The file is checked as well as the screen: one draft is left, and the title stored under
        // its id is the renamed one.
        assertEquals("Holiday", drafts.getJSONObject(drafts.getJSONArray("id").get(0).toString()).getString("title"));

        // three drafts, the middle one deleted: opened again, the list is still newest first
        leave(EditorProject.picked(EditorProject.photo("c.jpg", 30, 40)));
        leave(EditorProject.picked(EditorProject.photo("d.jpg", 30, 40)));
        // There are now three drafts: Holiday, then c.jpg's, then d.jpg's as the newest.
        controller.pause().resume();
        EditorClipJobsTest.idle();
        String newest = title(rows, 0);
        String oldest = title(rows, 2);
        menu(rows, 1, R.id.draft_delete);
        EditorClipJobsTest.idle();
        // A new DraftActivity reads the file afresh, so the order checked here is the stored one,
        // not the list left on screen.
        RecyclerView reopened = Robolectric.buildActivity(DraftActivity.class).setup().get().findViewById(R.id.draft_list);
        EditorClipJobsTest.idle();
        assertEquals(newest, title(reopened, 0));
        assertEquals(oldest, title(reopened, 1));
    }

    @Test
    public void aDraftKeepsItsClipsAndMusicAsEdited() throws Exception {
        // Installed before the song is created; pick(activity, 0) later chooses it from the music
        // panel.
        MediaStoreProvider.install();
        File song = EditorMusicJobsTest.music("Song.mp3", 6000);
        File first = EditorProject.video("a.mp4", 6000, 1280, 720);
        File photo = EditorProject.photo("b.jpg", 40, 30);
        File last = EditorProject.video("c.mp4", 3000, 720, 1280);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(first, photo, last)).get();
        // the first clip trimmed to 1..6 s and split at 2 s of that, the photo made 4 s long and
        // moved after the last clip, the original sound at 40 %
        activity.onTrimConfirmed(1000, 6000);
        activity.onSplitConfirmed(2000);
        // After the split the order is a, a, photo, c, so index 2 picks the photo that the next
        // call makes 4 s long.
        VideoBean.currentIndex = 2;
        activity.onTrimConfirmed(4000);
        // The asserts below find the clips as a, a, c, photo, with the photo last.
        activity.applyBeanList(VideoEditActivity.videoBeans, 2, 3);
        EditorClipJobsTest.idle();
        // Read back after reopening as a player volume of 0.4.
        activity.setMusicVolume(40);
        // a track trimmed to 1..4 s of its file, at 60 %
        activity.findViewById(R.id.tv_menu_music).performClick();
        EditorClipJobsTest.idle();
        EditorMusicJobsTest.pick(activity, 0);
        AudioInfo track = VideoEditActivity.audioInfoList.get(0);
        track.updateRange(1000, 4000, VideoBean.totalDuration);
        track.setSpeed(0.6f);
        // The timeline start is taken from the track itself and compared after restoring, rather
        // than worked out here.
        int start = track.getTimelineStart();
        activity.onBackPressed();
        // Back is pressed twice with the music panel open; the draft must be written by the time
        // drafts() reads it.
        activity.onBackPressed();
        // The first slot of the "id" array names the draft just saved.
        String id = drafts().getJSONArray("id").get(0).toString();

        VideoEditActivity draft = EditorProject.open(EditorProject.draft(id)).get();
        List<VideoBean> clips = VideoEditActivity.videoBeanList;
        assertEquals(4, clips.size());
        assertEquals(first.getPath(), clips.get(0).getSourcePath());
        assertEquals(1000, clips.get(0).getSeekPosition());
        assertEquals(3000, clips.get(0).getDurationUs());
        assertEquals(3000, clips.get(1).getSeekPosition());
        assertEquals(6000, clips.get(1).getDurationUs());
        assertEquals(last.getPath(), clips.get(2).getSourcePath());
        assertEquals(photo.getPath(), clips.get(3).getAudioCodec());
        assertEquals(4000, clips.get(3).getClipDuration());
        // 2000 + 3000 + 3000 + 4000 = 12000 ms: the two halves of the split, the 3 s last clip,
        // and the 4 s photo.
        assertEquals(2000 + 3000 + 3000 + 4000, VideoBean.totalDuration);
        assertEquals(0.4f, draft.getPlayer().getVolume(), 0.001f);
        AudioInfo restored = VideoEditActivity.audioInfoList.get(0);
        assertEquals(song.getPath(), restored.getFilePath());
        assertEquals(start, restored.getTimelineStart());
        assertEquals(1000, restored.getStartTime());
        assertEquals(4000, restored.getEndTime());
        assertEquals(0.6f, restored.getSpeed(), 0f);
        // its player plays the trimmed 3 s of the file
        assertEquals(3000, restored.getPlayer().getDuration());
    }

    /** Moves view to x, y, scaled and turned, shown from start to end (ms). */
    private static void place(BaseImageView view, float x, float y, float scale, float degrees, long start, long end) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        matrix.postScale(scale, scale);
        // Each post call applies after the earlier ones, so a point is turned, then scaled, then
        // moved. At 30° and 1.5, the origin lands at (40, 60).
        matrix.postTranslate(x, y);
        view.setMatrix(matrix);
        view.setStartTime(start);
        view.setEndTime(end);
    }

    private static float[] values(BaseImageView view) {
        float[] values = new float[9];
        // Nine values of a 3x3 matrix; the asserts compare them within 0.01 to allow for rounding
        // in what was saved.
        view.getStickerMatrix().getValues(values);
        return values;
    }

    @Test
    public void aDraftKeepsItsLabelsBubblesAndLottieAnimations() throws Exception {
        File video = EditorProject.video("a.mp4", 4000, 1280, 720);
        ActivityController<VideoEditActivity> editor = EditorProject.open(EditorProject.picked(video));
        VideoEditActivity activity = editor.get();
        ViewGroup stickers = activity.findViewById(R.id.fl_sticker_container);
        // a label and a bubble from the text panel, then a Lottie animation
        activity.findViewById(R.id.tv_menu_text).performClick();
        EditorClipJobsTest.idle();
        RecyclerView bubbles = activity.getCurrentPanel().getView().findViewById(R.id.rv_bubbletext);
        bubbles.getChildAt(0).findViewById(R.id.rl_add_label).performClick();
        // Item 0 adds a label and item 2 a bubble, so they become sticker children 0 and 1, in
        // that order.
        bubbles.getChildAt(2).findViewById(R.id.iv_sticker).performClick();
        EditorClipJobsTest.idle();
        TextSticker label = (TextSticker) stickers.getChildAt(0);
        label.setText("Hello");
        label.setFontPathFromAsset("fonts/Bangers-Regular.ttf");
        label.setTextColor(Color.RED);
        label.setBackgroundColor(Color.YELLOW);
        // 128 of 255, about half opacity; the restored label must report the same 128.
        label.setBackgroundAlpha(128, false);
        place(label, 40, 60, 1.5f, 30, 500, 3000);
        float[] labelPlace = values(label);
        BubbleTextView bubble = (BubbleTextView) stickers.getChildAt(1);
        bubble.setText("Hi there");
        bubble.setStringFontColor("#ff0000");
        bubble.setBold(true);
        place(bubble, 100, 20, 0.8f, -45, 1000, 2000);
        float[] bubblePlace = values(bubble);
        // The animation becomes sticker child 2. Its asset path is what the restored view carries
        // as its tag.
        activity.addAnimation("lottie_animation_json/in_out/anim_in_02.json", false, null).setPlayMode(2);
        ((LottieAnimationView) stickers.getChildAt(2)).setScaleType(ImageView.ScaleType.FIT_CENTER);
        activity.onBackPressed();
        activity.onBackPressed();
        // The editor is destroyed before the draft list is built, as in leave().
        editor.pause().stop().destroy();

        ActivityController<DraftActivity> drafts = Robolectric.buildActivity(DraftActivity.class).setup();
        RecyclerView rows = drafts.get().findViewById(R.id.draft_list);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        // The draft is opened through the list's row, not by id, so the intent DraftActivity
        // builds is what gets tested.
        VideoEditActivity draft = EditorProject.open(shadowOf(drafts.get()).getNextStartedActivity()).get();
        stickers = draft.findViewById(R.id.fl_sticker_container);
        assertEquals(3, stickers.getChildCount());
        TextSticker restoredLabel = (TextSticker) stickers.getChildAt(0);
        assertEquals("Hello", restoredLabel.getText());
        assertEquals("fonts/Bangers-Regular.ttf", restoredLabel.getFontPath());
        assertEquals(Color.RED, restoredLabel.getTextColor());
        assertEquals(Color.YELLOW, restoredLabel.getBackgroundColor());
        assertEquals(128, restoredLabel.getBackgroundAlpha());
        assertArrayEquals(labelPlace, values(restoredLabel), 0.01f);
        assertEquals(500, restoredLabel.getStartTime());
        assertEquals(3000, restoredLabel.getEndTime());
        BubbleTextView restoredBubble = (BubbleTextView) stickers.getChildAt(1);
        assertEquals("Hi there", restoredBubble.getmStr());
        assertEquals("#ff0000", restoredBubble.getStringFontColor());
        assertTrue(restoredBubble.isBold());
        // The restored bubble's bitmap must match the original pixel for pixel; the original view
        // is still in memory to compare against.
        assertTrue(restoredBubble.getBubbleBitmap().sameAs(bubble.getBubbleBitmap()));
        assertArrayEquals(bubblePlace, values(restoredBubble), 0.01f);
        assertEquals(1000, restoredBubble.getStartTime());
        assertEquals(2000, restoredBubble.getEndTime());
        LottieAnimationView lottie = (LottieAnimationView) stickers.getChildAt(2);
        assertEquals("lottie_animation_json/in_out/anim_in_02.json", lottie.getTag());
        assertEquals(2, lottie.getPlayMode());
        assertEquals(ImageView.ScaleType.FIT_CENTER, lottie.getScaleType());
    }
}
