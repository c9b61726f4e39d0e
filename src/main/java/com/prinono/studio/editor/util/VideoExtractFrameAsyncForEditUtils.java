/*
 * Extracts a fixed number of frames from one clip for an edit screen and posts each to a caller's
 * handler, with the message's what set to the edit mode: 0 for trim, 1 for split. extractFrames
 * opens the clip with MediaMetadataRetriever. In trim mode the frames are spread over getTrimEnd
 * starting at getLastPosition; in split mode they are spread over getStartTime starting at
 * getSeekPosition. If the source cannot be opened, addPlaceholderFrames sends the same number of
 * gray placeholders for the chosen mode instead. Each posted VideoEditInfo carries its frame
 * index.
 */
package com.prinono.studio.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bean.VideoBean;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.bean.VideoEditInfo;

import java.io.IOException;

public class VideoExtractFrameAsyncForEditUtils {

    private Context context;
    private int thumbWidth;
    private int thumbHeight;
    private Handler handler;
    //退出标志
    private volatile boolean cancelled;
    private String logTag = getClass().getName();
    private Bitmap placeholderBitmap;
    /**
     * Saved by extractFrames so that addPlaceholderFrames, reached from its failure path, uses the
     * same mode.
     */
    private int editMode;

    public VideoExtractFrameAsyncForEditUtils(Context context, int thumbWidth, int thumbHeight,
                                              Handler handler){
        this.handler = handler;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_gray_frame, options);
    }

    public void extractFrames(Context context, VideoBean video,
                              final String filepath, long startPositionMs, int numFrame, int step, int editMode) {
        this.context = context;
        // Has to be stored before the data source is opened, because the failure path reads it.
        this.editMode = editMode;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            /**
             * 这里有可能会抛异常
             */
            retriever.setDataSource(video.getSourcePath());
        }catch (Exception e){
            /**
             * 提取视频帧的时候，如果视频路径非法会出现异常
             */
            release(retriever);
            // After the retriever is released, placeholders take the place of real frames and the
            // method returns early.
            addPlaceholderFrames(video, numFrame,step);
            return;

        }



        //video编辑模式：0为裁剪，1为分割
        if (editMode == 0) {

            long trimDuration = video.getTrimEnd();

            for(int i = 0; i < numFrame; i++){


                if (cancelled) {
                    release(retriever);
                    break;
                }

                // Frame i is taken at the start plus the truncated step times i; a duration of
                // 10000 with numFrame 8 gives a step of 1250, so samples fall at 0, 1250 and so on
                // up to 8750 after the start.
                Bitmap getBitmap = retrieveFrame(retriever, video.getLastPosition() +
                        (long) (trimDuration / (float)numFrame) * i, filepath);
                Bitmap mBitmap = BitmapUtils.scaleBitmap(getBitmap, DisplayUtil.dip2px(60), true);
                // The time field is always (i + 1) × 3000, whatever time the frame was sampled at.
                sendFrame(mBitmap, (i + 1) * 3000,step, 0,i);
            }
        }
        else if (editMode == 1) {

            long trimDuration = video.getStartTime();

            for(int i = 0; i < numFrame; i++){

                if (cancelled) {
                    release(retriever);
                    break;
                }

                // The same spacing as trim mode, but over the clip's getStartTime length from its
                // seek position.
                Bitmap getBitmap = retrieveFrame(retriever, video.getSeekPosition() +
                        (long) (trimDuration / (float)numFrame) * i, filepath);
                Bitmap mBitmap = BitmapUtils.scaleBitmap(getBitmap, DisplayUtil.dip2px(60), true);
                sendFrame(mBitmap, (i + 1) * 3000, step, 1,i);
            }
        }

        release(retriever);
    }

    /**
     * 添加空白所展位图
     */
    /**
     * MediaMetadataRetriever.release throws IOException from API 29 on; a failed release is
     * ignored.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // Ignored
        }
    }

    private void addPlaceholderFrames(VideoBean video, int framesNum,int step){

        if(editMode == 0){

            Log.d(logTag, "EDITMODE_TRIM: ");
            long duration = video.getTrimEnd();
            // The cancel flag is checked before each placeholder, so cancelling stops the
            // remaining frames.
            for(int j = 0; j < framesNum  && !cancelled; j++){
                sendFrame(placeholderBitmap,(j+1)*3000,step,0,j);
            }
        }else if(editMode == 1){

            long duration = video.getStartTime();
            Log.d(logTag, "EDITMODE_SPLIT duration = "+duration);
            for(int j = 0; j < framesNum && !cancelled; j++){
                Log.d(logTag, "EDITMODE_SPLIT: = "+(video.getVideoPts()+video.getSeekPosition() +
                        (long) (duration / (float)framesNum) * j));
                sendFrame(placeholderBitmap,(j+1)*3000,step,1,j);

            }
        }
    }

    /**
     * 向主线程发送提取的视频帧
     */
    private void sendFrame(Bitmap bitmap, long time, int thumbWidth, int mode, int index) {
        VideoEditInfo video = new VideoEditInfo();
        video.bitmap = bitmap;
        video.time = time;
        video.index = index;
        video.thumbWidth = thumbWidth;
        final Message message = handler.obtainMessage();
        // A mode other than 0 or 1 leaves what at the default from obtainMessage, which is 0.
        if(mode == 0){
            message.what = 0;
        }
        else if(mode == 1){
            message.what = 1;
        }
        message.obj = video;
        handler.sendMessage(message);
    }


    /**
     * 提取视频帧
     */
    private Bitmap retrieveFrame(MediaMetadataRetriever retriever, long time, String filepath){
        Bitmap bitmap = null;

        try{
            // Milliseconds are converted to the microseconds getFrameAtTime expects; the nearest
            // sync frame is returned.
            bitmap = retriever.getFrameAtTime(time*1000,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            Log.d(logTag, "extractFrame: time = "+time);
            if(bitmap!=null){
                return bitmap;
            }
        }catch (OutOfMemoryError __error){

            // If memory runs out, the placeholder is returned so the caller still gets a bitmap.
            return placeholderBitmap;
        }


        return null;
    }
}
