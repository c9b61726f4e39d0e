/*
 * Collects camera frames until the chosen collage layout has enough, then crops each frame into a
 * tile and draws the tiles onto one square bitmap. It saves that bitmap to a new file and passes a
 * 100-pixel-wide thumbnail to the renderer. setCollageType picks the layout and frame count; with
 * no type set, frameTarget is 0 and every frame goes straight to composing, where no layout
 * matches, so it is dropped. Frames come from addFrame callers or from a Timer whose ticks capture
 * snapshots on the renderer's filter thread. The list and auto state are shared across these
 * threads, so mutators are synchronized and autoState is volatile.
 */
package com.prinono.studio.main.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.prinono.studio.main.camera.IWorkerCallback;
import com.prinono.studio.main.ui.module.CollageIndicatorView;
import com.prinono.studio.main.util.BitmapUtils;
import com.prinono.studio.main.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import android.widget.Toast;

public class CollageUtils {
    /**
     * Layout code 1 to 6 as set by setCollageType; 0 means no layout has been chosen.
     */
    private int collageType = 0;
    /**
     * Number of frames the current layout consumes, for example 4 for the 2x2 grid.
     */
    private int frameTarget = 0;
    /**
     * Nonzero while auto capture runs; volatile because the timer and filter threads read it while
     * the UI thread changes it.
     */
    private volatile int autoState = 0;
    /**
     * One timer thread reused by every auto-capture run; stopping cancels only the task, so the
     * timer stays usable.
     */
    private final Timer timer = new Timer();
    private TimerTask autoTask;
    private CameraPreviewActivity activity;
    private CollageIndicatorView indicator;
    /**
     * Holds the file the most recent collage was written to.
     */
    private File outputFile = null;

    private List<Bitmap> frames = new ArrayList<Bitmap>();

    public CollageUtils(CameraPreviewActivity activity, CollageIndicatorView indicator){
        this.activity = activity;
        this.indicator = indicator;
    }

    /**
     * Takes one frame; the last frame of a set triggers composing, saving and thumbnail creation
     * on the caller's thread while the lock is held.
     */
    public synchronized void addFrame(Bitmap frame){
        // Compares against target minus one so the frame that completes the set takes the compose
        // branch, e.g. target 4: sizes 0, 1 and 2 just store, and at size 3 the fourth frame is
        // added and composed.
        if(frames.size() < frameTarget - 1) {
            // add a frame and show with CollageIndicatorView the number of frames add by user
            frames.add(frame);
            // The indicator is a view, so its update is posted to the UI thread because auto
            // capture calls this method from the filter thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    indicator.setIndex(frames.size());
                }
            });
        } else {
            // frame target reached, time to compose
            if(isAutoCollaging()){
                // Stops the timer first so no further snapshot is added while this set is being
                // composed.
                stopAutoCollage();
            }
            frames.add(frame);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    indicator.setIndex(0);
                }
            });

            // compose
            Bitmap image = null;
            // Each branch reads as many frames as setCollageType's target for that type; an
            // unknown type leaves image null and the frames are simply discarded.
            if(collageType == 1){
                image = this.composeSideBySide(frames);
            } else if(collageType == 2){
                image = this.composeStacked(frames);
            } else if(collageType == 3){
                image = this.composeGrid2x2(frames);
            } else if(collageType == 4){
                image = this.composeThreeColumns(frames);
            } else if(collageType == 5){
                image = this.composeThreeRows(frames);
            } else if(collageType == 6){
                image = this.composeGrid3x3(frames);
            }

            // clear frames
            clearFrames();

            if(image != null){

                try {
                    // create the file the collage is saved to
                    outputFile = activity.getStorageUtils().createFile(FileUtils.getImageFileName());
                } catch (IOException ex) {
                    showSaveError();
                    return;
                } catch (Exception ex) {
                    showSaveError();
                    return;
                }

                // A one-element array lets the anonymous callback set a flag the enclosing method
                // can read; it catches errors the callback reports before saveBitmap returns.
                final boolean[] saveFailed = {false};
                IWorkerCallback callback = new IWorkerCallback() {
                    @Override
                    public void onError(Exception e) {
                        saveFailed[0] = true;
                        showSaveError();
                    }
                };

                BitmapUtils.saveBitmap(image, outputFile.getAbsolutePath(), callback);
                if (saveFailed[0]) {
                    return;
                }

                // Registers the new file with the media scanner so the gallery can see it.
                activity.getRender().scanMediaFile(outputFile);

                // Scales to a fixed 100-pixel width, keeping the aspect ratio; for a 1920-pixel
                // square collage scale is about 0.052, giving a 100x100 thumbnail.
                final float thumbnailWidth = 100,
                        scale = thumbnailWidth / image.getWidth();
                final Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                activity.isBusy = true;
                final Bitmap thumb = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix,
                        true);

                activity.getRender().onPhotoSaved(outputFile.getAbsolutePath(), thumb);

                activity.setGalleryBlinking(false);
            }
        }
    }

    /**
     * Two vertical strips, each half the output width, cut from the centre of each frame and
     * placed left and right on a square whose side is the frame height; all frames are cropped
     * using frame 0's size.
     */
    private Bitmap composeSideBySide(List<Bitmap> frames){
        final int swidth = frames.get(0).getWidth(),
                sheight = frames.get(0).getHeight();
        final Bitmap collage = Bitmap.createBitmap(sheight, sheight, Bitmap.Config.ARGB_8888);

        // For a 1080x1920 frame the strip is 960 wide and starts at x = (1080 - 960) / 2 = 60, and
        // the second strip is drawn at x = 960.
        Bitmap bitmap1 = Bitmap.createBitmap(frames.get(0), (swidth - (sheight/2))/2, 0, (sheight/2), sheight);
        Bitmap bitmap2 = Bitmap.createBitmap(frames.get(1), (swidth - (sheight/2))/2, 0, (sheight/2), sheight);

        Canvas canvas = new Canvas(collage);
        Paint paint = new Paint();

        // Draw the base image
        canvas.drawBitmap(bitmap1, 0, 0, paint);

        // Draw the second image to the right of the first
        int x = (sheight/2);
        int y = 0;
        canvas.drawBitmap(bitmap2, x, y, paint);
        // The crops have been copied onto the collage, so their pixel memory is released right
        // away instead of waiting for the garbage collector.
        bitmap1.recycle();
        bitmap2.recycle();

        return collage;
    }

    /**
     * Two horizontal bands, each half the output height, cut from the vertical centre of each
     * frame and stacked on a square whose side is the frame width.
     */
    private Bitmap composeStacked(List<Bitmap> frames){
        final int swidth = frames.get(0).getWidth(),
                sheight = frames.get(0).getHeight();
        final Bitmap collage = Bitmap.createBitmap(swidth, swidth, Bitmap.Config.ARGB_8888);

        // For a 1080x1920 frame the band is 540 tall and starts at y = (1920 - 540) / 2 = 690; the
        // second band is drawn at y = 540.
        Bitmap bitmap1 = Bitmap.createBitmap(frames.get(0), 0, (sheight - (swidth/2))/2, swidth, (swidth/2));
        Bitmap bitmap2 = Bitmap.createBitmap(frames.get(1), 0, (sheight - (swidth/2))/2, swidth, (swidth/2));

        Canvas canvas = new Canvas(collage);
        Paint paint = new Paint();

        // Draw the base image
        canvas.drawBitmap(bitmap1, 0, 0, paint);

        // Draw the second image below the first
        int x = 0;
        int y = (swidth/2);
        canvas.drawBitmap(bitmap2, x, y, paint);
        bitmap1.recycle();
        bitmap2.recycle();

        return collage;
    }

    /**
     * Four square crops the size of the frame width, laid out two by two; a 1080x1920 frame gives
     * a 2160x2160 collage with tiles cut from y = 420.
     */
    private Bitmap composeGrid2x2(List<Bitmap> frames){
        final int swidth = frames.get(0).getWidth(),
                sheight = frames.get(0).getHeight();
        final Bitmap collage = Bitmap.createBitmap(swidth*2, swidth*2, Bitmap.Config.ARGB_8888);

        int squareSize = swidth;
        // The vertical offset is only non-negative when the frame is at least as tall as it is
        // wide.
        Bitmap bitmap1 = Bitmap.createBitmap(frames.get(0), 0, (sheight - swidth)/2, squareSize, squareSize);
        Bitmap bitmap2 = Bitmap.createBitmap(frames.get(1), 0, (sheight - swidth)/2, squareSize, squareSize);
        Bitmap bitmap3 = Bitmap.createBitmap(frames.get(2), 0, (sheight - swidth)/2, squareSize, squareSize);
        Bitmap bitmap4 = Bitmap.createBitmap(frames.get(3), 0, (sheight - swidth)/2, squareSize, squareSize);

        Canvas canvas = new Canvas(collage);
        Paint paint = new Paint();

        // Draw the tiles
        canvas.drawBitmap(bitmap1, 0, 0, paint);
        canvas.drawBitmap(bitmap2, squareSize, 0, paint);
        canvas.drawBitmap(bitmap3, 0, squareSize, paint);
        canvas.drawBitmap(bitmap4, squareSize, squareSize, paint);

        bitmap1.recycle();
        bitmap2.recycle();
        bitmap3.recycle();
        bitmap4.recycle();
        return collage;
    }

    /**
     * Three vertical strips of a third of the frame height, centred horizontally, side by side on
     * a square of the frame height.
     */
    private Bitmap composeThreeColumns(List<Bitmap> frames){
        final int swidth = frames.get(0).getWidth(),
                sheight = frames.get(0).getHeight();
        final Bitmap collage = Bitmap.createBitmap(sheight, sheight, Bitmap.Config.ARGB_8888);

        int squareSize = sheight/3;
        // For a 1080x1920 frame each strip is 640 wide from x = 220, drawn at x = 0, 640 and 1280.
        Bitmap bitmap1 = Bitmap.createBitmap(frames.get(0), (swidth - squareSize)/2, 0, (sheight/3), sheight);
        Bitmap bitmap2 = Bitmap.createBitmap(frames.get(1), (swidth - squareSize)/2, 0, (sheight/3), sheight);
        Bitmap bitmap3 = Bitmap.createBitmap(frames.get(2), (swidth - squareSize)/2, 0, (sheight/3), sheight);

        Canvas canvas = new Canvas(collage);
        Paint paint = new Paint();

        // Draw the base image
        canvas.drawBitmap(bitmap1, 0, 0, paint);

        // Draw the next columns to the right
        int x = (sheight/3);
        int y = 0;
        canvas.drawBitmap(bitmap2, x, y, paint);
        // Integer division: with height 1000 the strips are 333 wide at 0, 333 and 666, leaving
        // the last column of the transparent collage unpainted.
        x = ((sheight*2)/3);
        canvas.drawBitmap(bitmap3, x, y, paint);
        bitmap1.recycle();
        bitmap2.recycle();
        bitmap3.recycle();

        return collage;
    }

    /**
     * Three horizontal bands of a third of the frame width, centred vertically, stacked on a
     * square of the frame width.
     */
    private Bitmap composeThreeRows(List<Bitmap> frames){
        final int swidth = frames.get(0).getWidth(),
                sheight = frames.get(0).getHeight();
        final Bitmap collage = Bitmap.createBitmap(swidth, swidth, Bitmap.Config.ARGB_8888);

        int squareSize = swidth/3;
        // For a 1080x1920 frame each band is 360 tall from y = 780, drawn at y = 0, 360 and 720.
        Bitmap bitmap1 = Bitmap.createBitmap(frames.get(0), 0, (sheight - squareSize)/2, swidth, (swidth/3));
        Bitmap bitmap2 = Bitmap.createBitmap(frames.get(1), 0, (sheight - squareSize)/2, swidth, (swidth/3));
        Bitmap bitmap3 = Bitmap.createBitmap(frames.get(2), 0, (sheight - squareSize)/2, swidth, (swidth/3));

        Canvas canvas = new Canvas(collage);
        Paint paint = new Paint();

        // Draw the base image
        canvas.drawBitmap(bitmap1, 0, 0, paint);

        // Draw the next rows below
        int x = 0;
        int y = (swidth/3);
        canvas.drawBitmap(bitmap2, x, y, paint);
        y = ((swidth*2)/3);
        canvas.drawBitmap(bitmap3, x, y, paint);
        bitmap1.recycle();
        bitmap2.recycle();
        bitmap3.recycle();
        return collage;
    }

    /**
     * Nine square crops the size of the frame width in a three by three grid; a 1080-wide frame
     * gives a 3240x3240 collage.
     */
    private Bitmap composeGrid3x3(List<Bitmap> frames){
        final int swidth = frames.get(0).getWidth(),
                sheight = frames.get(0).getHeight();
        final Bitmap collage = Bitmap.createBitmap(swidth*3, swidth*3, Bitmap.Config.ARGB_8888);

        int squareSize = swidth;
        Bitmap bitmap1 = Bitmap.createBitmap(frames.get(0), 0, (sheight - squareSize)/2, squareSize, squareSize);
        Bitmap bitmap2 = Bitmap.createBitmap(frames.get(1), 0, (sheight - squareSize)/2, squareSize, squareSize);
        Bitmap bitmap3 = Bitmap.createBitmap(frames.get(2), 0, (sheight - squareSize)/2, squareSize, squareSize);
        Bitmap bitmap4 = Bitmap.createBitmap(frames.get(3), 0, (sheight - squareSize)/2, squareSize, squareSize);
        Bitmap bitmap5 = Bitmap.createBitmap(frames.get(4), 0, (sheight - squareSize)/2, squareSize, squareSize);
        Bitmap bitmap6 = Bitmap.createBitmap(frames.get(5), 0, (sheight - squareSize)/2, squareSize, squareSize);
        Bitmap bitmap7 = Bitmap.createBitmap(frames.get(6), 0, (sheight - squareSize)/2, squareSize, squareSize);
        Bitmap bitmap8 = Bitmap.createBitmap(frames.get(7), 0, (sheight - squareSize)/2, squareSize, squareSize);
        Bitmap bitmap9 = Bitmap.createBitmap(frames.get(8), 0, (sheight - squareSize)/2, squareSize, squareSize);

        Canvas canvas = new Canvas(collage);
        Paint paint = new Paint();

        // Draw the tiles
        canvas.drawBitmap(bitmap1, 0, 0, paint);
        canvas.drawBitmap(bitmap2, squareSize, 0, paint);
        canvas.drawBitmap(bitmap3, squareSize*2, 0, paint);
        canvas.drawBitmap(bitmap4, 0, squareSize, paint);
        canvas.drawBitmap(bitmap5, squareSize, squareSize, paint);
        canvas.drawBitmap(bitmap6, squareSize*2, squareSize, paint);
        canvas.drawBitmap(bitmap7, 0, squareSize*2, paint);
        canvas.drawBitmap(bitmap8, squareSize, squareSize*2, paint);
        canvas.drawBitmap(bitmap9, squareSize*2, squareSize*2, paint);

        bitmap1.recycle();
        bitmap2.recycle();
        bitmap3.recycle();
        bitmap4.recycle();
        bitmap5.recycle();
        bitmap6.recycle();
        bitmap7.recycle();
        bitmap8.recycle();
        bitmap9.recycle();

        return collage;
    }

    // COLLAGE ACTIONS
    private void showSaveError() {
        // Posted to the UI thread because saving may run on the filter thread during auto capture.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, "Could not save the collage", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts only when the type changes, so reselecting the same layout keeps the frames already
     * taken.
     */
    public synchronized void setCollageType(int collageType){
        if(this.collageType != collageType){
            this.collageType = collageType;
            // Changing layout drops collected frames, because the new layout may need a different
            // count, and also stops auto capture.
            clearFrames();

            // Type codes map to frame counts 2, 2, 4, 3, 3 and 9; any other value leaves
            // frameTarget as it was.
            if(this.collageType == 1){
                frameTarget = 2;
            } else if(this.collageType == 2){
                frameTarget = 2;
            } else if(this.collageType == 3){
                frameTarget = 4;
            } else if(this.collageType == 4){
                frameTarget = 3;
            } else if(this.collageType == 5){
                frameTarget = 3;
            } else if(this.collageType == 6){
                frameTarget = 9;
            }
            indicator.setCollageFlag(collageType);
        }
    }

    /**
     * Unlike setCollageType this always clears and refreshes the indicator, even when the layout
     * is unchanged.
     */
    public synchronized void resetCollage(){
        clearFrames();
        indicator.setCollageFlag(this.collageType);
    }

    public synchronized void clearFrames(){
        frames.clear();
        if(isAutoCollaging()){
            stopAutoCollage();
        }
    }

    /**
     * Marks auto capture active, then schedules a task that first fires after intervalMillis and
     * repeats at that period.
     */
    public void startAutoCollage(final long intervalMillis){
        autoState = 1;
        autoTask = new TimerTask() {
            @Override
            public void run() {

                // Snapshot capture is handed to the renderer's filter thread, since the timer
                // thread only triggers it.
                activity.getRender().runOnFilterThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getRender().allocateSnapshot();
                        Bitmap currentFrame = activity.getRender().captureSnapshot();
                        Bitmap bitmap = activity.getRender().flipBitmap(currentFrame);

                        // A tick already queued on the filter thread when stopAutoCollage nulls
                        // the task skips adding its frame.
                        if (autoTask != null) {
                            if(intervalMillis > 0){
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            activity.flashBlackOverlay();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                            // May complete the set, in which case addFrame itself stops this auto
                            // capture before composing.
                            addFrame(bitmap);
                        }
                    }
                });
            }
        };

        // schedule task
        timer.schedule(autoTask, intervalMillis, intervalMillis);
    }

    /**
     * Safe to call when idle; cancels the current task so the shared timer schedules nothing more
     * for it.
     */
    public void stopAutoCollage(){
        if(isAutoCollaging()) {
            if (autoTask != null) {
                autoTask.cancel();
                autoTask = null;
            }
            autoState=0;
        }
    }

    public boolean isAutoCollaging(){
        return (autoState == 0)? false:true;
    }

}
