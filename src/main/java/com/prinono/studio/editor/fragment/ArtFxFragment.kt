/*
 * Shows a strip of video frame thumbnails in an FxColorIndicatorBar with a row of effect buttons
 * below it, and forwards touches and playhead moves to the host. The host context must implement
 * OnTouchListener, which onAttach casts it to. onActivityCreated sets up the bar and adapter
 * first, then builds one button per beauty option. loadThumbs starts an
 * ExtractCertainNumFrameThread whose results go through a per-load handler into uiHandler and then
 * into the adapter. The host drives the colored effect spans through updateOption and
 * updatePlayhead. Cancel and confirm restore or back up the bar's color panels before notifying
 * the host.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.common.toast.ToastCompat
import com.bean.VideoBean
import com.prinono.studio.editor.R
import com.prinono.studio.editor.VideoEditActivity
import com.prinono.studio.editor.adapter.VideoEffectsRvAdapter
import com.prinono.studio.editor.bean.VideoEditInfo
import com.prinono.studio.editor.ext.getBeautyOptions
import com.prinono.studio.editor.util.DisplayUtil
import com.prinono.studio.editor.util.DraftConfig
import com.prinono.studio.editor.util.ExtractCertainNumFrameThread
import com.prinono.studio.editor.view.FxColorIndicatorBar
import com.prinono.studio.editor.view.VideoThumbSpacingItemDecoration
import com.prinono.studio.main.ui.CameraApplication

import java.io.File

class ArtFxFragment : Fragment(), FxColorIndicatorBar.IFxIndicatorBarListener {

    /**
     * Read by the click listeners built in onActivityCreated.
     */
    fun getTouchListener() = touchListener
    fun getIndicatorBar() = indicatorBar
    fun getIndicatorAdapter() = indicatorAdapter

    private lateinit var rootView: View
    private var mContext: Context? = null
    private var touchListener: OnTouchListener? = null
    private var indicatorBar: FxColorIndicatorBar? = null
    private lateinit var indicatorAdapter: VideoEffectsRvAdapter
    private var spacingDecoration: VideoThumbSpacingItemDecoration? = null
    private lateinit var frameThread: ExtractCertainNumFrameThread

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Handler of the latest thumbnail load only; each loadThumbs replaces it, so results from an
     * earlier thread are ignored.
     */
    private var thumbHandler: Handler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(2131361938, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mContext = context
        touchListener = context as OnTouchListener
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadThumbs()
        }
    }

    /**
     * Initialize thumbnail segments indicator bar
     */
    fun setupIndicatorBar() {
        // Needs rootView from onCreateView, and it initializes indicatorAdapter, which loadThumbs
        // and onDestroy use later.
        indicatorBar = rootView.findViewById<FxColorIndicatorBar>(R.id.rv_indicator)
        indicatorBar?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        indicatorAdapter = VideoEffectsRvAdapter(mContext, 0)
        indicatorBar?.adapter = indicatorAdapter
        spacingDecoration = VideoThumbSpacingItemDecoration()
        spacingDecoration!!.setStartSpacing(DisplayUtil.dpToPx(10))
        spacingDecoration!!.setEndSpacing(DisplayUtil.dpToPx(10))
        indicatorBar?.addItemDecoration(spacingDecoration!!)
        val vidoDisplayMetrics = context!!.resources.displayMetrics
        // Stores the screen width in ClipFragment's shared field, which loadThumbs reads again.
        // The range is the width minus the two 10 dp spacings: for example, 1080 px at density 3
        // gives 1080 − 60 = 1020 px.
        ClipFragment.screenWidth = vidoDisplayMetrics.widthPixels
        val rangeWidth = ClipFragment.screenWidth - DisplayUtil.dpToPx(20)
        indicatorBar?.initHandleViews()
        indicatorBar?.rangeWidth = rangeWidth
    }

    /**
     * Bind listener to indicator bar
     */
    fun bindIndicatorListener() {
        indicatorBar?.setVideoTrimRangeBarListener(this)
    }

    private var tag = this.javaClass.name

    /**
     * handler for receiving sub thumbnails
     */
    private val uiHandler = object : Handler() {
        // Only what == 0 carries a VideoEditInfo, and it is appended to the adapter; other message
        // codes are ignored.
        override fun handleMessage(msg: Message) {
            when(msg.what){
                0->{
                    var info = msg.obj as VideoEditInfo
                    if(indicatorAdapter!=null){
                        indicatorAdapter.addInfo(info)
                    }

                }
            }

        }
    }

    /**
     * Render thumbnails
     */
    private fun loadThumbs() {
        Log.d(tag, "initThumbs:")
        // Drops messages still queued from the previous load before a new handler takes over.
        thumbHandler?.removeCallbacksAndMessages(null)
        val loadHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // Identity check: a thread from an earlier load that posts after being replaced
                // reaches a handler that is no longer thumbHandler, so its frames are discarded.
                if (this === thumbHandler) uiHandler.handleMessage(msg)
            }
        }
        thumbHandler = loadHandler
        // Each load starts from an empty strip, and the trim range spans the whole video, 0 to
        // VideoBean.lastTimestamp.
        indicatorAdapter.clearInfos()
        indicatorBar?.setDuration(VideoBean.lastTimestamp)
        indicatorBar?.setTrimStartTime(0)
        indicatorBar?.setTrimEndTime(VideoBean.lastTimestamp)

        val localVideoTrimPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "DCIM" + File.separator + "CoolVideoEditor" + File.separator + "tempPics"

        // Fixed 16 frames across the range width: with 1020 px, each frame is 1020 / 16 = 63.75
        // px, which is passed to the thread as 63.
        val itemCount = 16
        val screenWidth = ClipFragment.screenWidth - DisplayUtil.dpToPx(20)
        val itemWidth = screenWidth/itemCount.toFloat()

        frameThread = ExtractCertainNumFrameThread(
                mContext,
                50,
                50,
                loadHandler,
                VideoEditActivity.getVideoUrl(),
                "",
                0,
                itemCount,
                itemWidth.toInt()
        )
        // If start throws, a toast is shown and the strip stays empty.
        try {
            frameThread.start()
        } catch (e: Exception) {
            ToastCompat.show(mContext, "Url is invalid", 0)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The bar must exist before the listener is bound, and both are in place before any button
        // or load uses them.
        setupIndicatorBar()
        bindIndicatorListener()

        //add buttons
        getBeautyOptions().forEachIndexed { index, beautyOption ->
            val view = LayoutInflater.from(mContext).inflate(2131361974, null)

            val beautyThumb = view.findViewById<ImageView>(R.id.iv_beauty_image)
            beautyThumb.setImageResource(beautyOption.iconResId)
            val beautyThumbBig = view.findViewById<ImageView>(R.id.iv_beauty_image_big)
            beautyThumbBig.setImageResource(beautyOption.iconResId)
            val beautyText = view.findViewById<TextView>(R.id.tv_beauty_text)
            beautyText.text = beautyOption.optionName

            // Options 1 and 2 get the prime badge unless the "is_one_time_pay" preference is true.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)
                    && index > 0 && index < 3) {
                view.findViewById<ImageView>(R.id.iv_prime).visibility = View.VISIBLE
            }

            // The option object is kept on the view, and its position in the list is recorded on
            // it.
            view.tag = beautyOption
            beautyOption.index = index

            (findCachedView(R.id.ll_container) as LinearLayout).addView(view)

            view.setOnTouchListener(object: View.OnTouchListener {
                // Every touch event goes to the host first; down shows the large icon, and up or
                // cancel restores the small one. Returning true consumes the gesture, so the later
                // move and up events reach this listener.
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    touchListener?.onItemTouch(v, index, event)
                    when(event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            beautyThumb.visibility = View.GONE
                            beautyThumbBig.visibility = View.VISIBLE
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            beautyThumb.visibility = View.VISIBLE
                            beautyThumbBig.visibility = View.GONE
                        }
                    }
                    return true
                }
            })
        }

        (findCachedView(R.id.iv_fx_cancel) as ImageView).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Cancel restores the color panels saved at the last confirm, and confirm saves
                // the current ones.
                getIndicatorBar()?.restoreColorPanels()
                getTouchListener()?.onFxCancel()
            }
        })

        (findCachedView(R.id.iv_confirm) as ImageView).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                getIndicatorBar()?.backupColorPanels()
                getTouchListener()?.onFxConfirm()
            }
        })

        // When the draft has changed, thumbnails load at once, and a "restore_art_filter_status"
        // broadcast follows one second later. If sending through the activity throws, it is sent
        // through the application instead.
        if (DraftConfig.isModified) {
            loadThumbs()
            // broadcast the art filter status again after a one-second delay
            activity?.window?.decorView?.postDelayed(object : Runnable{
                override fun run() {
                    try {
                        activity?.sendBroadcast(Intent("restore_art_filter_status"))
                    } catch (e: Exception) {
                        CameraApplication.getInstance().sendBroadcast(Intent("restore_art_filter_status"))
                    }
                }

            }, 1000L)
        }
    }

    interface OnTouchListener {
        fun onItemTouch(v: View, index: Int, event: MotionEvent)
        fun onIndicatorProgress(timestampInSeconds: Int)
        fun onFxCancel()
        fun onFxConfirm()
    }

    fun updateSplitProgress(splitProgress: Int){
        indicatorBar?.updateProgress(splitProgress)
        Log.d(tag, "updateSplitProgress: position = $splitProgress")
    }

    /**
     * Starts a colored span on the bar for the effect named by option at the given time;
     * updatePlayhead ends it.
     */
    fun updateOption(time: Long, option: String) {
        indicatorBar?.onFxBegin(time, option)
    }

    fun updatePlayhead(time: Long) {
        indicatorBar?.onFxEnd(time)
    }

    /**
     * Handle moves need no action here; only playhead changes are forwarded.
     */
    override fun onLeftHandleChanged(startTimeInSeconds: Int) {

    }

    override fun onRightHandleChanged(endTimeInSeconds: Int) {

    }

    override fun onPlayheadChanged(timestampInSeconds: Int) {
        // Passes the playhead position in seconds to the host.
        if (touchListener != null) {
            touchListener?.onIndicatorProgress(timestampInSeconds)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending thumbnail messages and recycles the adapter's bitmaps; this needs
        // setupIndicatorBar to have run.
        thumbHandler?.removeCallbacksAndMessages(null)
        thumbHandler = null
        indicatorAdapter.recycleBitmaps()
    }

    /**
     * Same lookup as in AnimationFragment: a miss searches the current view, and null results are
     * not cached.
     */
    fun findCachedView(id: Int) : View? {
        if (viewCache == null) viewCache = hashMapOf()
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = view?.findViewById(id) ?: return null
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
