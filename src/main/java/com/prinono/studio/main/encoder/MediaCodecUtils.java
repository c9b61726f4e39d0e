/*
 * Checks whether the device can really build a hardware H.264 or AAC encoder by trying it, not by
 * reading capability lists. Each probe first checks the SDK level. It then creates, configures,
 * starts and stops a throwaway encoder with a fixed format, and releases it. Both probes return
 * the same three-way code: 1 when the whole sequence succeeds, -1 when any step throws, and -2
 * when the SDK is too old for the APIs used. They share no state, so they can be called in any
 * order and repeated.
 */
package com.prinono.studio.main.encoder;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

/******************************************************************************
 * Description: 获取 MediaCodec 的支持信息：sdk版本、AvcEncoder & AacEncoder
 ******************************************************************************/
public class MediaCodecUtils {
    /**
     * Both probes compare against this single value, so their version gates read the same source.
     */
    public static int getSdkVersion(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * 是否支持H264编码
     * @return -1，false；1，true；-2，android versoin < 18
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static int probeAvcEncoder(){
        // createInputSurface needs API 18, so older devices are answered with -2 before any codec
        // call is made.
        if(MediaCodecUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return -2;

        final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
        final int VIDEO_WIDTH = 1280;
        final int VIDEO_HEIGHT = 720;
        final int VIDEO_BITRATE = 1000000;
        final int FRAME_RATE = 30;
        final int IFRAME_INTERVAL = 5;

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE,
                VIDEO_WIDTH, VIDEO_HEIGHT);
        // COLOR_FormatSurface declares that input will arrive through a Surface, which is what
        // createInputSurface below needs; with a buffer color format that call would throw and the
        // probe would report -1.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BITRATE);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        MediaCodec mediaCodec = null;
        try{
            // A device with no encoder that accepts 1280x720 at these settings throws here, in
            // configure, or in createInputSurface, and the catch turns that into -1.
            mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface surface = mediaCodec.createInputSurface();
            mediaCodec.start();
            // The encoder is started only to prove it can run. It is stopped at once and both the
            // surface and the codec are released, so a successful probe keeps no hardware codec.
            mediaCodec.stop();
            surface.release();
            mediaCodec.release();
        } catch (Exception e){
            // mediaCodec is still null when createEncoderByType itself threw, so release is
            // attempted only on a codec that was actually created.
            if (mediaCodec != null) mediaCodec.release();
            return -1;
        }
        return 1;
    }

    /**
     * 是否支持AAC编码
     * @return -1，false；1，true；-2，android versoin < 16
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int probeAacEncoder(){
        // The AAC probe gates on API 16 only, because it feeds buffers and never asks for an input
        // surface.
        if(MediaCodecUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN)
            return -2;

        final String MIME_TYPE = "audio/mp4a-latm";
        final int SAMPLE_RATE = 44100;
        final int BIT_RATE = 64000;
        final int CHANNEL_COUNT = 1;

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE,
                SAMPLE_RATE, CHANNEL_COUNT);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The mono channel mask matches CHANNEL_COUNT of 1; an encoder that rejects this LC, 44.1
        // kHz, 64 kbps mono format makes the probe return -1.
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);

        MediaCodec mediaCodec = null;
        try{
            mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            mediaCodec.stop();
            mediaCodec.release();
        }catch (Exception e){
            if (mediaCodec != null) mediaCodec.release();
            return -1;
        }
        return 1;
    }
}
