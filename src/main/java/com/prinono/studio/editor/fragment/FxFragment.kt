/*
 * Shows a horizontal strip of thumbnails from the video being edited, with an effect indicator bar
 * over it, plus a row of effect option buttons that the host activity reacts to. onAttach keeps
 * the context and casts it to OnTouchListener. onActivityCreated then calls setupViews, which must
 * run before loadThumbs, and builds one button per option. loadThumbs starts a background frame
 * extractor whose messages pass through a per-load Handler into uiHandler and then into the
 * adapter. Touches, cancel, confirm and playhead moves are forwarded to the host, and effect
 * segments are marked on the bar through addMarker and setTime.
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
import android.widget.Toast

import com.base.common.toast.ToastCompat
import com.bean.VideoBean
import com.prinono.studio.editor.R
import com.prinono.studio.editor.VideoEditActivity
import com.prinono.studio.editor.adapter.VideoEffectsRvAdapter
import com.prinono.studio.editor.bean.VideoEditInfo
import com.prinono.studio.editor.ext.configOptions
import com.prinono.studio.editor.util.DisplayUtil
import com.prinono.studio.editor.util.DraftConfig
import com.prinono.studio.editor.util.ExtractCertainNumFrameThread
import com.prinono.studio.editor.view.FxColorIndicatorBar
import com.prinono.studio.editor.view.VideoThumbSpacingItemDecoration
import com.prinono.studio.main.ui.CameraApplication

import java.io.File

class FxFragment : Fragment(), FxColorIndicatorBar.IFxIndicatorBarListener {
    private val tag = this.javaClass.name

    private lateinit var fragmentView: View
    /**
     * Set in onAttach and used as the context for the adapter, layout manager, extraction thread
     * and inflation.
     */
    private var hostContext: Context? = null

    var touchListener: OnTouchListener? = null
        private set
    lateinit var indicatorRvAdapter: VideoEffectsRvAdapter
        private set
    lateinit var extractThread: ExtractCertainNumFrameThread
        private set
    var indicatorBar: FxColorIndicatorBar? = null
        private set
    private var spacingDecoration: VideoThumbSpacingItemDecoration? = null
    private var thumbHandler: Handler? = null
    /**
     * Handles only what == 0, whose obj must be a VideoEditInfo appended to the adapter; any other
     * code is ignored.
     */
    private val uiHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val info = msg.obj as VideoEditInfo
                    indicatorRvAdapter.addInfo(info)
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_edit_fx, container, false)
        return fragmentView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        hostContext = context
        // The host must implement OnTouchListener; otherwise, or with a null context, this cast
        // throws.
        touchListener = context as OnTouchListener
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Thumbnails are rebuilt only when the fragment becomes visible again; hiding it leaves
        // the strip as it is.
        if (!hidden) {
            loadThumbs()
        }
    }

    /**
     * Needs fragmentView, so it can only run after onCreateView; it initialises
     * indicatorRvAdapter, which loadThumbs and onDestroy use.
     */
    fun setupViews() {
        indicatorBar = fragmentView.findViewById<FxColorIndicatorBar>(R.id.rv_indicator)
        indicatorBar?.setLayoutManager(LinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false))
        indicatorRvAdapter = VideoEffectsRvAdapter(hostContext, 0)
        indicatorBar?.setAdapter(indicatorRvAdapter)
        spacingDecoration = VideoThumbSpacingItemDecoration()
        spacingDecoration!!.setStartSpacing(DisplayUtil.dp2px(10))
        spacingDecoration!!.setEndSpacing(DisplayUtil.dp2px(10))
        indicatorBar?.addItemDecoration(spacingDecoration!!)
        val displayMetrics = context!!.resources.displayMetrics
        // Stores the width in the shared static ClipFragment.screenWidth, which loadThumbs reads
        // back.
        ClipFragment.screenWidth = displayMetrics.widthPixels
        // Subtracts the 10 dp start and end spacing; for example, 1080 px at density 3 gives 1080
        // - 60 = 1020 px.
        val trimRangeWidth = ClipFragment.screenWidth - DisplayUtil.dp2px(20)
        indicatorBar?.initHandleViews()
        indicatorBar?.setRangeWidth(trimRangeWidth)
    }

    fun bindTrimRangeListener() {
        indicatorBar?.setVideoTrimRangeBarListener(this)
    }

    private fun loadThumbs() {
        Log.d(tag, "initThumbs:")
        // The old thumbnails are dropped, and the trim range is reset to cover the whole video,
        // from 0 to VideoBean.lastTimestamp.
        indicatorRvAdapter.clearInfos()
        indicatorBar?.setDuration(VideoBean.lastTimestamp)
        indicatorBar?.setTrimStartTime(0)
        indicatorBar?.setTrimEndTime(VideoBean.lastTimestamp)
        val path = Environment.getExternalStorageDirectory().absolutePath + File.separator + "DCIM" + File.separator +
                "CoolVideoEditor" + File.separator + "tempPics"
        // The usable width divided by 16; for example, 1020 / 16 = 63.75, which is passed on as
        // 63.
        val unitSec = (ClipFragment.screenWidth - DisplayUtil.dp2px(20)) / 16f
        // Each load gets its own Handler, which forwards a message only while it is still the
        // current thumbHandler, so messages from an earlier load, or from any load after
        // onDestroy, are dropped.
        val runHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (this === thumbHandler) uiHandler.handleMessage(msg)
            }
        }
        // Discards messages still queued from the previous load before the handler is replaced.
        thumbHandler?.removeCallbacksAndMessages(null)
        thumbHandler = runHandler
        extractThread = ExtractCertainNumFrameThread(hostContext, 50, 50, runHandler, VideoEditActivity.getVideoPath(),
                "", 0, 16, unitSec.toInt())
        // If starting the thread throws, the user sees a toast and no thumbnails arrive.
        try {
            extractThread.start()
        } catch (e: Exception) {
            ToastCompat.show(hostContext, "Url is invalid", Toast.LENGTH_SHORT)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        bindTrimRangeListener()
        configOptions().forEachIndexed { index, filterOption ->
            val itemView = LayoutInflater.from(hostContext).inflate(R.layout.item_view_beauty, null)
            val imageView = itemView.findViewById<ImageView>(R.id.iv_beauty_image)
            imageView.setImageResource(filterOption.iconResId)
            val bigImageView = itemView.findViewById<ImageView>(R.id.iv_beauty_image_big)
            bigImageView.setImageResource(filterOption.iconResId)
            val textView = itemView.findViewById<TextView>(R.id.tv_beauty_text)
            textView.text = filterOption.optionName
            // Until the one-time purchase flag is set, options at indices 1 through 6 show the
            // prime badge; index 0 and indices 7 and above never do.
            val isOneTimePay = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)
            if (!isOneTimePay && index in 1..6) {
                itemView.findViewById<ImageView>(R.id.iv_prime).visibility = View.VISIBLE
            }
            // The option is kept on the view as its tag, and its position is written back into the
            // option.
            itemView.tag = filterOption
            filterOption.index = index
            view!!.findViewById<LinearLayout>(R.id.ll_container).addView(itemView)
            // Every event is first forwarded to the host with the option index. ACTION_DOWN then
            // swaps in the big icon, and ACTION_UP or ACTION_CANCEL swaps it back. Returning true
            // consumes the gesture, so the later move and up events keep arriving here.
            itemView.setOnTouchListener { v, motionEvent ->
                touchListener?.itemTouchListener(v, index, motionEvent)
                when (motionEvent.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        itemView.findViewById<ImageView>(R.id.iv_beauty_image).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.iv_beauty_image_big).visibility = View.GONE
                    }
                    MotionEvent.ACTION_DOWN -> {
                        itemView.findViewById<ImageView>(R.id.iv_beauty_image).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.iv_beauty_image_big).visibility = View.VISIBLE
                    }
                }
                true
            }
        }
        // Cancel restores the saved color panels before the host is told, while confirm saves the
        // current panels as the new backup.
        view!!.findViewById<ImageView>(R.id.iv_fx_cancel).setOnClickListener {
            indicatorBar?.restoreColorPanels()
            touchListener?.cancelListener()
        }
        view!!.findViewById<ImageView>(R.id.iv_confirm).setOnClickListener {
            indicatorBar?.backupColorPanels()
            touchListener?.confirmListener()
        }
        // For a modified draft, the thumbnails load at once, and after 1000 ms a restore broadcast
        // is sent. If sending through the activity throws, it is sent through the application
        // instead.
        if (DraftConfig.isModified) {
            loadThumbs()
            activity?.window?.decorView?.postDelayed({
                try {
                    activity?.sendBroadcast(Intent("restore_fx_filter_status"))
                } catch (e: Exception) {
                    CameraApplication.getInstance().sendBroadcast(Intent("restore_fx_filter_status"))
                }
            }, 1000)
        }
    }

    fun setIndicatorPosition(position: Int) {
        indicatorBar?.updateProgress(position)
    }

    /**
     * Opens an effect segment on the bar at start; setTime closes the open segment at timeUs, so
     * the two are called as a pair.
     */
    fun addMarker(start: Long, optionName: String) {
        indicatorBar?.onFxBegin(start, optionName)
    }

    fun setTime(timeUs: Long) {
        indicatorBar?.onFxEnd(timeUs)
    }

    /**
     * Moving the handles is ignored; only playhead moves reach the host.
     */
    override fun onLeftHandleChanged(position: Int) {
    }

    override fun onRightHandleChanged(position: Int) {
    }

    override fun onPlayheadChanged(position: Int) {
        touchListener?.optionChangeListener(position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing and nulling thumbHandler makes the identity check in each per-load handler
        // fail, so late frames from a running extractor are no longer added before the bitmaps are
        // recycled.
        thumbHandler?.removeCallbacksAndMessages(null)
        thumbHandler = null
        indicatorRvAdapter.recycleBitmaps()
    }

    /**
     * Must be implemented by the host activity; the fragment sends option touches, cancel, confirm
     * and playhead positions through it.
     */
    interface OnTouchListener {
        fun itemTouchListener(view: View, position: Int, it: MotionEvent)
        fun cancelListener()
        fun confirmListener()
        fun optionChangeListener(position: Int)
    }
}
