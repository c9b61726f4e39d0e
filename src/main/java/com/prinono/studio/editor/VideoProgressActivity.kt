/*
 * Exports an edited video while the user waits: the activity builds the render setup once in
 * onCreate and hands it to a background composer. readIntentExtras must run first. It sets the
 * lateinit config and lists from intent extras and from the static lists on VideoEditActivity.
 * onCreate then turns each kind of filter config into GlFilterPeriod entries in its own filter
 * list and converts the editor's audio entries into AudioInfoBean objects. exportVideo passes all
 * of these to an Mp4Composer. The composer's listener clears the shared sticker and animation
 * lists and finishes with RESULT_OK or RESULT_CANCELED.
 */
package com.prinono.studio.editor

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast
import com.base.common.toast.ToastCompat
import com.base.common.utils.FileUtils
import com.bean.AudioInfoBean
import com.bean.VideoBean
import com.camera.s9.camera.R
import com.filter.more.animationFilter.AnimationFilter
import com.filter.more.bean.AnimationInfoBean
import com.filter.more.bean.StickerFilterInfoBean
import com.filter.more.bean.StickerRenderBean
import com.filter.more.filter.FilterType
import com.filter.more.filter.GlAdjustmentFilterList
import com.filter.more.filter.GlDynamicValueFilter
import com.filter.more.filter.ImageTypeVideoFilter
import com.filter.more.stickerfilter.StickerFilter
import com.filter.mp4compose.composer.Mp4Composer
import com.util.egl.GlAnimationFilterList
import com.util.egl.GlFilterList
import com.util.egl.GlFilterPeriod
import com.util.egl.GlFxFilterList
import com.util.egl.GlImageFilterList
import com.util.egl.GlStickerFilterList
import com.util.egl.GlTransitionFilterList
import com.util.egl.VideoProcessConfig
import com.prinono.studio.editor.ext.filterPathOf
import com.prinono.studio.editor.util.Mp4ParseUtil
import com.prinono.studio.main.util.MobClickUtil
import java.io.File

class VideoProgressActivity : AppCompatActivity() {
    private var videoRatio: Float = 0.toFloat()
    private var videoBackgroundColor: Int = 0
    private var videoBackMode: Int = 0
    /**
     * Comes from the Serializable "videoProcessConfig" extra and holds the per-kind filter config
     * lists that onCreate turns into filter periods.
     */
    lateinit var videoProcessConfig: VideoProcessConfig
    /**
     * Assigned only after the whole builder chain in exportVideo returns, so onDestroy checks
     * isInitialized before cancelling.
     */
    lateinit var mp4Composer: Mp4Composer
    /**
     * These three lists are taken from VideoEditActivity in readIntentExtras rather than from the
     * intent.
     */
    lateinit var stickerRenderBeanList: MutableList<StickerRenderBean>
    lateinit var stickerFilterInfoList: MutableList<StickerFilterInfoBean>
    lateinit var animationViewInfoList: MutableList<AnimationInfoBean>

    /**
     * Holds the latest export progress from the composer callback, scaled to the range 0 to 98.
     */
    private var progress = 0

    private var startTimeUs: Long = 0
    private var endTimeUs: Long = 0
    private var highlight: Float = 0.toFloat()
    private var contrast: Float = 0.toFloat()

    private var musicState: Int = 0
    /**
     * Each list gets periods from one config list in onCreate and goes to the composer through its
     * own setter in exportVideo.
     */
    private val filterList = GlFilterList()
    private val fxFilterList = GlFxFilterList()
    private val artFxFilterList = GlFxFilterList()
    private val imageFilterList = GlImageFilterList()
    private val animationFilterList = GlAnimationFilterList()
    private val stickerFilterList = GlStickerFilterList()
    private val transitionFilterList = GlTransitionFilterList()
    private val adjustmentFilterList = GlAdjustmentFilterList()
    private val handler = Handler()
    private var videoFilterName = ""
    private var saturation: Float = 1.0f
    private var lightness: Float = 1.0f

    private var musicPath = ""
    private var videoBackgroundBitmapUrl = ""
    private var videoSaveRatioName = ""
    private var videoRatioMode = 1
    private var bitRate = 100
    private var orgMusicVolume = 1.0f
    private var videoQuality = 1080
    private var surfaceWidth: Int = 720
    private var surfaceHeight: Int = 1080
    private var playerContainerWidth: Int = 720
    private var playerContainerHeight: Int = 1080
    /**
     * Filled in onCreate with one entry for each entry of VideoEditActivity.audioInfoList, in the
     * same order, and passed to the composer.
     */
    private val audioInfoBeans = ArrayList<AudioInfoBean>()

    /**
     * Called from the composer's onProgress with the already scaled value.
     */
    fun updateProgress(progress: Int) {
        this.progress = progress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception during setup or during the start of the export finishes the activity and
        // shows a short error toast.
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_video_progress)
            // readIntentExtras catches its own errors and calls finish, so onCreate stops here
            // when the activity is finishing.
            readIntentExtras()
            if (isFinishing) return
            val configList = videoProcessConfig.filterConfigList
            val fxconfigList = videoProcessConfig.fxFilterConfigList
            val artFxconfigList = videoProcessConfig.artFxFilterConfigList
            val imageconfigList = videoProcessConfig.imageTypeVideoFilterConfigList
            val adjustconfigList = videoProcessConfig.adjustFilterConfigList
            val transitioconfigList = videoProcessConfig.transitionFilterConfigList
            // Each editor audio entry is copied field by field into an AudioInfoBean, keeping the
            // field pairing shown here.
            VideoEditActivity.audioInfoList.forEach {
                val audioInfoBean = AudioInfoBean()
                audioInfoBean.frameCount = it.rawTimelineEnd
                audioInfoBean.sampleRate = it.timelineEnd
                audioInfoBean.bitrate = it.timelineStart
                audioInfoBean.channelCount = it.endTime.toInt()
                audioInfoBean.duration = it.timestamp
                audioInfoBean.frameCount = it.rawTimelineEnd
                audioInfoBean.position = it.startTime.toInt()
                audioInfoBean.title = it.filePath
                audioInfoBean.artist = it.title
                audioInfoBean.album = it.artist
                audioInfoBean.volume = it.speed
                val sdCardRoot = Environment.getExternalStorageDirectory()
                // The path is built from the entry's position, so index 2 gives a file named
                // trimedMusic2.aac in the tempAudio folder under DCIM. indexOf returns the first
                // equal entry, so equal entries share one path.
                audioInfoBean.mimeType = sdCardRoot.absolutePath + File.separator + "DCIM" + File.separator +
                        "CoolVideoEditor" + File.separator + "tempAudio" + File.separator + "trimedMusic" + VideoEditActivity.audioInfoList.indexOf(it) + ".aac"
                audioInfoBeans.add(audioInfoBean)
            }


            // Transition filters are created with an empty path argument, while every later config
            // kind gets the path derived from videoFilterName.
            transitioconfigList.forEach {
                val filter = FilterType.createGlFilter(it.filterName, "", this)
                // The filter receives its own millisecond bounds as well as the period that wraps
                // it.
                filter.setStartTime(it.startTimeMs) //(in milliseconds)
                filter.setEndTime(it.endTimeMs) //(in milliseconds)

                transitionFilterList.addPeriod(GlFilterPeriod(it.startTimeMs, it.endTimeMs, filter))
            }

            configList.forEach {
                val filter = FilterType.createGlFilter(it.filterName, filterPathOf(videoFilterName), this)
                filterList.addPeriod(GlFilterPeriod(it.startTimeMs, it.endTimeMs, filter))
            }

            artFxconfigList.forEach {
                val filter = FilterType.createGlFilter(it.filterName, filterPathOf(videoFilterName), this)
                artFxFilterList.addPeriod(GlFilterPeriod(it.startTimeMs, it.endTimeMs, filter))
            }

            // An image filter is given the thumbnail of the video at videoBeanIndex. A failing
            // config, such as an index outside videoBeanList, is dropped alone, and the remaining
            // image configs still load.
            imageconfigList.forEach {
                try {

                    val filter = FilterType.createGlFilter(it.filterName, filterPathOf(videoFilterName), this@VideoProgressActivity)
                    if (filter is ImageTypeVideoFilter) {
                        filter.setImage((VideoEditActivity.videoBeanList[it.videoBeanIndex] as VideoBean).thumbnail)
                    }
                    imageFilterList.addPeriod(GlFilterPeriod(it.startTimeMs, it.endTimeMs, filter))
                } catch (e: Exception) {
                    // A filter that cannot be built is skipped.
                }
            }

            fxconfigList.forEach {
                val filter = FilterType.createGlFilter(it.filterName, filterPathOf(videoFilterName), this)
                // Fx filters start their internal clock at the period start in milliseconds.
                filter.setTime(it.startTimeMs)
                fxFilterList.addPeriod(GlFilterPeriod(it.startTimeMs, it.endTimeMs, filter))
            }

            // Only filters that accept a dynamic value are kept. Any other filter type returned
            // for an adjustment config is created and then discarded.
            adjustconfigList.forEach {
                val filter = FilterType.createGlFilter(it.filterName, filterPathOf(videoFilterName), this)
                if (filter is GlDynamicValueFilter) {
                    filter.setValue(it.adjustProgress)
                    adjustmentFilterList.addPeriod(GlFilterPeriod(it.startTimeMs, it.endTimeMs, filter))
                }
            }
            // One StickerFilter is built for each sticker info.
            stickerFilterInfoList.forEach {
                val filter = StickerFilter(this)
                // 设置显示区域
                filter.setRect(it.leftBottomX, it.leftBottomY, it.stickerViewWidth, it.stickerViewHeight)
                filter.setStartTime(it.startTimeMs)//单位ms
                filter.setEndTime(it.endTimeMs)//单位ms
                filter.setAnimationTransform(it.centerCoord)
                filter.setAnimated(it.isGif)                      // true: 动画图   false: 绘制静图
                filter.setFrames(it.bitmapList)
                filter.setMatrix(it.matrix)
                filter.setPaint(it.paint)
                filter.setAlpha(it.bitmapRotation)
                filter.setAnimations(it.animations) // 开关动画
                filter.stickerCount = it.animDuration
                // The period covers 0 to VideoBean.lastTimestamp for every sticker, so the start
                // and end times set on the filter itself decide when it shows.
                stickerFilterList.addPeriod(GlFilterPeriod(0, VideoBean.lastTimestamp, filter))
            }

            // Animation filters use the same full-length period as stickers and rely on their own
            // start and end times.
            animationViewInfoList.forEach {
                val filter = AnimationFilter(this)
                // 设置显示区域
                filter.setMatrix(it.matrix)
                filter.setStartTime(it.startTimeMs)//单位ms
                filter.setEndTime(it.endTimeMs)//单位ms
                filter.setAnimated(it.isEnabled)
                filter.setAnimDuration(it.animDuration)
                filter.setAnimName(it.animName)
                // Logs the list size once for each animation entry.
                Log.d("VideoProgressActivity", "animationViewInfoList.size =  ${animationViewInfoList.size}")
                animationFilterList.addPeriod(GlFilterPeriod(0, VideoBean.lastTimestamp, filter))
            }

            // Starts the export to VideoEditActivity.exportPath. Control returns at once, and the
            // listener reports the result later.
            exportVideo(VideoEditActivity.exportPath)
        } catch (e: Exception) {
            finish()
            ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Stops a running export when the screen is destroyed and tells VideoEditActivity through
     * backFromExport that the export screen has closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The composer is missing when setup failed before the export started.
        if (::mp4Composer.isInitialized) {
            mp4Composer.cancel()
        }
        Mp4ParseUtil.closeChannel()
        VideoEditActivity.backFromExport = true
    }

    override fun onBackPressed() {
        // Back is ignored while the video is exported.
    }

    /**
     * Builds the composer from the video beans, the destination path, the music state and path,
     * the filter lists, the crop and colour values and the sizes gathered earlier. It then starts
     * the export in the background. The frame rate is fixed at 30. The target size is
     * videoQuality, which defaults to 1080.
     */
    fun exportVideo(destPath: String) {
        Log.d("VideoProgressActivity", "mRatioMode = $videoRatioMode")
        Log.d("VideoProgressActivity", "mVideoBackMode = $videoBackMode")
        mp4Composer = Mp4Composer(VideoEditActivity.videoBeanList, destPath, this, musicState, musicPath)
                .setVideoRatio(videoBackMode, videoRatioMode)
                .setFrameRate(30)
                .setTargetSize(videoQuality)
                .setClipRange(0L, 0L)
                .setFilterList1(filterList)
                .setFilterList2(fxFilterList)
                .setFilterList3(artFxFilterList)
                .setFilterList4(imageFilterList)
                .setOverlayAssetPath(videoBackgroundBitmapUrl)
                .setFilterList5(transitionFilterList)
                .setAnimationFilters(animationFilterList)
                .setStickerFilters(stickerFilterList)
                .setAdjustmentFilters(adjustmentFilterList)
                .setCrop(saturation, highlight, lightness, contrast)
                .setAudioTracks(VideoEditActivity.audioTrackList)
                .setAudio(videoSaveRatioName, videoRatio)
                .setCropSize(surfaceWidth, surfaceHeight)
                .setContainerSize(playerContainerWidth, playerContainerHeight)
                .setStickers(stickerRenderBeanList)
                .setOrientation(videoBackgroundColor)
                .setAudioTracks(audioInfoBeans)
                .setScaleFactor(orgMusicVolume)
                .setListener(object : Mp4Composer.Listener {
                    // progress is scaled by 99 and truncated, so 0.5 becomes 49 and 1.0 becomes
                    // 99.
                    override fun onProgress(progress: Double) {
                        updateProgress((99 * progress).toInt())
                    }

                    // On success the exporting flag is cleared and the tempAudio folder under the
                    // default video directory is ensured. Each video bean is released and the
                    // shared sticker and animation lists are emptied. The result is RESULT_OK, and
                    // the activity closes with a fade-out animation.
                    override fun onCompleted() {
                        VideoEditActivity.isExporting = false
                        Log.d("VideoProgressActivity", "oncompleted")
                        FileUtils.ensureFileExists(FileUtils.getDefaultVideoDir() + File.separator + "tempAudio")

                        VideoEditActivity.videoBeanList.forEach {
                            it.release()
                        }
                        VideoEditActivity.stickerFilterInfoList.clear()
                        VideoEditActivity.animationViewInfoList.clear()
                        setResult(RESULT_OK)
                        finish()
                        overridePendingTransition(0, R.anim.activity_alpha_out)
                    }

                    // On failure the exporting flag is cleared and a failure event is reported
                    // through MobClickUtil.
                    override fun onFailed(exception: Exception) {
                        VideoEditActivity.isExporting = false
                        MobClickUtil.onEvent(this@VideoProgressActivity, "fail_to_save_video")
                        Log.e("生成视频", "失败")
                        Log.d("VideoProgressActivity", "exception = $exception")
                        // The file and UI steps run inside runOnUiThread so they happen on the
                        // main thread whichever thread calls onFailed. A partly written output
                        // file at destPath is deleted before the long toast shows the exception.
                        runOnUiThread {
                            val file = File(destPath)
                            if (file.exists()) {
                                file.delete()
                            }
                            VideoEditActivity.stickerFilterInfoList.clear()
                            VideoEditActivity.animationViewInfoList.clear()
                            ToastCompat.makeText(this@VideoProgressActivity, "Video exporting is failed; Error:$exception, please try again.", Toast.LENGTH_LONG).show()
                            // RESULT_CANCELED tells the caller that no video was saved.
                            setResult(RESULT_CANCELED)
                            finish()
                            overridePendingTransition(0, R.anim.activity_alpha_out)
                        }

                    }
                })
                .startInBackground()
    }

    /**
     * Reads every export setting from the intent. A missing numeric extra takes the fallback given
     * in its call, which replaces the field's initial value; for example, a missing "sF" sets
     * saturation to 0 rather than 1.0.
     */
    fun readIntentExtras() {
        try {
            // A missing or wrongly typed config makes this cast throw. The catch then shows a
            // toast and finishes, and onCreate stops on isFinishing.
            videoProcessConfig = intent.getSerializableExtra("videoProcessConfig") as VideoProcessConfig
            videoFilterName = intent.getStringExtra("videoFilterName")
            startTimeUs = intent.getLongExtra("startTimeUs", 0)
            endTimeUs = intent.getLongExtra("endTimeUs", 0)
            stickerRenderBeanList = VideoEditActivity.stickerRenderBeanList
            stickerFilterInfoList = VideoEditActivity.stickerFilterInfoList
            animationViewInfoList = VideoEditActivity.animationViewInfoList
            saturation = intent.getFloatExtra("sF", 0f)
            lightness = intent.getFloatExtra("lF", 0f)
            highlight = intent.getFloatExtra("hF", 0f)
            contrast = intent.getFloatExtra("cF", 0f)
            videoBackgroundBitmapUrl = intent.getStringExtra("videoBackgroundBitmapUrl")
            musicPath = intent.getStringExtra("musicPath")
            musicState = intent.getIntExtra("musicState", 0)
            videoSaveRatioName = intent.getStringExtra("videoSaveRatioName")
            videoRatio = intent.getFloatExtra("videoRatio", 0f)
            // When this extra is absent, the background color falls back to
            // VideoEditActivity.backgroundColor.
            videoBackgroundColor = intent.getIntExtra("videoBackgackgroundColor", VideoEditActivity.backgroundColor)
            videoBackMode = intent.getIntExtra("videoBackMode", 1)
            videoRatioMode = intent.getIntExtra("videoRatioMode", 1)
            orgMusicVolume = intent.getFloatExtra("orgMusicVolume", 1f)
            surfaceHeight = intent.getIntExtra("surfaceHeight", 1080)
            surfaceWidth = intent.getIntExtra("surfaceWidth", 720)
            // The container size extras use the keys prefixed with "m", and both fall back to 720
            // when absent.
            playerContainerWidth = intent.getIntExtra("mplayerContainerWidth", 720)
            playerContainerHeight = intent.getIntExtra("mplayerContainerHeight", 720)
            videoQuality = intent.getIntExtra("videoQuality", 1080)
        } catch (e: Exception) {
            ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show()
            finish()
        }

    }

    companion object
}
