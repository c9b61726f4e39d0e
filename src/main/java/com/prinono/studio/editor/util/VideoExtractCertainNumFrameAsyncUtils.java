/*
 * Pulls evenly spaced thumbnails from a list of video clips and posts each one as a VideoEditInfo
 * message with what 0 to a caller's handler, padding the strip toward sixteen thumbnails.
 * extractThumbnails first sets the slot length msPerThumb from VideoBean.lastTimestamp divided by
 * the requested frame count, then walks the clips. Unencoded clips are opened with
 * MediaMetadataRetriever and sampled once per slot, encoded clips repeat their stored thumbnail,
 * and clips that cannot be opened get placeholders through addPlaceholderThumbs. thumbCount is
 * shared by these paths and decides how much padding is added.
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

public class VideoExtractCertainNumFrameAsyncUtils {

    private Context context;
    private int thumbWidth;
    private int thumbHeight;
    private Handler handler;
    //退出标志
    private volatile boolean cancelled;
    private String logTag = getClass().getName();
    /**
     * placeholderBitmap is a gray drawable used whenever a real frame is unavailable; lastBitmap
     * keeps the most recent scaled frame for the final padding.
     */
    private Bitmap placeholderBitmap,lastBitmap;
    private Vector<VideoBean> videoBeans;
    /**
     * Static, so the slot length set by one instance's extraction applies to every instance.
     */
    private static int msPerThumb = 3000;
    /**
     * Thumbnails counted in the current call; reset at the start of extractThumbnails and set to
     * 16 once padding has been added.
     */
    int thumbCount = 0;

    public VideoExtractCertainNumFrameAsyncUtils(Context context, int thumbWidth, int thumbHeight,
                                                 Handler handler){
        this.handler = handler;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes the placeholder at a quarter of its width and height.
        options.inSampleSize = 4;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_gray_frame, options);

    }

    public void extractThumbnails(Context context, Vector<VideoBean> videos,
                                  final String filepath, long startPositionMs,int numFrame,int step) throws IOException {
        this.context = context;
        this.videoBeans = videos;
        // Slot length in ms, truncated to an int; for example, a lastTimestamp of 48000 with
        // numFrame 16 gives 3000.
        msPerThumb = (int) (VideoBean.lastTimestamp/(float)numFrame);
        thumbCount = 0;
        for(int j = 0; j < videos.size(); j++){
            Log.d(logTag, "getVideoThumbnailsInfoForEdit: j = "+j);
            Log.d(logTag, "getVideoThumbnailsInfoForEdit: url = "+videos.get(j).getSourcePath());
            // Encoded clips skip the retriever and reuse their stored thumbnail for every slot.
            if(!videos.get(j).isEncoded()){
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videos.get(j).getSourcePath());
                }catch (Exception e){
                    /**
                     * 提取视频帧的时候，如果视频路径非法会出现异常
                     */
                    retriever.release();
                    // A clip whose source cannot be opened still fills its slots with placeholders
                    // and adds to thumbCount, so the padding count stays right.
                    addPlaceholderThumbs(videos.get(j),step,j);
                    continue;
                }
                long startTime = videos.get(j).getStartTime();
                long seekPostion = videos.get(j).getSeekPosition();
                // Only whole slots count: a 7500 ms clip with 3000 ms slots gets 2 thumbnails, and
                // the leftover 1500 ms is dropped.
                int framePerVideo = (int ) (videos.get(j).getStartTime()/msPerThumb);
                Log.d(logTag, "getVideoThumbnailsInfoForEdit: framePerVideo = "+framePerVideo);
                for(int i = 0; i < framePerVideo ; i++){

                    thumbCount++;

                    if (cancelled) {
                        retriever.release();
                        break;
                    }

                    try{
                            // Each frame is taken at the end of its slot, offset by the clip's
                            // seek position; a seek of 1000 with 3000 ms slots samples 4000, 7000
                            // and so on.
                            Bitmap getBitmap = retrieveFrame(retriever,seekPostion + msPerThumb*(i + 1), filepath);
                            Bitmap mBitmap = BitmapUtils.scaleBitmap(getBitmap, DisplayUtil.dip2px(70), true);
                            Log.d(logTag, "getVideoThumbnailsInfoForEdit: (i + 1) * MS_PER_THUMB = "+msPerThumb*(i + 1));

                            lastBitmap = mBitmap;
                            sendThumbnail(mBitmap, (i + 1) * msPerThumb,step);
                    }
                    catch (OutOfMemoryError __error){
                        sendThumbnail(placeholderBitmap, (i + 1) * msPerThumb,step);
                    }
                    // Padding is added only after the last slot of the last clip.
                    if(j == videos.size()-1 && i == framePerVideo - 1){
                        // 缩略图不足16张时用视频末尾帧补齐
                        if(thumbCount < 16){
                            // thumbCount does not change inside this loop, so exactly 16 −
                            // thumbCount copies are sent; 11 thumbnails give 5 copies, each
                            // stamped with the last slot's time.
                            for(int k = 0; k < 16 - thumbCount; k ++){
                                try{
                                    // Padding frames are fetched at the clip's getStartTime value,
                                    // without the seek offset.
                                    Bitmap getBitmap = retrieveFrame(retriever,startTime, filepath);
                                    Bitmap mBitmap = BitmapUtils.scaleBitmap(getBitmap, DisplayUtil.dip2px(70), true);
                                    sendThumbnail(mBitmap, (i + 1) * msPerThumb,step);

                                }
                                catch (OutOfMemoryError __error){
                                    sendThumbnail(placeholderBitmap, (i + 1) * msPerThumb,step);
                                }
                            }
                            // Setting the count to 16 keeps the padding after the clip loop from
                            // adding more.
                            thumbCount = 16;
                        }
                    }
                }

                retriever.release();
            }else {
                int framePerVideo = (int ) (videos.get(j).getStartTime()/msPerThumb);
                for(int i = 0; i < framePerVideo; i++){

                    thumbCount++;

                    final Bitmap bitmap = videos.get(j).getThumbnail();
                    sendThumbnail(bitmap, (i + 1) * msPerThumb,step);
                    if(j == videos.size()-1 && i == framePerVideo - 1){
                        if(thumbCount < 16){
                            for(int k = 0; k < 16 - thumbCount; k ++){
                                Bitmap getBitmap = videos.get(j).getThumbnail();
                                sendThumbnail(getBitmap, (i + 1) * msPerThumb,step);

                            }
                            thumbCount = 16;
                        }
                    }
                }
            }
        }

        // Final padding repeats lastBitmap at time 0; if no frame was ever decoded or it has been
        // recycled, nothing is sent and fewer than 16 thumbnails arrive.
        if(thumbCount < 16){
            for(int k = 0; k < 16 - thumbCount; k ++){
                try{
                    Bitmap getBitmap = lastBitmap;
                    if(getBitmap!=null&&!getBitmap.isRecycled()) {
                        sendThumbnail(getBitmap, 0,step);
                    }

                }
                catch (OutOfMemoryError __error){
                    sendThumbnail(placeholderBitmap, 0,step);
                }
            }
        }
    }

    /**
     * @param i 当前video所在的index
     */
    private void addPlaceholderThumbs(VideoBean bean, int step,int i){

        int duration = (int) bean.getStartTime();

        int trana = (int) (bean.getStartTime()%msPerThumb);
        int framePervideo1 = (int) (bean.getStartTime()/msPerThumb);

        // Sends one placeholder per whole slot of the failed clip, stopping early if cancelled.
        for(int j = 0; j < framePervideo1; j++){
            thumbCount++;
            if (cancelled) {
                break;
            }
            sendThumbnail(placeholderBitmap,(j+1)*msPerThumb,step);

            // On the last slot of the last clip, one extra placeholder is sent while under
            // sixteen, so that slot raises thumbCount by two.
            if(i == videoBeans.size()-1 && j == framePervideo1 - 1 && thumbCount < 16){
                thumbCount++;
                sendThumbnail(placeholderBitmap,(j+1)*msPerThumb,step);
            }
        }

        // For the last clip, the rest of the strip is padded with placeholders at time 0 and the
        // count is set to 16, so the padding in extractThumbnails then adds nothing.
        if(i == videoBeans.size()-1 && thumbCount < 16){
            for(int k = 0; k < 16 - thumbCount; k ++){
                try {
                    Bitmap getBitmap = placeholderBitmap;
                    if(!getBitmap.isRecycled()&&getBitmap!=null) {
                        sendThumbnail(getBitmap, 0, step);
                    }

                }catch (OutOfMemoryError __error){
                    sendThumbnail(placeholderBitmap, 0,step);
                }

            }
            thumbCount = 16;
        }
    }

    /**
     * 向主线程发送提取的视频帧
     */
    private void sendThumbnail(Bitmap bitmap, long time, int thumbWidth) {
        VideoEditInfo video = new VideoEditInfo();
        video.bitmap = bitmap;
        video.time = time;
        video.thumbWidth = thumbWidth;
        // obtainMessage(0) tags every thumbnail with what 0; the third parameter is stored as
        // thumbWidth, and callers pass step there.
        final Message message = handler.obtainMessage(0);
        message.obj = video;
        handler.sendMessage(message);
    }

    //提取视频帧
    private Bitmap retrieveFrame(MediaMetadataRetriever retriever, long time, String filepath) {
        // getFrameAtTime takes microseconds, so milliseconds are multiplied by 1000;
        // OPTION_CLOSEST_SYNC returns the nearest sync frame, which may lie away from the
        // requested time. A null result is passed back unchanged.
        Bitmap bitmap = retriever.getFrameAtTime(time*1000,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if(bitmap!=null){
            return bitmap;
        }
        return null;
    }
}
