/*
 * Reads a video's width-to-height ratio and decodes image files into bitmaps. getVideoRatio reads
 * metadata through an open file descriptor and, on any failure there, decodes a frame by path
 * instead; loadBitmap opens a file and passes the stream to decodeBitmap, which returns null
 * instead of throwing.
 */
package com.util.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

fun getVideoRatio(context: Context, mediaPath: String): Float {
    var ratio = 0f
    val retriever = MediaMetadataRetriever()
    var stream: FileInputStream? = null
    try {
        stream = FileInputStream(File(mediaPath).absolutePath)
        retriever.setDataSource(stream.fd)
        // A missing or non-numeric size throws here, sending control to the frame fallback.
        var videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toFloat()
        var videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toFloat()
        // For example, 1920 by 1080 gives about 1.78.
        ratio = videoWidth / videoHeight
        Log.d("12", "getVideoRatio videoHeight = $videoHeight")
        Log.d("12", "getVideoRatio videoWidth = $videoWidth")
        Log.d("12", "getVideoRatio ratio = $ratio")
    } catch (e: Exception) {
        // fall back to the size of a decoded frame
        val frameRetriever = MediaMetadataRetriever()
        // Errors in the fallback reach the caller, after both retrievers are released.
        try {
            frameRetriever.setDataSource(mediaPath)
            val bitmap = frameRetriever.frameAtTime
            ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
        } finally {
            frameRetriever.release()
        }
    } finally {
        retriever.release()
        stream?.close()
    }
    return ratio
}

fun loadBitmap(file: String): Bitmap? {
    var bitmap: Bitmap? = null
    var stream: FileInputStream? = null
    try {
        // A missing file throws to the caller.
        stream = FileInputStream(file)
        bitmap = decodeBitmap(stream)
    } finally {
        stream?.close()
    }
    return bitmap
}

fun decodeBitmap(inputStream: InputStream): Bitmap? {
    val options = BitmapFactory.Options()
    options.inPurgeable = true
    options.inInputShareable = true

    return try {
        BitmapFactory.decodeStream(inputStream, null, options)
    } catch (ignored: Throwable) {
        null
    }
}
