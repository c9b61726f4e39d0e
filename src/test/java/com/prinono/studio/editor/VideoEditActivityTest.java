/*
 * Checks how the video editor opens a project from picked files or from a saved draft, and how
 * leaving it saves a draft. The EditorProject rule's static helpers make media files, build the
 * picked-file and draft intents, open the activity and locate the draft file. The editor keeps the
 * open project in static state, videoBeanList and audioInfoList on VideoEditActivity plus
 * VideoBean.totalDuration, which the tests read directly after each open. Leaving writes a JSON
 * with draftSize, an id array and one object per id; the draft tests reopen from that id or from
 * the draft list.
 */
package com.prinono.studio.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bean.VideoBean;
import com.prinono.studio.editor.bean.StickerInfo;
import com.prinono.studio.editor.fragment.ClipFragment;
import com.prinono.studio.editor.view.BaseImageView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor opens a project the ways the program starts it, and keeps it as a draft. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /**
     * JUnit needs a rule field to be public; the tests call EditorProject's static helpers while
     * the rule is in effect.
     */
    @Rule
    public final EditorProject project = new EditorProject();

    @Test
    public void aPickedProjectShowsEachClipWithItsLengthAndPlaysTheFirst() throws Exception {
        // The arguments are name, length in ms, width and height, as the later assertions on
        // length and aspect show.
        File first = EditorProject.video("a.mp4", 4000, 1280, 720);
        File photo = EditorProject.photo("b.jpg", 40, 30);
        File second = EditorProject.video("c.mp4", 2500, 720, 1280);
        // The picked order becomes the clip order: video, photo, video.
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(first, photo, second)).get();

        RecyclerView clips = activity.findViewById(R.id.rv_clips);
        assertEquals(3, clips.getAdapter().getItemCount());
        // All three clips are laid out as rows, not just counted by the adapter.
        assertEquals(3, clips.getChildCount());
        VideoBean video = VideoEditActivity.videoBeanList.get(0);
        VideoBean picture = VideoEditActivity.videoBeanList.get(1);
        assertEquals(first.getPath(), video.getSourcePath());
        assertEquals(4000, video.getClipDuration());
        // The first video's aspect, 1280 / 720 ≈ 1.778, is stored in getProgress; a portrait clip
        // would give 720 / 1280.
        assertEquals(1280 / 720f, video.getProgress(), 0.001f);
        // a photo lasts the default and plays over the blank video, its picture drawn on top
        assertTrue(picture.isEncoded());
        // The photo's path is kept in getAudioCodec, and its thumbnail is the decoded picture, 40
        // pixels wide.
        assertEquals(photo.getPath(), picture.getAudioCodec());
        assertEquals(VideoEditActivity.PHOTO_DURATION_MS, picture.getClipDuration());
        assertEquals(40, picture.getThumbnail().getWidth());
        assertEquals(2500, VideoEditActivity.videoBeanList.get(2).getClipDuration());
        // the clips lie end to end on the timeline, whose length the player's bar shows
        assertEquals(4000, picture.getSegmentStart());
        // The timeline length is the sum of the three clip lengths, and the label below shows it
        // as 00:12 in mm:ss.
        long total = 4000 + VideoEditActivity.PHOTO_DURATION_MS + 2500;
        assertEquals(total, VideoBean.totalDuration);
        assertEquals((int) total, ((android.widget.SeekBar) activity.findViewById(R.id.timebar)).getMax());
        assertEquals("00:12", ((TextView) activity.findViewById(R.id.duration_tv)).getText().toString());
        // the player stands on the first clip, ready, with the clips as its windows
        assertEquals(0, activity.getPlayer().getCurrentWindowIndex());
        // One player window per clip, the photo included.
        assertEquals(3, activity.getPlayer().getCurrentTimeline().getWindowCount());
        assertEquals(com.google.android.exoplayer2.Player.STATE_READY, activity.getPlayer().getPlaybackState());
    }

    @Test
    public void aFileThatCannotBeReadIsLeftOutAndNothingLeavesNoProject() throws Exception {
        File video = EditorProject.video("a.mp4", 3000, 640, 480);
        File broken = new File(video.getParent(), "broken.mp4");
        // Sixteen zero bytes are not a readable video, so the editor leaves this file out and
        // keeps only the good one.
        Files.write(broken.toPath(), new byte[16]);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(broken, video)).get();
        assertEquals(1, VideoEditActivity.videoBeanList.size());
        assertEquals(video.getPath(), VideoEditActivity.videoBeanList.get(0).getSourcePath());

        // A pick holding only the broken file leaves no clips, and the editor finishes at once
        // instead of showing an empty project.
        ActivityController<VideoEditActivity> empty = EditorProject.open(EditorProject.picked(broken));
        assertTrue(empty.get().isFinishing());
    }

    @Test
    public void leavingTheEditorSavesTheDraftThatTheDraftListShows() throws Exception {
        File video = EditorProject.video("a.mp4", 3000, 640, 480);
        File photo = EditorProject.photo("b.jpg", 30, 40);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(video, photo)).get();
        // The back button leaves the editor and saves the draft; idling runs the main-thread part
        // of that save before the file is read.
        activity.findViewById(R.id.tv_edit_back).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        JSONObject drafts = new JSONObject(new String(Files.readAllBytes(EditorProject.draftFile().toPath()), StandardCharsets.UTF_8));
        // The draft file holds a count, an array of ids, and under each id an object with
        // videoSize and one videourl_N per clip, counted from 1.
        assertEquals(1, drafts.getInt("draftSize"));
        String id = drafts.getJSONArray("id").get(0).toString();
        JSONObject draft = drafts.getJSONObject(id);
        assertEquals(2, draft.getInt("videoSize"));
        assertEquals(video.getPath(), draft.getString("videourl_1"));
        assertEquals(photo.getPath(), draft.getString("videourl_2"));

        DraftActivity list = org.robolectric.Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.draft_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView title = rows.getChildAt(0).findViewById(R.id.draft_title);
        // The list's first row is titled "Draft 1".
        assertEquals("Draft 1", title.getText().toString());

        // opening the draft from the list and leaving again keeps one draft, saved anew
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), open.getComponent().getClassName());
        // The intent the draft list started opens the editor again on the saved project.
        VideoEditActivity again = EditorProject.open(open).get();
        again.onBackPressed();
        drafts = new JSONObject(new String(Files.readAllBytes(EditorProject.draftFile().toPath()), StandardCharsets.UTF_8));
        assertEquals(1, drafts.getInt("draftSize"));
        // Saving again replaces the draft under an id no smaller than before, so the count stays
        // at one.
        assertTrue(Long.parseLong(drafts.getJSONArray("id").get(0).toString()) >= Long.parseLong(id));
    }

    @Test
    public void aDraftRestoresItsClipsMusicAndStickers() throws Exception {
        File video = EditorProject.video("a.mp4", 5000, 1280, 720);
        File photo = EditorProject.photo("b.jpg", 40, 30);
        File song = EditorProject.music("song.mp3", 8000);
        File stickerFile = new File(video.getParent(), "star.png");
        Bitmap star = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        star.eraseColor(Color.YELLOW);
        // The sticker image is written to disk so the draft can load its picture back when
        // reopened.
        FileOutputStream out = new FileOutputStream(stickerFile);
        star.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(video, photo)).get();

        // the first clip trimmed to 1 s .. 5 s in its panel
        activity.findViewById(R.id.tv_menu_clip).performClick();
        ClipFragment clip = (ClipFragment) activity.getCurrentPanel();
        // Moving the left handle to 1000 ms on the 5000 ms clip leaves 4000 ms starting at 1000,
        // as checked after the reload.
        clip.onLeftHandleChanged(1000);
        clip.getView().findViewById(R.id.iv_trim_confirm).performClick();
        // a song picked in the music panel
        activity.findViewById(R.id.tv_menu_music).performClick();
        activity.getCurrentPanel().getView().findViewById(R.id.music_add_layout1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The result list is the track's path followed by its title, the same form the audio
        // picker returns.
        Intent result = new Intent().putStringArrayListExtra("audio_data_list", new ArrayList<>(Arrays.asList(song.getPath(), "Song")));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // Back after the music step; the editor stays open, since the sticker is added to it next.
        activity.onBackPressed();
        // a sticker picked in the sticker panel
        StickerInfo sticker = new StickerInfo();
        sticker.getBitmaps().add(star);
        sticker.getPaths().add(stickerFile.getPath());
        activity.onStickerSelected(sticker, false);
        activity.onBackPressed();
        assertEquals(1, VideoEditActivity.audioInfoList.size());
        // This last back press leaves the editor and saves the draft whose id is read next.
        activity.onBackPressed();
        String id = new JSONObject(new String(Files.readAllBytes(EditorProject.draftFile().toPath()), StandardCharsets.UTF_8))
                .getJSONArray("id").get(0).toString();

        // Reopening by id rebuilds the static clip and music lists from the saved draft.
        VideoEditActivity draft = EditorProject.open(EditorProject.draft(id)).get();
        assertEquals(2, VideoEditActivity.videoBeanList.size());
        VideoBean trimmed = VideoEditActivity.videoBeanList.get(0);
        assertEquals(video.getPath(), trimmed.getSourcePath());
        assertEquals(1000, trimmed.getSeekPosition());
        assertEquals(4000, trimmed.getClipDuration());
        assertEquals(photo.getPath(), VideoEditActivity.videoBeanList.get(1).getAudioCodec());
        assertEquals(1, VideoEditActivity.audioInfoList.size());
        assertEquals(song.getPath(), VideoEditActivity.audioInfoList.get(0).getFilePath());
        assertEquals("Song", VideoEditActivity.audioInfoList.get(0).getTitle());
        android.view.ViewGroup stickers = draft.findViewById(R.id.fl_sticker_container);
        assertEquals(1, stickers.getChildCount());
        BaseImageView restored = (BaseImageView) stickers.getChildAt(0);
        assertEquals(0, restored.getStartTime());
        // The sticker spans from 0 to the trimmed clip's 4000 ms plus the photo's default length,
        // the whole two-clip timeline.
        assertEquals(4000 + VideoEditActivity.PHOTO_DURATION_MS, restored.getEndTime());
        // A yellow pixel at the center shows the bitmap was read back from the saved PNG.
        assertEquals(Color.YELLOW, restored.getBitmap().getPixel(10, 10));
    }
}
