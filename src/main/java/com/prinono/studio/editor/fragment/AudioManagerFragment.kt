/*
 * Manages the audio tracks laid over the video timeline in the editor: it adds tracks from a
 * picker result or from saved draft data, shows each as a bubble on a horizontal thumbnail strip,
 * and keeps one ExoAudioPlayer per track in step with the video player. The host activity pushes
 * timeline positions into updateProgress, which either plays and pauses the audio players or only
 * seeks them, depending on where the call came from and whether the strip is scrolling. Bubble
 * callbacks from the progress view write moves, selection and deletion back into each AudioInfo.
 * All tracks live in one static list shared through the companion object, and onDestroy clears it.
 * A seek bar and an icon set the video volume through VideoEditActivity.setMusicVolume.
 */
package com.prinono.studio.editor.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.base.common.toast.ToastCompat
import com.base.common.utils.PackageCheckUtils
import com.bean.VideoBean
import com.blankj.utilcode.util.AppUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.prinono.studio.editor.R
import com.prinono.studio.editor.VideoEditActivity
import com.prinono.studio.editor.adapter.AudioProgressRvAdapter
import com.prinono.studio.editor.adapter.BubbleHandleAdapter
import com.prinono.studio.editor.audio.AudioInfo
import com.prinono.studio.editor.audio.ExoAudioPlayer
import com.prinono.studio.editor.auidopicker.AudioPickerActivity
import com.prinono.studio.editor.bean.VideoEditInfo
import com.prinono.studio.editor.util.DisplayUtil
import com.prinono.studio.editor.util.DraftConfig
import com.prinono.studio.editor.util.ExtractFrameWorkThreadForAudio
import com.prinono.studio.editor.util.MobClickUtil
import com.prinono.studio.editor.view.AudioHandleView
import com.prinono.studio.editor.view.AudioManagerProgressView
import com.prinono.studio.editor.view.CustomPlayerControlView
import com.prinono.studio.editor.view.VideoThumbSpacingItemDecoration

import java.io.File
import java.util.Vector

/**
 * Handles clicks, volume seek bar changes and scroll and bubble events from the progress view; the
 * host context must be a VideoEditActivity that also implements AudioEditListener, because
 * onAttach and most handlers cast it.
 */
class AudioManagerFragment : Fragment(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, AudioManagerProgressView.IProgressRecyclerViewListener {
    /**
     * Must be called before getThumbnailWidths runs; that method reads this lateinit list, and the
     * access throws if the list was never set.
     */
    fun setVideoBeanList(videoBeanList: Vector<VideoBean>) {
        this.videoBeanList = videoBeanList
    }

    private lateinit var mContext: Context

    private var mainView: View? = null
    // 当前音频
    private lateinit var currentAudioInfo: AudioInfo
    private lateinit var videoVolumeSeekBar: SeekBar
    /**
     * Counts the tracks added; openAudioPicker refuses to open the picker once this reaches 8, and
     * deleteAudio lowers it only when the track was actually in the list.
     */
    private var audioCount = 0
    /**
     * Supplied from outside; only getThumbnailWidths reads it, while calculateTotalThumbnails
     * reads VideoEditActivity.videoBeans instead.
     */
    private lateinit var videoBeanList: Vector<VideoBean>
    private lateinit var audioProgressView: AudioManagerProgressView
    private lateinit var audioProgressRvAdapter: AudioProgressRvAdapter
    private lateinit var bubbleHandleAdapter: BubbleHandleAdapter
    private var screenWidth = 0
    private val logTag=javaClass.name
    // True until the fragment has been shown for the first time
    private var resumeOnShow = true

    /**
     * Set from outside through setPendingRefresh; onHiddenChanged reads it and clears it the next
     * time the fragment is shown, choosing the branch that rebuilds the adapter.
     */
    private var pendingRefresh = false

    private var objectList = ArrayList<Any>()

    /**
     * The track list is static, so every instance and any caller of getAudioInfos share the same
     * list object; setAudioInfoList replaces it for all of them.
     */
    companion object {
        private var audioInfoList = ArrayList<AudioInfo>()

        fun getAudioInfos(): ArrayList<AudioInfo> {
            return audioInfoList
        }
    }
    /**
     * Receives the track the user wants to edit, from the edit button or a bubble double tap; the
     * argument can be null only on the double-tap path.
     */
    interface AudioEditListener {
        fun onAudioEdit(audioInfo: AudioInfo?)
    }
    /**
     * The cast makes a host that does not implement AudioEditListener throw ClassCastException
     * here, when the fragment attaches.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        editListener=context as AudioEditListener
    }
    lateinit var trimFragment:AudioTrimFragment
    /**
     * Caches the inflated layout so later calls return the same view tree; it is inflated without
     * a parent, so no layout params from the container are applied.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_audio_manager, null) }
        return mainView
    }


    /**
     * Views must be found before listeners are bound, because bindClickListeners uses
     * videoVolumeSeekBar, which initViews assigns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        bindClickListeners()
        audioProgressView.setProgressRecyclerViewListener(this)
        // Draft restore runs one second after the decor view posts it; the outer catch discards
        // any failure in the volume step, and each music entry has its own catch.
        if (DraftConfig.isFromDraft){
            //根据草稿，逐个添加音乐到编辑界面
            activity?.let {
                it.window?.let { window ->
                    window.decorView.postDelayed({
                        // Everything here runs on the UI thread, including the metadata reads and
                        // player setup for every saved track.
                        try {
                            // The draft stores volume as a fraction, so 0.5 gives progress 50 and
                            // 0 selects the muted icon.
                            var p=(DraftConfig.videoVolume*100).toInt()
                            //设置音量大小
                            (context as VideoEditActivity).setMusicVolume(p)
                            //设置音量图标
                            if (p==0){
                                view?.findViewById<ImageView>(R.id.video_volume_icon)?.setImageResource(R.drawable.svg_volume_close)
                            }else{
                                view?.findViewById<ImageView>(R.id.video_volume_icon)?.setImageResource(R.drawable.svg_volume_open)
                            }
                            //设置音量进度条
                            videoVolumeSeekBar.progress=p
                            // With an empty music list the loop is skipped and only the volume is
                            // restored.
                            var size=DraftConfig.musicInfos.size
                            if (size>0){
                                // The range 0..size-1 visits every saved entry in order, so the
                                // last entry that loads without error ends up selected.
                                for (id  in  0.. size-1 ){
                                    // A failure in one entry, such as an unreadable file, shows
                                    // the exception text in a toast and the loop moves on to the
                                    // next entry.
                                    try {
                                    var audioInfo= AudioInfo()
                                    var path=DraftConfig.musicInfos.get(id).path
                                    var title=DraftConfig.musicInfos.get(id).title
                                    // The retriever is released in the finally block even when
                                    // setDataSource throws, and the exception still reaches the
                                    // catch for this entry.
                                    val getDuration = MediaMetadataRetriever()
                                    val duration = try {
                                        getDuration.setDataSource(path)
                                        getDuration.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                    } finally {
                                        getDuration.release()
                                    }
                                    // A missing duration makes parseInt throw; the catch for this
                                    // entry skips it and the loop goes on with the next one.
                                    val l = Integer.parseInt(duration)
                                    audioInfo.filePath=path
                                    audioInfo.title=title
                                    audioInfo.timelineStart=DraftConfig.musicInfos.get(id).timelineStart
                                    audioInfo.rawTimelineEnd=DraftConfig.musicInfos.get(id).timelineEnd
                                    audioInfo.timestamp=l.toLong()
                                    if (l+audioInfo.timelineStart>VideoBean.totalDuration){
                                        audioInfo.timelineEnd=DraftConfig.musicInfos.get(id).timelineEnd
                                    }else{
                                        audioInfo.timelineEnd=DraftConfig.musicInfos.get(id).timelineEnd
                                    }
                                    audioInfo.clipDuration=DraftConfig.musicInfos.get(id).clipDuration
                                    audioInfo.startTime=DraftConfig.musicInfos.get(id).startTime.toInt()
                                    audioInfo.endTime=DraftConfig.musicInfos.get(id).endTime.toInt()
                                    audioInfo.speed=DraftConfig.musicInfos.get(id).speed
                                    // Each restored track gets its own player, trimmed to the
                                    // saved startTime..endTime range before it is added to the
                                    // shared list.
                                    audioInfo.player = ExoAudioPlayer(mContext)
                                    audioInfo.player.loadSource(mContext,path)
                                    audioInfo.player.clipAudio(audioInfo.startTime.toLong(), audioInfo.endTime.toLong())
                                    audioInfo.player.setVolume(audioInfo.speed)
                                    getAudioInfos().add(audioInfo)
                                    // The head position is recorded before addBubble, so the
                                    // progress view has the position from before the new bubble
                                    // was placed.
                                    audioProgressView.lastHeadPosition = audioProgressView.getHeadPosition()
                                    audioProgressView.addBubble(getAudioInfos(),audioInfo)
                                    // Selecting each entry in turn moves the bubble handle onto
                                    // it; updateIconStates then reflects the list that is now
                                    // non-empty.
                                    selectAudioInfo(audioInfo)
                                    updateIconStates()
                                    audioCount++
                                    } catch (e: Exception) {
                                        ToastCompat.makeText(mContext, e.toString(), android.widget.Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        } catch (e: Exception) { }
                    }, 1000)
                }
            }
        }
    }
    /**
     * Used only as the divisor for thumbnail counts; the width formulas in getThumbnailWidths use
     * the literals 3000 and 3, so changing this value alone changes counts but not widths.
     */
    private val thumbnailDurationMs = 3000L  // 每个缩略图时长 3 秒
    /**
     * Replaces the static list seen by every instance and by getAudioInfos, not only this
     * fragment's view of it.
     */
    fun setAudioInfoList(audioInfoList: ArrayList<AudioInfo>) {
        AudioManagerFragment.audioInfoList = audioInfoList
    }

    /**
     * Sets the strip scale to 20 dp per second of video and pads both ends by half the screen
     * width.
     */
    private fun initViews() {
        // 获取屏幕尺寸
        mContext.resources.displayMetrics.let {
            screenWidth = it.widthPixels
        }
        trimFragment = AudioTrimFragment()

        val frameImageWidth = DisplayUtil.dip2px(20)
        videoVolumeSeekBar = mainView!!.findViewById(R.id.video_volume_seekbar)
        // Example: with totalDuration 12500 ms and dip2px(20) returning 40 px, the range is 40 ×
        // 12.5 = 500 px.
        val v = frameImageWidth * (VideoBean.totalDuration / 1000f)
        val rangeWidth = v.toInt()

        // 初始化音频进度视图和适配器
        audioProgressView = mainView!!.findViewById(R.id.rv_audio_container)
        audioProgressView.layoutManager = AudioManagerLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        audioProgressRvAdapter = AudioProgressRvAdapter(mContext, 0)
        bubbleHandleAdapter = BubbleHandleAdapter(mContext, 0)
        audioProgressView.adapter = audioProgressRvAdapter
        audioProgressView.setScrollPanelLeft(DisplayUtil.dip2px(40))
        audioProgressView.setScrollPanelRight(DisplayUtil.dip2px(120))
        audioProgressView.initViews()
        audioProgressView.setRangeWidth(rangeWidth)
        audioProgressView.setmDuration(VideoBean.totalDuration)

        // 设置前后偏移空间，使第一帧和最后一帧可以滚动到屏幕中心
        val screenCenterOffset = screenWidth / 2
        // 计算总缩略图数量
        var itemCount = calculateTotalThumbnails()
        // Removing the earlier decoration first keeps repeated calls from stacking several spacing
        // decorations on the RecyclerView.
        if (::thumbSpacingDecoration.isInitialized) {
            audioProgressView.removeItemDecoration(thumbSpacingDecoration)
        }
        thumbSpacingDecoration = VideoThumbSpacingItemDecoration(screenCenterOffset, itemCount)
        thumbSpacingDecoration.setStartSpacing(screenWidth / 2)
        thumbSpacingDecoration.setEndSpacing(screenWidth / 2)
        audioProgressView.addItemDecoration(thumbSpacingDecoration)
       
    }
    /**
     * Created in initViews; updateAdapterState later pushes a fresh thumbnail count into it, which
     * works only after initViews has run.
     */
    lateinit var  thumbSpacingDecoration: VideoThumbSpacingItemDecoration
    /**
     * Sums, over VideoEditActivity.videoBeans, a rounded-up count of 3-second thumbnails computed
     * from each bean's startTime; the two px values above are not used in the result.
     */
    fun calculateTotalThumbnails(): Int {
        val k=(DisplayUtil.dip2px(20) * (VideoBean.totalDuration / 1000f)).toLong()
        val f=(DisplayUtil.dip2px(20) * (VideoBean.totalDuration / 1000f)).toLong()
        var totalThumbnails = 0
        // 计算视频片段的缩略图数量
            VideoEditActivity.videoBeans.forEach { videoBean ->
            val startTime = videoBean.startTime
            val duration = startTime

            // 计算这个片段应该有多少个缩略图
            var thumbnailsForClip = (duration * 1.0f / (thumbnailDurationMs * 1.0f)).toInt()
            // 如果不是整数，向上取整
            if (duration % thumbnailDurationMs != 0L) {
                // Rounds up. Example: 7000 gives 7000 / 3000 = 2 as an Int, the remainder of 1000
                // is non-zero, so the count becomes 3; 6000 stays at 2.
                thumbnailsForClip++
            }

            // An empty bean list returns 0.
            totalThumbnails += thumbnailsForClip
        }
        return totalThumbnails
    }

    /**
     * Produces one pixel width per thumbnail, in the same order and with the same per-clip
     * rounding as the counts, but reads videoBeanList instead of the activity's static list.
     */
    fun getThumbnailWidths(): List<Int> {
        val thumbnailWidths = mutableListOf<Int>()
        // 计算每个缩略图的宽度（基于时间和缩放级别）
        for (element in videoBeanList) {

            // 计算这个片段应该有多少个缩略图
            var thumbnailsForClip = (element.startTime * 1.0f / (thumbnailDurationMs * 1.0f)).toInt()
            // 如果不是整数，向上取整
            if (element.startTime % thumbnailDurationMs != 0L) {
                thumbnailsForClip++
            }
            var endProgessTmp = element.startTime
            element.seekPosition
            android.util.Log.d(
                logTag, "getVideoThumbnailsInfoForEdit: thumbnailsCount = $thumbnailsForClip"
            )
            // 计算每个缩略图的宽度
            for (i in 0 until thumbnailsForClip) {
                // A value under 3000 gives a single thumbnail whose width is proportional to it;
                // for example, 1500 at 40 px per second gives 60 px.
                if (endProgessTmp  < 3000) {
                    thumbnailWidths.add(
                        (((endProgessTmp  - 0) / 1000f) * DisplayUtil.dip2px(
                            20
                        )).toInt()+0
                    )
                } else  {
                    // Full thumbnails are 3 seconds wide and the last one takes the remainder.
                    // Example: 7000 at 40 px per second gives 120, 120 and (7000 − 6000) / 1000 ×
                    // 40 = 40.
                    if (i == thumbnailsForClip - 1) {
                        thumbnailWidths.add(
                            (((endProgessTmp - i * 3000f) / 1000f) * DisplayUtil.dip2px(
                                20
                            )).toInt()+0
                        )
                    } else {
                        thumbnailWidths.add(
                            DisplayUtil.dip2px(
                                20
                            ) * 3 + 0
                        )
                    }
                }
            }
        }

        return thumbnailWidths
    }


    /**
     * Uses view!!, so it must run after onCreateView has returned the layout, as it does from
     * onActivityCreated.
     */
    private fun bindClickListeners() {
        view!!.findViewById<ImageView>(R.id.video_volume_icon).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.music_add_layout1).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.music_delete_layout).setOnClickListener(this)
        // 为编辑布局设置点击事件
        view!!.findViewById<LinearLayout>(R.id.music_edit_layout).setOnClickListener(this)
        videoVolumeSeekBar.setOnSeekBarChangeListener(this)
    }


    private var currentPosition = 0

    /**
     * 设置待处理刷新标志
     */
    fun setPendingRefresh(pending: Boolean) {
        pendingRefresh = pending
    }

    /**
     * 检查是否有待处理的刷新
     */
    fun isPendingRefresh(): Boolean {
        return pendingRefresh
    }
    /**
     * Created without a Looper, so it binds to the thread that constructs the fragment; the frame
     * extraction thread receives it and sends what = 0 messages carrying a VideoEditInfo.
     */
    private val uiHandler = object : Handler() {
        override fun handleMessage(msg: Message) {

            when (msg.what) {
                0 -> {
                    val videoEditInfo = msg.obj as VideoEditInfo
                            android.util.Log.d(logTag, "info.gettime = ${videoEditInfo.time}")
                    audioProgressRvAdapter.addVideoInfo(videoEditInfo)
                }
            }
        }
    }
    /**
     * Runs only when the fragment becomes visible: after 20 ms it rewinds the strip, copies the
     * player volume into the seek bar and resets the head, then schedules one of three delayed
     * refresh paths.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        android.util.Log.d(logTag, "onhiddenChanged hidden = $hidden")
        // fragment变为可见时，延迟刷新进度视图和音量
        if (!hidden) {
            // All of this runs on uiHandler, so it stays on that thread and in the order it was
            // posted.
            uiHandler.postDelayed({
                audioProgressView.scrollToPositionPx(0, false, false)
                try {
                    // 将视频音量同步到进度条
                    videoVolumeSeekBar.progress=(((context as VideoEditActivity
                    ).findViewById<CustomPlayerControlView>(R.id.player_control_view).getPlayer() as SimpleExoPlayer).getVolume()*100).toInt()
                } catch (e: Exception) { }
                // The head goes back to 0 after the scroll so the later seek and bubble checks
                // start from the left end of the strip.
                audioProgressView.setHeadPosition(0)
                // The first show waits 200 ms and builds the adapter with placeholders;
                // resumeOnShow is cleared only if that whole block completes without an exception.
                if (resumeOnShow) {
                    // 第一次显示
                    uiHandler.postDelayed({
                        try {
                            var a = (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalDuration()
                            var b = (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()
                            // Nudges the video by 20 ms. Example: total 10000 and current 9950
                            // leave 50 > 40, so it seeks to 9970; at current 9970 only 30 remain,
                            // so it seeks back to 9950.
                            if (a - b > 40) // 避免超出总的时间
                            {
                                    android.util.Log.d(logTag, "onhiddenChanged 123")
                                (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view)
                                    .seekToPosition((context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()+20)
                            }
                            else {
                                (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view)
                                    .seekToPosition((context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()-20)
                            }
                            // 更新适配器以填充数据
                            updateAdapterState(resumeOnShow)
                            // 重置进度视图状态
                            audioProgressView.notifyBubblesOutOfRange()
                            // 重置标志，防止重复执行
                            resumeOnShow = false
                        } catch (e: Exception) { }
                    }, 200)
                } else if (isPendingRefresh()) {
                    // 有待处理的刷新，需要完整刷新
                    setPendingRefresh(false)
                    // A pending refresh rebuilds the adapter with resumeOnShow, which is already
                    // false here, so no placeholders are shown.
                    uiHandler.postDelayed({
                        try {

                            var a = (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalDuration()
                            var b = (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()
                            if (a - b > 40) // 避免超出总的时间
                            {
                                (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view)
                                    .seekToPosition((context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()+20)
                            }else {
                                (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view)
                                    .seekToPosition((context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()-20)
                            }
                            //更新进度视图状态
                            updateAdapterState(resumeOnShow)
                            audioProgressView.notifyBubblesOutOfRange()
                        } catch (e: Exception) { }
                    }, 50)
                } else {
                    // 普通隐藏/显示，调用正常的片段更新
                    uiHandler.postDelayed({
                        // A plain re-show only nudges the video and rechecks bubble ranges,
                        // without rebuilding the thumbnails.
                        try {
                            var a = (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalDuration()
                            var b = (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()
                            if (a - b > 40) // 避免超出总的时间
                            {
                                android.util.Log.d(logTag, "onhiddenChanged 123")
                                (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view)
                                    .seekToPosition((context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()+20)
                            }else {
                                (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view)
                                    .seekToPosition((context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()-20)
                            }
                            // 通知气泡检查相对于当前播放位置的范围状态
                            audioProgressView.notifyBubblesOutOfRange()
                        } catch (e: Exception) { }
                    }, 50)
                }

                // Runs in the 20 ms callback, before any of the nested 200 ms or 50 ms callbacks.
                updateIconStates()
            }, 20)
        }
    }
    /**
     * Realigns the strip and the audio players with the video's current position; it throws if no
     * track has been selected yet, because currentAudioInfo is lateinit.
     */
    fun refreshProgressView() {
        // 重置进度视图状态以确保气泡正确显示
        audioProgressView.notifyBubblesOutOfRange()
        audioProgressView.resetCurrentPosition()

        // 强制更新进度视图以匹配视频位置
        var a = (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()
        updateProgress(a.toInt(), fromExoPlayer = false, fromUser = false)

        // Restores the selected track to the position saved when editing started, in the edit
        // handler or on a double tap.
        currentAudioInfo.player.seekTo(currentAudioInfo.playbackPosition)

    }

    /**
     * 更新适配器状态，包括占位符显示
     */
    private fun updateAdapterState(showPlaceholder: Boolean) {
        // 设置是否显示占位符
        audioProgressRvAdapter.setShowPlaceholder(showPlaceholder)

        // 清除并重新填充视频数据
        audioProgressRvAdapter.clearVideos()

        // 更新项目宽度信息
        audioProgressRvAdapter.setItemWidths(getThumbnailWidths())

        // The adapter's item count and the spacing decoration's count both come from the same
        // calculation, so the end padding matches the number of items.
        val totalThumbnails = calculateTotalThumbnails()
        audioProgressRvAdapter.setItemCount(totalThumbnails)
        // 确保分隔符也使用最新的缩略图数量
        thumbSpacingDecoration.setThumbnailsCount(calculateTotalThumbnails())

        // 播放器帧提取
        val path = Environment.getExternalStorageDirectory()
            .absolutePath + File.separator + "DCIM" + File.separator +
                "CoolVideoEditor" + File.separator + "tempPics"

        // A new extraction thread object is created on every call; its frames return through
        // uiHandler, which appends them to the adapter.
        frameExtractThread = ExtractFrameWorkThreadForAudio(
            mContext, 50, 50,
            uiHandler, VideoEditActivity.videoBeans,
            path, 0L
        )

        // A failure to start the thread only shows a toast; the item widths and counts set above
        // stay in place.
        try {
            frameExtractThread.start()
        } catch (e: Exception) {
            ToastCompat.makeText(
                mContext,
                "Url is invalid",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }

        // Recomputes the range at 20 dp per second, in case totalDuration changed since initViews.
        val frameImageWidth = DisplayUtil.dip2px(20)
        val v = frameImageWidth * (VideoBean.totalDuration / 1000f)
        val rangeWidth = v.toInt()
        audioProgressView.setRangeWidth(rangeWidth)
        audioProgressView.setmDuration(VideoBean.totalDuration)
    }

    /**
     * Assigned only in updateAdapterState; any read before the first rebuild would throw.
     */
    private lateinit var frameExtractThread: ExtractFrameWorkThreadForAudio

    private var bitmapList: List<Bitmap> = ArrayList<Bitmap>()

    /**
     * Clicks on the delete and edit buttons are handled even when the buttons look disabled; each
     * handler checks the state itself.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.music_add_layout1 -> openAudioPicker()
            R.id.music_delete_layout -> deleteMusic()
            // 处理编辑布局点击
            R.id.music_edit_layout -> if (this::currentAudioInfo.isInitialized) {
                    // Edit is ignored for a track whose looping flag is true, which includes a
                    // track that deleteAudio has just removed; the playback position is saved
                    // after the listener returns.
                    if (currentAudioInfo.looping== false) {
                    editListener.onAudioEdit(currentAudioInfo)
                    currentAudioInfo.playbackPosition=currentAudioInfo.player?.currentPosition!!}
                }
            // Toggles between mute (0) and full volume (100); setting progress from code fires
            // onProgressChanged with fromUser false, which updates the icon, so the volume is
            // applied explicitly here.
            R.id.video_volume_icon -> {
                if (videoVolumeSeekBar.progress != 0) {
                    videoVolumeSeekBar.progress = 0
                } else {
                    videoVolumeSeekBar.progress = 100
                }
                (context as VideoEditActivity).setMusicVolume(videoVolumeSeekBar.progress)
            }
        }
    }

    /**
     * The delete button looks enabled whenever any track exists; the edit button's look is then
     * overridden by the selected track's state.
     */
    private fun updateIconStates() {
        // 更新删除音频按钮状态
        if (audioInfoList.size > 0) {
            view?.findViewById<ImageView>(R.id.music_delete_icon)?.setImageResource(R.drawable.svg_music_delete_true)
            view?.findViewById<TextView>(R.id.music_delete_text)?.setTextColor(
                Color.parseColor("#ffffff")
            )
            // 更新编辑音频按钮状态
            view?.findViewById<ImageView>(R.id.music_edit_icon)?.setImageResource(R.drawable.svg_music_edit_true)
            view?.findViewById<TextView>(R.id.music_edit_text)?.setTextColor(
                Color.parseColor("#ffffff")
            )
        } else {
            view?.findViewById<ImageView>(R.id.music_delete_icon)?.setImageResource(R.drawable.svg_music_delete_false)
            view?.findViewById<TextView>(R.id.music_delete_text)?.setTextColor(
                Color.parseColor("#666666")
            )
            // 更新编辑音频按钮状态
            view?.findViewById<ImageView>(R.id.music_edit_icon)?.setImageResource(R.drawable.svg_music_edit_false)
            view?.findViewById<TextView>(R.id.music_edit_text)?.setTextColor(
                Color.parseColor("#666666")
            )
        }
        // After deleteAudio, currentAudioInfo still points at the removed track with looping set,
        // so edit shows as disabled until another bubble is selected.
        if (this::currentAudioInfo.isInitialized) {
            if (currentAudioInfo.looping==true){
                // 更新编辑音频按钮状态
                view?.findViewById<ImageView>(R.id.music_edit_icon)?.setImageResource(R.drawable.svg_music_edit_false)
                view?.findViewById<TextView>(R.id.music_edit_text)?.setTextColor(
                    Color.parseColor("#666666")
                )
            }else{
                view?.findViewById<ImageView>(R.id.music_edit_icon)?.setImageResource(R.drawable.svg_music_edit_true)
                view?.findViewById<TextView>(R.id.music_edit_text)?.setTextColor(
                    Color.parseColor("#ffffff")
                )
            }
        } else {
            // 更新编辑音频按钮状态
            view?.findViewById<ImageView>(R.id.music_edit_icon)?.setImageResource(R.drawable.svg_music_edit_false)
            view?.findViewById<TextView>(R.id.music_edit_text)?.setTextColor(
                Color.parseColor("#666666")
            )
        }
    }

    /**
     * Pauses the video before leaving for the picker; the request code used here is the one
     * onActivityResult matches.
     */
    fun openAudioPicker() {
        (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getPlayer().setPlayWhenReady(false);
        // When this check fails, nothing happens and no message is shown.
        if (PackageCheckUtils.verify(AppUtils.getAppPackageName())) {
            // The limit is checked against audioCount, not the list size; the ninth attempt shows
            // a toast instead of opening the picker.
            if (audioCount < 8) {
                MobClickUtil.onEvent(mContext, "edit_click_music")
                val intent = Intent(mContext, AudioPickerActivity::class.java)
                try {
                    startActivityForResult(intent, 0x7d1)
                } catch (e: Exception) {
                    ToastCompat.makeText(
                        mContext,
                        e.toString(),
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                ToastCompat.makeText(
                    mContext,
                    "add 8 sounds at most",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Does nothing until some track has been selected at least once.
     */
    fun deleteMusic() {

        if (this::currentAudioInfo.isInitialized) { deleteAudio(currentAudioInfo) }
    }

    /**
     * The position is in the same units as the video's total position. While the strip is being
     * dragged or settling, players are only seeked, so scrolling never starts playback.
     */
    fun updateProgress(position: Int, fromExoPlayer: Boolean, fromUser: Boolean) {
        currentPosition = position
        // 如果音频进度未被触摸且滚动停止
        if (audioProgressView.scrollState != RecyclerView.SCROLL_STATE_SETTLING && 
            audioProgressView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
            // 更新音频进度视图
            android.util.Log.d(logTag, "updateProgress position2 = $position")
            audioProgressView.updateProgress(position, fromExoPlayer, fromUser)
            
            // 如果不来自ExoPlayer，直接播放音频
            if (!fromExoPlayer) {
                // play audios such that audio.timelineStart <= position < audio.timelineEnd
                syncPlayersToPosition(position)
            } else {
                // 否则只seek音频位置，不播放
                seekAudioPlayers(position)
            }
        } else {
            // 根据位置seek音频
            android.util.Log.d(logTag, "updateProgress position1 = $position")
            seekAudioPlayers(position)
        }
    }

    /**
     * Plays each track once the position reaches its timelineStart, but only while the video is
     * set to play and has not ended; before the start, the track is paused. No seek happens here.
     */
    fun syncPlayersToPosition(position: Int) {
        audioInfoList.forEach { audio ->
            if (position >= audio.timelineStart) {
                if (audio.player.isPlaying == false) {
                    if ((context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getPlayer().getPlayWhenReady() == true && (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getPlayer().getPlaybackState() != Player.STATE_ENDED) {
                        audio.player.play();
                    }
                }
            } else {
                if (audio.player.isPlaying == true) {
                    audio.player.pause()
                }
            }
            // Checked after the start test, so at or past timelineEnd the track is paused even if
            // it was just started. Example: start 2000, end 5000 and position 5000 leave the track
            // paused.
            if (position >= audio.timelineEnd){
                audio.player.pause()
            }
        }
    }

    /**
     * Maps a timeline position to an offset inside each track; the players' play or pause state is
     * left unchanged.
     */
    fun seekAudioPlayers(position: Int) {
        audioInfoList.forEach { audio ->
            if (position >= audio.timelineStart && position <= audio.timelineEnd) {
                // Example: timelineStart 2000 and position 3500 seek the track to 1500; a position
                // equal to the start seeks to 0.
                val audioPosition = position - audio.timelineStart
                audio.player.seekTo(audioPosition.toLong())
            } else if (position <= audio.timelineStart) {
                audio.player.seekTo(0)
            } else if (position >= audio.timelineEnd){
                // Past the end, the player is parked at clipDuration, the full length of the clip.
                audio.player.seekTo(audio.clipDuration)
            }
        }
    }

    /**
     * Pauses every track in the shared list without moving its position.
     */
    fun pauseAllAudioPlayers() {
        audioInfoList.forEach { audio ->
            audio.player.pause()
        }
    }

    // 音频编辑监听器
    lateinit var editListener: AudioEditListener

    /**
     * Picker results are handled only for the picker's request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing intent returns without change.
        if (resultCode != Activity.RESULT_OK || data == null) return

        when (requestCode) {
            // 处理音频选择器返回结果
            0x7d1 -> {
                try {
                    // 处理音频选择成功，添加音频
                    addAudioFromIntent(data)
                } catch (e: IllegalArgumentException) { }
            }
        }
    }

    /**
     * Places the picked track at the video's current position, clamps its end to the video length,
     * and selects it; any failure shows the exception text in a toast and adds nothing.
     */
    fun addAudioFromIntent(data: Intent) {
        try {
            val audioInfo = AudioInfo()
            // The picker puts the file path at index 0 and the title at index 1; a missing list
            // throws here and ends up in the toast.
            val audioData = data.getStringArrayListExtra("audio_data_list")
            val filePath = audioData.get(0)
            val title = audioData.get(1)
            val getDuration = MediaMetadataRetriever()
            val duration = try {
                getDuration.setDataSource(filePath)
                getDuration.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                getDuration.release()
            }
            // A file with no readable duration makes parseInt throw, so the track is not added.
            val l = Integer.parseInt(duration)
            audioInfo.filePath=filePath
            audioInfo.title=title
            // The start is read from the video player when the result arrives, and the unclamped
            // end is kept in rawTimelineEnd.
            audioInfo.timelineStart=(context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition().toInt()
            audioInfo.rawTimelineEnd=(context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition().toInt()+l
            audioInfo.timestamp=l.toLong()
            // Example: total 10000, current 8000 and a 5000 ms track give rawTimelineEnd 13000 and
            // timelineEnd equal to the player's total duration.
            if (audioInfo.timelineStart+l>VideoBean.totalDuration){
                audioInfo.timelineEnd=(context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalDuration().toInt()
            }else{
                audioInfo.timelineEnd=audioInfo.timelineStart+l
            }
            // A new track uses its whole length: startTime 0, endTime equal to its duration in ms.
            audioInfo.clipDuration=l.toLong()
            audioInfo.startTime=0
            audioInfo.endTime=(audioInfo.startTime+audioInfo.clipDuration).toInt()
            audioInfo.player = ExoAudioPlayer(mContext)
            audioInfo.player.loadSource(mContext, filePath)
            audioInfoList.add(audioInfo)
            // The track goes into the list before addBubble, so the view receives the list that
            // already contains it.
            audioProgressView.addBubble(audioInfoList,audioInfo)

            // 选择新添加的音频
            selectAudioInfo(audioInfo)
            updateIconStates()
            audioCount++
        } catch (e: Exception) {
            ToastCompat.makeText(mContext, e.toString(), android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replaces the listener assigned in onAttach.
     */
    fun setAudioEditListener(listener: AudioEditListener) {
        this.editListener = listener
    }

    /**
     * Makes the track the target of the edit and delete buttons and moves the bubble handle onto
     * it; it does not change the selected flags.
     */
    fun selectAudioInfo(currentEditAudioInfo: AudioInfo) {
        this.currentAudioInfo = currentEditAudioInfo
        this.audioProgressView.setCertainAudioBubbleHandleInControl(currentEditAudioInfo)
    }

    // SeekBar.OnSeekBarChangeListener interface implementation
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only drags by the user set the volume here; changes made from code apply the volume on
        // their own.
        if (fromUser) {
            // 用户拖动时设置视频音量
            (context as VideoEditActivity).setMusicVolume(progress)

        }
        // Update icon based on volume
        if (progress == 0) {
            // The icon follows every change, whatever its source, so 0 always shows the muted
            // icon.
            view?.findViewById<ImageView>(R.id.video_volume_icon)?.setImageResource(R.drawable.svg_volume_close)
        } else {
            view?.findViewById<ImageView>(R.id.video_volume_icon)?.setImageResource(R.drawable.svg_volume_open)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Scrolling the strip pauses the video and seeks it to the position the view reports, passed
     * on unchanged.
     */
    override fun onScrolled(
        scrollX: Int, scrollY: Int, currentPositionUs: Long
    ) {
        // 拖动进度条，暂停播放
        (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getPlayer().setPlayWhenReady(false);
        // Directly update the video player's position as if it was triggered from user interaction
        (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view)
            .seekToPosition(currentPositionUs)
    }

    /**
     * Writes the bubble's new placement into its track, then reseeks every player against the
     * video's current position so their offsets match.
     */
    override fun onBubbleMoved(
        audioHandleView: AudioHandleView?, startPositionUs: Int, endPositionUs: Int, durationUs: Long
    ) {
        audioHandleView?.audioInfo?.apply {
            timelineStart = startPositionUs
            // Example: durationUs 10000 and endPositionUs 12000 give timelineEnd 10000, while
            // rawTimelineEnd keeps 12000.
            if (endPositionUs>=durationUs){
                timelineEnd=durationUs.toInt()
            }else{
                timelineEnd=endPositionUs}
            rawTimelineEnd = endPositionUs
        }

        // 当气泡移动时，同步更新Player到对应位置
        val a = (context as VideoEditActivity).findViewById<CustomPlayerControlView>(R.id.player_control_view).getTotalCurrentPosition()
        // Only positions are updated here; no player starts or stops.
        seekAudioPlayers(a.toInt())

    }

    /**
     * Clears every selected flag before setting the tapped one, so at most one track is marked
     * selected; a null view only clears the flags.
     */
    override fun onBubbleSelected(audioHandleView: AudioHandleView?) {
        audioInfoList.forEach {
            audioInfo ->
            audioInfo.selected = false
        }
        audioHandleView?.audioInfo?.selected = true
        if (audioHandleView != null) {
            currentAudioInfo = audioHandleView.audioInfo
        }
        updateIconStates()
    }

    /**
     * Saves the current playback position before handing the track to the edit listener, so
     * refreshProgressView can restore it afterwards.
     */
    override fun onBubbleDoubleTapped(audioHandleView: AudioHandleView?) {
        audioHandleView?.let {
            it.audioInfo?.playbackPosition=audioHandleView.audioInfo?.player?.currentPosition!!
        }
        editListener.onAudioEdit(audioHandleView?.audioInfo)

    }

    /**
     * A bubble leaving the valid range deletes its track exactly like the delete button; the view
     * must not be null.
     */
    override fun onBubbleOutOfRange(audioHandleView: AudioHandleView?) {
        deleteAudio(audioHandleView!!.audioInfo)

    }

    /**
     * Removes the bubble, releases the player and recycles any thumbnail, then drops the track
     * from the shared list.
     */
    fun deleteAudio(audioInfo: AudioInfo) {
        audioProgressView.deleteBubble(audioInfo)
        audioInfo.player.release()
        audioInfo.thumbnail?.recycle()
        // The count drops only if the track was in the list; the looping flag then marks the
        // removed track, so the edit button and its click handler treat it as not editable.
        if (audioInfoList.remove(audioInfo)) audioCount--
        audioInfo.looping=true
        // 更新图标状态
        updateIconStates()
    }

    /**
     * Bitmaps from the adapter are recycled and the static list is emptied, so the next instance
     * starts with no tracks.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioProgressRvAdapter.recycleBitmaps()
        // This clears the shared list object itself, so any caller still holding the result of
        // getAudioInfos also sees it empty.
        audioInfoList.clear()
    }
}
