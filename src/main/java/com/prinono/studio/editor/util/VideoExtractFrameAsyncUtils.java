/*
 * Builds a timeline thumbnail strip for a list of clips, with one thumbnail per 3000 ms slot and a
 * shorter last slot, and posts each as a what-0 message to a caller's handler. Each VideoEditInfo
 * carries the bitmap, a time, a pixel width of 20 dp per second, and the slot index. Unencoded
 * clips are sampled through MediaMetadataRetriever. Encoded clips repeat their stored thumbnail at
 * full slot width in every slot. Clips that fail to open get gray placeholders with the same
 * widths through addPlaceholderThumbs.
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
import java.util.Vector;

public class VideoExtractFrameAsyncUtils {

    private Context context;
    private int thumbWidth;
    private int thumbHeight;
    private Handler handler;
    //退出标志
    private volatile boolean cancelled;
    private String logTag = getClass().getName();
    private Bitmap placeholderBitmap;

    public VideoExtractFrameAsyncUtils(Context context, int thumbWidth, int thumbHeight,
                                       Handler handler){
        this.handler = handler;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;


        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the drawable's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_gray_frame, options);
        int w = Math.max(0,options.outWidth);
        int h = Math.max(0,options.outHeight);
        // The target is clamped to at least 1 and at most the real size, so the division below
        // never divides by zero and the ratio is at least 1.
        int w2 = Math.max(1, Math.min(thumbWidth, options.outWidth));
        int h2 = Math.max(1, Math.min(thumbHeight, options.outHeight));
        // The larger of the two shrink ratios becomes the sample size; a 600×400 drawable with a
        // 150×100 thumbnail gives ratios 4 and 4, so inSampleSize is 4.
        options.inSampleSize= (int) Math.max((double) w/(w2*1.0),(double) h/(h2*1.0));
        options.inJustDecodeBounds = false;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_gray_frame, options);
    }

    public void extractThumbnails(Context context, Vector<VideoBean> videos,
                                  final String filepath, long startPositionMs) throws IOException {
        this.context = context;
        for(int j = 0; j < videos.size(); j++){
            if(!videos.get(j).isEncoded()){
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try{
                    /**
                     * 这里有可能会抛异常
                     */
                    retriever.setDataSource(videos.get(j).getSourcePath());
                }catch (Exception e){
                    /**
                     * 提取视频帧的时候，如果视频路径非法会出现异常
                     */
                    retriever.release();
                    addPlaceholderThumbs(videos.get(j),startPositionMs);
                    continue;

                }
                // 每3000毫秒一张缩略图，不足部分也算一张
                int framePerVideo = (int) (videos.get(j).getStartTime()*1.0f/3000);
                if(videos.get(j).getStartTime()%3000!=0){
                    framePerVideo++;
                }
                long startTime = videos.get(j).getStartTime();
                long seekPostion = videos.get(j).getSeekPosition();
                Log.d(logTag, "getVideoThumbnailsInfoForEdit: thumbnailsCount = "+framePerVideo);
                for(int i = 0; i < framePerVideo; i++){

                    if (cancelled) {
                        retriever.release();
                        break;
                    }

                    // A clip shorter than one slot gets a single thumbnail at its end, with a
                    // width from (startTime − startPositionMs) in seconds; 2000 ms with
                    // startPositionMs 0 gives twice the pixel size of 20 dp.
                    if(startTime<3000){
                        Bitmap getBitmap = retrieveFrame(retriever,startTime+seekPostion, filepath);
                        Bitmap mBitmap = BitmapUtils.scaleBitmap(getBitmap, DisplayUtil.dip2px(60), true);
                        int width=(int) (((startTime-startPositionMs)/1000f)*DisplayUtil.dip2px(20));//一帧的具体缩略图大小，根据video的时间转换为px
                        sendThumbnail(mBitmap, startTime,width,i);
                    }else if(i == framePerVideo - 1){
                        Bitmap getBitmap = retrieveFrame(retriever,startTime+seekPostion, filepath);
                        Bitmap mBitmap = BitmapUtils.scaleBitmap(getBitmap, DisplayUtil.dip2px(60), true);
                        int width=(int) (((startTime-i*3000.0f)/1000f)*DisplayUtil.dip2px(20));
                        sendThumbnail(mBitmap, startTime,width,i);
                    }else {
                        Bitmap getBitmap = retrieveFrame(retriever,(i+1)*3000+seekPostion, filepath);
                        Bitmap mBitmap = BitmapUtils.scaleBitmap(getBitmap, DisplayUtil.dip2px(60), true);
                        sendThumbnail(mBitmap, (i + 1) * 3000,DisplayUtil.dip2px(20)*3,i);
                    }
                }
                retriever.release();
            }else {
                int framePerVideo = (int) (videos.get(j).getStartTime()*1.0f/3000);
                if(videos.get(j).getStartTime()%3000!=0){
                    framePerVideo++;
                }
                for(int i = 0; i < framePerVideo; i++){
                    final Bitmap bitmap = videos.get(j).getThumbnail();
                    sendThumbnail(bitmap, (i + 1) * 3000,DisplayUtil.dip2px(20)*3,i);
                }
            }
        }
    }

    /**
     * 添加空白所展位图
     */
    private void addPlaceholderThumbs(VideoBean bean, long startPositionMs){
        // The slot count is worked out the same way as for a clip that opens, so a failed clip
        // takes up the same space on the strip.
        int framePerVideo = (int) (bean.getStartTime()*1.0f/3000);
        if(bean.getStartTime()%3000!=0){
            framePerVideo++;
        }
        long startTime = bean.getStartTime();
        long seekPosition = bean.getSeekPosition();
        // The cancel flag is checked before each placeholder.
        for(int i = 0; i < framePerVideo && !cancelled; i++){
            if(startTime<3000){
                int width=(int) (((startTime-startPositionMs)/1000f)*DisplayUtil.dip2px(20));
                sendThumbnail(placeholderBitmap,startTime,width,i);
            }else if(i == framePerVideo - 1){
                // The placeholder width comes from the time left after the earlier slots, e.g.
                // 7500 − 2·3000 = 1500 ms, which gives 30 dp.
                int width=(int) (((startTime-i*3000.0f)/1000f)*DisplayUtil.dip2px(20));
                sendThumbnail(placeholderBitmap,startTime,width,i);
            }else {
                sendThumbnail(placeholderBitmap,(i+1)*3000,DisplayUtil.dip2px(20)*3,i);
            }
        }
    }

    /**
     * 向主线程发送提取的视频帧
     */
    private void sendThumbnail(Bitmap bitmap, long time, int thumbWidth, int index) {
        VideoEditInfo video = new VideoEditInfo();
        video.bitmap = bitmap;
        video.time = time;
        video.index = index;
        video.thumbWidth = thumbWidth;
        // Every thumbnail is posted with what 0.
        final Message message = handler.obtainMessage(0);
        message.obj = video;
        handler.sendMessage(message);
    }

    //提取视频帧
    private Bitmap retrieveFrame(MediaMetadataRetriever retriever, long time, String filepath){
        Bitmap bitmap = null;

        try{
            // Milliseconds are converted to the microseconds getFrameAtTime expects; the nearest
            // sync frame is returned, or null.
            bitmap = retriever.getFrameAtTime(time*1000,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }catch (OutOfMemoryError __error){

            // If memory runs out, the placeholder stands in for the frame.
            return placeholderBitmap;
        }


        if(bitmap!=null){
            return bitmap;
        }
        return null;
    }
}
