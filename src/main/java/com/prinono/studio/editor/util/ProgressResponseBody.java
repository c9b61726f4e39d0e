/*
 * Wraps an OkHttp response body so that each read from its stream reports download progress on the
 * main thread. source() wraps the delegate's source once in a counting ForwardingSource. Every
 * read adds the bytes returned to a running total, packs the total, the declared length and a done
 * flag into a ProgressModel, and posts it as message 1 to a handler bound to the main looper. That
 * handler unpacks the model and calls the listener, so listener code runs on the main thread even
 * when the body is read on another thread. Type and length queries pass straight through to the
 * wrapped body.
 */
package com.prinono.studio.editor.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody{

    public static final String className = "com.prinono.studio.editor.util.ProgressResponseBody";
    //实际的待包装响应体
    private ResponseBody responseBody;
    //进度回调接口
    private ProgressListener listener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;
    /**
     * Bound to the main looper in the constructor; it delivers every progress message built in
     * read.
     */
    private Handler handler;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
        if(handler == null){
            handler = new MyHandler();
        }
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and cached, so repeated calls share one buffer and one
        // running total; building a new wrapper would restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // Running byte count, kept inside the anonymous source so it lives as long as the
            // cached wrapper.
            long totalRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                //增加当前读取的字节数，如果读取完成了bytesRead会返回-1
                totalRead += bytesRead != -1 ? bytesRead : 0;
                // A message is posted on every read, including the last one that returns -1, so
                // the listener can receive the same total twice at the end.
                Message message = Message.obtain();
                message.what = 1;
                ProgressModel _progressModel;
                    // done is true only when the total equals the declared length; with a length
                    // of 1000, reads of 600 and then 400 give totals 600 and 1000, and only the
                    // second is done.
                    _progressModel = new ProgressModel(totalRead, contentLength(), totalRead == contentLength());
                message.obj = _progressModel;
                handler.sendMessage(message);
                return bytesRead;
            }
        };
    }

    /**
     * 进度回调接口
     */
    public interface ProgressListener {
        /**
         * 回调进度接口
         * @param totalBytesRead     已经读取的字节数
         * @param totalBytesCount    总字节数
         * @param done               是否读取完成
         */
        void onProgress(long totalBytesRead, long totalBytesCount, boolean done);
    }


    /**
     * Handles messages on the main looper, whatever thread constructs it.
     */
    class MyHandler extends Handler {

        public MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            // Handle progress
            if (msg.what == 1){
                // A body can be built without a listener; its messages are still posted but are
                // dropped here.
                ProgressModel _progressModel = (ProgressModel) msg.obj;
                if (listener != null){
                    listener.onProgress(
                            _progressModel.getBytesRead(),
                            _progressModel.getTotalBytes(),
                            _progressModel.getDone());
                }
            }

        }
    }
}
