/*
 * Drives a sticker-editing panel with a horizontal thumbnail timeline: it sizes the thumbnails at
 * 20 dp per second of video and fills them with frames from a worker thread. While the timeline is
 * scrolled, the player is paused and sought to the matching time. Bubble handles on the timeline
 * write start and end times back into each sticker's BaseImageView. Button taps and selection
 * changes go to a host that must implement StickerEditListener, cast in onAttach. Becoming visible
 * again triggers delayed work that rewinds the timeline, nudges the player, and rebuilds the strip
 * when a first show or an edit is pending.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.common.toast.ToastCompat
import com.base.common.utils.PackageCheckUtils
import com.bean.VideoBean
import com.blankj.utilcode.util.AppUtils
import com.prinono.studio.editor.R
import com.prinono.studio.editor.VideoEditActivity
import com.prinono.studio.editor.adapter.ProgressRvAdapter
import com.prinono.studio.editor.bean.VideoEditInfo
import com.prinono.studio.editor.util.DisplayUtil
import com.prinono.studio.editor.util.DraftConfig
import com.prinono.studio.editor.util.ExtractFrameWorkThread
import com.prinono.studio.editor.view.BaseImageView
import com.prinono.studio.editor.view.BubbleHandleView
import com.prinono.studio.editor.view.CustomPlayerControlView
import com.prinono.studio.editor.view.ProgressLinearLayoutManager
import com.prinono.studio.editor.view.ProgressRecyclerView
import com.prinono.studio.editor.view.VideoThumbSpacingItemDecoration
import com.prinono.studio.main.ui.CameraApplication

import java.io.File
import java.util.Vector

class StickerEditFragment: Fragment(),View.OnClickListener, ProgressRecyclerView.IProgressRecyclerViewListener  {

    /**
     * Casting the context means a host that does not implement StickerEditListener fails here with
     * a ClassCastException, so every later listener call can rely on it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        listener = context as StickerEditListener
    }

    private var mainView: View? = null
    private lateinit var progressRecyclerView:ProgressRecyclerView
    private var screenWidth = 0
    private lateinit var context:Context
    /**
     * Milliseconds of video covered by one full thumbnail; getFrameWidths turns this into 3 ×
     * dip2px(20) pixels.
     */
    private val segmentDuration = 3000L
    private lateinit var videoBeanList: Vector<VideoBean>
    private lateinit var viewList: ArrayList<BaseImageView>
    private val tag = javaClass.name
    private var currentView:BaseImageView? = null
    var inEdit = false
    /**
     * Stays true until the first show of the fragment has rebuilt the strip with placeholders.
     */
    private var resumeOnShow = true
    private lateinit var progressRvAdapter: ProgressRvAdapter
    private val items = ArrayList<Any>()
    private lateinit var extractFrameThread: ExtractFrameWorkThread
    /**
     * Holds only the handler made by the latest updateProgressAdapter call; onDestroy sets it to
     * null so later frame messages are dropped.
     */
    private var frameHandler: Handler? = null
    private val bitmaps: List<Bitmap> = ArrayList()
    lateinit var controlView: CustomPlayerControlView
    lateinit var itemDecoration: VideoThumbSpacingItemDecoration
    private var position = 0//当前位置
    lateinit var listener:StickerEditListener

    fun setVideoBeanList(videoBeanList: Vector<VideoBean>) {
        this.videoBeanList = videoBeanList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is cached, so a later onCreateView returns the same hierarchy and
        // keeps the timeline state.
        if(mainView == null){
            mainView = inflater.inflate(R.layout.fragment_sticker_edit,null)
        }
        return mainView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        bindClickListeners()
        progressRecyclerView.setProgressRecyclerViewListener(this)
        // Restoring only runs for a modified draft that has at least one positive sticker, text,
        // bubble or filter index. The broadcast is posted 1000 ms later, and the application
        // context sends it if the activity call throws.
        if(DraftConfig.isModified){
            if(DraftConfig.adjustFilterIndex > 0 || DraftConfig.lottieStickerIndex > 0
                || DraftConfig.textStickerIndex > 0 || DraftConfig.stickerIndex > 0
                || DraftConfig.bubbleTextStickerIndex > 0){

                activity?.window?.decorView?.postDelayed({
                    try {
                        activity?.sendBroadcast(Intent("restore_sticker_view"))
                        // Records the current head position as the last one so the restored
                        // stickers start from a known timeline position.
                        progressRecyclerView.lastHeadPosition = progressRecyclerView.headPosition
                    }catch (e : Exception){
                        CameraApplication.getInstance().sendBroadcast(Intent("restore_sticker_view"))
                        progressRecyclerView.lastHeadPosition = progressRecyclerView.headPosition
                    }
                }, 1000)
            }
        }
    }

    fun initRecyclerView(){


        val metrics: DisplayMetrics = context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        // Range width is 20 dp per second over the maximum duration, so the timeline pixel scale
        // matches getFrameWidths.
        var centerPaddingImage = (DisplayUtil.dip2px(20) * (VideoBean.VIDEO_DURATION_MAXIMUM / 1000f)).toInt()
        progressRecyclerView = mainView!!.findViewById<View>(R.id.rv_sticker_trim) as ProgressRecyclerView
        progressRecyclerView.setLayoutManager(
            ProgressLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        )
        progressRvAdapter = ProgressRvAdapter(context, 0)
        progressRecyclerView.setAdapter(progressRvAdapter)

        progressRecyclerView.setScrollPanelLeft(DisplayUtil.dip2px(40))
        progressRecyclerView.setScrollPanelRight(DisplayUtil.dip2px(120))

        progressRecyclerView.initViews()
        progressRecyclerView.setRangeWidth(centerPaddingImage)
        progressRecyclerView.setmDuration(VideoBean.VIDEO_DURATION_MAXIMUM)
        // Half-screen start and end spacing lets the first and last thumbnails scroll to the
        // centre of the screen.
        val offset = screenWidth / 2
        itemDecoration = VideoThumbSpacingItemDecoration(offset, computeThumbCount())
        itemDecoration.setStartSpacing(screenWidth / 2)
        itemDecoration.setEndSpacing(screenWidth / 2)
        progressRecyclerView.addItemDecoration(itemDecoration)


    }

    /**
     * Counts one thumbnail per started 3000 ms of each bean's startTime, rounding up. For example,
     * 7000 ms gives 7000/3000 = 2 with remainder 1000, so 3 thumbnails; 6000 ms gives exactly 2.
     * The count comes from VideoEditActivity's list, while getFrameWidths reads the list passed to
     * setVideoBeanList, so widths and count only line up when both hold the same durations.
     */
    fun computeThumbCount():Int{
        var count = 0
        VideoEditActivity.getVideoBeanList().forEach { item ->
            var duration = item.startTime
            var needThumbCount = (duration * 1f / (segmentDuration * 1f)).toInt()
            if (duration % segmentDuration != 0L) {
                needThumbCount++
            }
            count += needThumbCount
        }
        return count
    }

    /**
     * Uses view!!, so it must run after onCreateView has returned the layout.
     */
    fun bindClickListeners(){
        view!!.findViewById<ImageView>(R.id.iv_sticker_edit_cancel).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_sticker_edit_confirm).setOnClickListener(this)

        view!!.findViewById<RelativeLayout>(R.id.rl_addanimate).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rl_addsticker).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rl_addtext).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rl_delete).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rl_edit).setOnClickListener(this)

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            // Each time the panel is shown, playback is paused first. After 50 ms the timeline is
            // reset to position 0, and one of three paths then follows.
            controlView.player.playWhenReady = false



            uiHandler.postDelayed({

                try {
                    progressRecyclerView.scrollToPositionPx(
                        0,
                        false,
                        false
                    )
                    progressRecyclerView.headPosition = 0
                    // On the first show, after a further 200 ms, the player is nudged by 20 ms. It
                    // moves forward when more than 40 ms remains and back otherwise: with 10000 ms
                    // total and position 9970, only 30 ms remains, so it seeks to 9950. The strip
                    // is then rebuilt with placeholders and the first-show flag is cleared.
                    if(resumeOnShow == true){
                        uiHandler.postDelayed( {
                            if(controlView.getTotalDuration() - controlView.getTotalCurrentPosition() > 40){
                                controlView.seekToPosition((controlView.getTotalCurrentPosition() + 20))
                            }else{
                                controlView.seekToPosition((controlView.getTotalCurrentPosition() - 20))
                            }
                            updateProgressAdapter(resumeOnShow)
                            progressRecyclerView.clipBubblesToEnd()
                            resumeOnShow = false
                        }, 200)


                    }else{
                        // After an edit, the same nudge and a rebuild without placeholders run,
                        // and inEdit is cleared. Otherwise only the nudge and bubble clipping run,
                        // and the thumbnails are left as they are.
                        if(inEdit == true){
                            uiHandler.postDelayed({
                                Log.d(tag, "onhiddenChanged controlView.totalCurrentPosition = ${controlView.getTotalCurrentPosition()}")
                                if(controlView.getTotalDuration() - controlView.getTotalCurrentPosition() > 40){
                                    controlView.seekToPosition((controlView.getTotalCurrentPosition() + 20))
                                }else{
                                    controlView.seekToPosition((controlView.getTotalCurrentPosition() - 20))
                                }
                                updateProgressAdapter(resumeOnShow)
                                progressRecyclerView.clipBubblesToEnd()
                                inEdit = false
                            },50)
                        }else{
                            Log.d(tag, "onhiddenChanged 3")
                            uiHandler.postDelayed({
                                if(controlView.getTotalDuration() - controlView.getTotalCurrentPosition() > 40){
                                    controlView.seekToPosition((controlView.getTotalCurrentPosition() + 20))
                                }else{
                                    controlView.seekToPosition((controlView.getTotalCurrentPosition() - 20))
                                }
                                progressRecyclerView.clipBubblesToEnd()
                            }, 50)

                        }
                    }
                }catch (e : java.lang.Exception){

                }


            }, 50)

        }
    }

    /**
     * Rebuilds the strip: clears old frames, sets the widths and count, then extracts 50 x 50
     * frames on a worker thread. The thread delivers them through a per-call handler that passes
     * them to uiHandler only while it is the latest one. A new thread is created on every call.
     */
    private fun updateProgressAdapter(z:Boolean) {
        progressRvAdapter.showPlaceholder = z
        progressRvAdapter.clearVideos()
        progressRvAdapter.setItemWidths(getFrameWidths())
        progressRvAdapter.setItemCount(computeThumbCount())
        itemDecoration.setThumbnailsCount(computeThumbCount())
        // Frames go to DCIM/CoolVideoEditor/tempPics under external storage and are extracted at
        // 50 × 50 pixels.
        val dm =
            Environment.getExternalStorageDirectory()
        val tempPath =
            (dm.absolutePath + File.separator + "DCIM" + File.separator + "CoolVideoEditor"
                    + File.separator + "tempPics")
        val handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (this === frameHandler) uiHandler.handleMessage(msg)
            }
        }
        frameHandler = handler
        extractFrameThread = ExtractFrameWorkThread(
            context, 50, 50, handler, VideoEditActivity.getVideoBeanList(), tempPath, 0L
        )


        // If the thread fails to start, a toast is shown and the strip keeps its cleared items
        // with no frames.
        try {
            extractFrameThread.start()
        } catch (e: Exception) {
            ToastCompat
                .makeText(context, "Url is invalid", 0).show()
        }
        // Range width and duration are set again before refresh so the timeline scale matches the
        // new item widths.
        var centerPaddingImage = (DisplayUtil.dip2px(20) * (VideoBean.VIDEO_DURATION_MAXIMUM / 1000f)).toInt()
        progressRecyclerView.setRangeWidth(centerPaddingImage)
        progressRecyclerView.setmDuration(VideoBean.VIDEO_DURATION_MAXIMUM)
        progressRecyclerView.refresh()
    }

    /**
     * Produces one pixel width per thumbnail, matching computeThumbCount's rounding. A clip under
     * 3000 ms gets one item sized to its length: 2500 ms gives 2.5 × dip2px(20). Longer clips get
     * full 3 × dip2px(20) items, and the last item holds the remainder: for 7000 ms, indices 0 and
     * 1 are full and index 2 is (7000 − 6000)/1000 × dip2px(20).
     */
    fun getFrameWidths():List<Int>{
        val frameWidths = ArrayList<Int>()
        videoBeanList.forEach { item ->
            var duration = item.startTime
            var needThumbCount = (duration * 1f / (segmentDuration * 1f)).toInt()
            if (duration % segmentDuration != 0L) {
                needThumbCount++
            }
            var currentStartTime = duration
            var currentPosition = item.seekPosition

            for (index in 0 until needThumbCount) {
                if(currentStartTime < 3000){
                    var itemDuration = currentStartTime - 0
                    frameWidths.add(((itemDuration / 1000f)*DisplayUtil.dip2px(20)).toInt())
                }else{
                    var itemDuration = 0L + index * 3000f
                    if(index == (needThumbCount - 1)){
                        frameWidths.add((((currentStartTime - itemDuration) / 1000f)*DisplayUtil.dip2px(20)).toInt())
                    }else{
                        frameWidths.add((DisplayUtil.dip2px(20) * 3))
                    }
                }
            }

        }
        return frameWidths
    }

    override fun onClick(view: View?) {

        // Delete and edit only reach the listener when a sticker is selected and not flagged as
        // deleted. Add-sticker goes through the package check in dispatchAddSticker.
        when(view?.id){
            R.id.iv_sticker_edit_confirm ->{
                listener?.onConfirm()
            }
            R.id.iv_sticker_edit_cancel -> {
                listener?.onCancel()
            }
            R.id.rl_addanimate ->{
                listener.onAddAnimate()
            }
            R.id.rl_addsticker ->{
                dispatchAddSticker()
            }
            R.id.rl_addtext -> {
                listener.onAddText()
            }
            R.id.rl_delete ->{
                if(currentView != null && currentView?.isDelete != true)
                    listener.onDeleteSticker(currentView)
            }
            R.id.rl_edit -> {
                if(currentView != null && currentView?.isDelete != true)
                    listener.onEditSticker(currentView!!)
            }
        }
    }

    /**
     * Forwards only when PackageCheckUtils.verify accepts the app's own package name and the
     * listener has been set.
     */
    fun dispatchAddSticker() {
        if(PackageCheckUtils.verify(AppUtils.getAppPackageName()) && this::listener.isInitialized){
            listener.onAddSticker()
        }
    }

    fun setViewList(viewList: ArrayList<BaseImageView>) {
        this.viewList = viewList
    }

    fun setCurrentView(currentView: BaseImageView) {
        this.currentView = currentView
    }

    /**
     * While the user drags or a fling is settling, the timeline is not moved, so programmatic
     * progress does not fight the scroll. The buttons are refreshed either way.
     */
    fun seekTo(index : Int, reset: Boolean, isInitialize : Boolean) {
        try {
            position = index
            if (progressRecyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING ||
                progressRecyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                // leave the timeline alone while it is being scrolled
            } else {
                try {
                    progressRecyclerView.updateProgress(index,reset,isInitialize)
                }catch (e : Exception){

                }
            }
            updateAnimButton()
            updateDeleteButton()
        }catch (e : Exception) {

        }
    }

    /**
     * Only the two button states are refreshed here.
     */
    fun refreshViews(viewList: ArrayList<BaseImageView>, baseImageView:BaseImageView){
        updateAnimButton()
        updateDeleteButton()
    }

    /**
     * Shows the plain icon and text colour when nothing usable is selected, and the selected
     * variants otherwise; updateDeleteButton applies the same rule to the delete button.
     */
    fun updateAnimButton(){

        if(currentView == null || currentView?.isDelete == true){
            view!!.findViewById<ImageView>(R.id.iv_edit_anim).setImageResource(R.drawable.anim)
            view!!.findViewById<TextView>(R.id.tv_edit_anim).setTextColor(Color.parseColor("#4c4c4c"))
        }else{
            view!!.findViewById<ImageView>(R.id.iv_edit_anim).setImageResource(R.drawable.anim_select)
            view!!.findViewById<TextView>(R.id.tv_edit_anim).setTextColor(Color.parseColor("#ffffff"))
        }
    }

    fun updateDeleteButton(){

        if(currentView == null || currentView?.isDelete == true){
            view!!.findViewById<ImageView>(R.id.iv_delete).setImageResource(R.drawable.ic_edit_delete)
            view!!.findViewById<TextView>(R.id.tv_delete).setTextColor(Color.parseColor("#4c4c4c"))
        }else{
            view!!.findViewById<ImageView>(R.id.iv_delete).setImageResource(R.drawable.ic_edit_delete_select)
            view!!.findViewById<TextView>(R.id.tv_delete).setTextColor(Color.parseColor("#ffffff"))
        }
    }

    fun attachBubble(baseImageView: BaseImageView){
        progressRecyclerView.updateBubble(baseImageView)
    }

    fun setBubbleViews(baseImageViews: ArrayList<BaseImageView>, baseImageView: BaseImageView, isEdit: Boolean) {
        progressRecyclerView.addBubble(baseImageViews, baseImageView)
    }

    /**
     * Gives the bubble belonging to this sticker view control of the timeline handles.
     */
    fun setBubbleInControl(currentEditBaseImageView: BaseImageView){
        progressRecyclerView.setCertainBubbleHandleInControl(currentEditBaseImageView)
    }

    /**
     * Removes the sticker's bubble from the timeline, then refreshes the buttons, since the
     * selection may now point to a deleted view.
     */
    fun resetBubble(currentEditBaseImageView: BaseImageView){
        progressRecyclerView.removeBubble(currentEditBaseImageView)
        updateAnimButton()
        updateDeleteButton()

    }

    /**
     * Scrolling the timeline pauses playback and seeks the player to the time under the playhead,
     * so the video follows the scroll.
     */
    override fun onScrollProgress(progress: Int, scrollX: Int, timeMs: Long) {
        controlView.player.playWhenReady = false
        controlView.seekToPosition(timeMs)
    }

    override fun onBubbleSelected(bubbleView: BubbleHandleView?) {
        listener?.onDeleteSticker(bubbleView?.getBaseImageView())
    }

    /**
     * Clears the edit flag on every view in viewList, then makes this bubble's sticker current,
     * puts it in edit, and brings it to the front. The !! means the bubble and its view must not
     * be null.
     */
    override fun onBubbleDeselected(bubbleView: BubbleHandleView?) {
        viewList.forEach {
            it.setInEdit(false)
        }

        currentView = bubbleView?.getBaseImageView()!!
        bubbleView?.getBaseImageView()?.setInEdit(true)
        currentView?.bringToFront()
        updateAnimButton()
        updateDeleteButton()
    }

    /**
     * Handle times in milliseconds are written straight into the sticker. Each handle updates one
     * end, and a range move updates both.
     */
    override fun onLeftHandleChanged(bubbleView: BubbleHandleView?, timeMs: Int) {
        bubbleView?.getBaseImageView()?.startTime = timeMs
    }

    override fun onRightHandleChanged(bubbleView: BubbleHandleView?, timeMs: Int) {
        bubbleView?.getBaseImageView()?.endTime = timeMs
    }

    override fun onBubbleRangeChanged(bubbleView: BubbleHandleView?, startTimeMs: Int, endTimeMs: Int) {
        Log.d(tag, "onScrollPanelMove startTime = $startTimeMs")
        Log.d(tag, "onScrollPanelMove endTime = $endTimeMs")
        bubbleView?.getBaseImageView()?.startTime = startTimeMs
        bubbleView?.getBaseImageView()?.endTime = endTimeMs
    }

    /**
     * Created with the looper of the thread that constructs the fragment. Messages with what == 0
     * carry a VideoEditInfo that is added to the strip, and other codes are ignored.
     */
    private val uiHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val info: VideoEditInfo = msg.obj as VideoEditInfo
                    progressRvAdapter.addVideo(info)

                }

            }
        }
    }

    /**
     * Setting frameHandler to null makes the per-call handler's identity check fail, so frames
     * that arrive after this are not added to the adapter after its bitmaps are recycled.
     */
    override fun onDestroy() {
        super.onDestroy()
        frameHandler = null
        progressRvAdapter.recycleBitmaps()
    }

    /**
     * Callbacks the host activity must implement. onDeleteSticker may receive null, while
     * onEditSticker always gets a non-null view.
     */
    interface StickerEditListener{
       fun onCancel()
       fun onConfirm()
       fun onAddAnimate()
       fun onAddSticker()
       fun onAddText()
       fun onDeleteSticker(view: BaseImageView?)
       fun onEditSticker(view: BaseImageView)
    }
}
