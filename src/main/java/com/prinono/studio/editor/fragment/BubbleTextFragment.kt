/*
 * Shows a grid of bubble-text stickers and passes the user's picks to the hosting
 * VideoEditActivity, which adds them to the video. The fragment depends on lifecycle order:
 * onAttach stores the context and casts it to the selection listener, onCreateView inflates the
 * view, and onActivityCreated then builds the grid and its adapter. Showing and hiding the
 * fragment switches between pick mode, where the grid is visible, and trim mode, where the grid is
 * gone and the confirm icon changes. The confirm button tells the host to leave edit mode, and
 * onDestroy frees the adapter's bitmaps.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.prinono.studio.editor.R
import com.prinono.studio.editor.VideoEditActivity
import com.prinono.studio.editor.adapter.ComplexRvAdapter
import com.prinono.studio.editor.adapter.RenderedStickerListAdapter
import com.prinono.studio.editor.bean.StickerInfo

class BubbleTextFragment : Fragment() {
    companion object {
        /**
         * setMode compares these mode strings by value, so any other string changes nothing.
         */
        private var PICK_STICKER_MODE = "PICK_STICKER"
        private var TRIM_STICKER_MODE = "TRIM_STICKER"
    }

    private lateinit var mView: View

    /**
     * Raised by one for each sticker tap and each add-label tap.
     */
    var mClickCount: Int = 0

    private lateinit var mStickerGroupTapListLayoutManager: LinearLayoutManager
    private lateinit var mRenderedStickerLayoutMananger: LinearLayoutManager

    private lateinit var mListener: OnBubbleTextClipSelectionChangeListener

    private var mContext: Context? = null

    private lateinit var mBubbleTextAdapter: ComplexRvAdapter
    private var mRenderedStickerAdapter: RenderedStickerListAdapter? = null
    private lateinit var mGridLayoutMananger: GridLayoutManager

    /**
     * Read once when the fragment becomes visible, then reset to false.
     */
    private var hasStickerTrimmed = false

    /**
     * Number of grid columns; items of the full-row view type span all of them.
     */
    private val spanCount = 5

    /*trim mode or browse mode*/
    private var mDefaultMode = PICK_STICKER_MODE
    private var mCurrentMode = PICK_STICKER_MODE
    private val ACTION_ADD_STICKER = "RECEIVER_ADD_STICKER"

    private val mLogTag = javaClass.getName()

    /*streams ref*/
    private var refList: MutableList<Bitmap>? = ArrayList()
    private var initPrimaryStreams = true
    /**
     * Each message inserts its bitmap at index msg.arg1, which must lie between 0 and the list's
     * current size or add throws.
     */
    private val myHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (refList!=null){
                refList!!.add(msg.arg1, msg.obj as Bitmap)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(2131361941, container, false)
        return mView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
        // The host must implement OnBubbleTextClipSelectionChangeListener, or this cast throws
        // ClassCastException.
        mListener = context as OnBubbleTextClipSelectionChangeListener
    }

    /**
     * initRecyclerView runs here because it needs both mView from onCreateView and mContext from
     * onAttach.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initRecyclerView()
        initData()
        initEvent()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(mLogTag, "hidden = $hidden")
        if (!hidden) {
            // Trim mode is entered only on the first show after the flag is set; clearing it makes
            // later shows fall back to pick mode.
            if (hasStickerTrimmed) {
                setMode(TRIM_STICKER_MODE)
                hasStickerTrimmed = false
            }
            mBubbleTextAdapter.notifyDataSetChanged()
        } else {
            // Hiding always resets to pick mode, so the grid is visible again on the next show
            // unless the trim flag is set.
            setMode(PICK_STICKER_MODE)
        }
        if (!hidden) {
            mBubbleTextAdapter.notifyDataSetChanged()
        }
    }

    fun initRecyclerView() {

        val ctx = mContext


        mStickerGroupTapListLayoutManager = LinearLayoutManager(ctx)
        mRenderedStickerLayoutMananger = LinearLayoutManager(ctx)


        mGridLayoutMananger = GridLayoutManager(ctx!!.applicationContext, spanCount)
        // With 5 columns, an item of view type 1 returns 5 and fills its row, while every other
        // item returns 1, so ordinary stickers sit five to a row.
        mGridLayoutMananger.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = mView.findViewById<RecyclerView>(R.id.rv_bubbletext)
                // items of view type 1 take the whole row
                return if (adapter.adapter!!.getItemViewType(position) == 1) {
                    mGridLayoutMananger.spanCount
                } else 1
            }
        }


        mStickerGroupTapListLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        mBubbleTextAdapter = ComplexRvAdapter(ctx!!.applicationContext)
        mBubbleTextAdapter.setOnBubbleTextItemClickListener(object : ComplexRvAdapter.OnBubbleTextItemClickListener {
            override fun onBubbleTextItemClick(stickerInfo: StickerInfo?) {
                // The tapped sticker is passed on to addBubble, which sends it to the host
                // activity.
                mClickCount++
                addBubble(stickerInfo!!)
            }
        })
        mBubbleTextAdapter.setOnLabelAddClickListener(object : ComplexRvAdapter.OnLabelAddClickListener {
            override fun onLabelAdd() {
                mClickCount++
                addBlankBubble()
            }
        })

        val rv = mView.findViewById<RecyclerView>(R.id.rv_bubbletext)
        rv.adapter = mBubbleTextAdapter

        val rv_bubbletext = mView.findViewById<RecyclerView>(R.id.rv_bubbletext)
        rv_bubbletext.layoutManager = mGridLayoutMananger

        // The rendered sticker adapter is only created when the context is a VideoEditActivity.
        if (mContext is VideoEditActivity) {
            val renderStickers = (mContext as VideoEditActivity).stickerBitmaps
            mRenderedStickerAdapter = RenderedStickerListAdapter(ctx!!.applicationContext, renderStickers)
        }
        mRenderedStickerLayoutMananger.orientation = LinearLayoutManager.HORIZONTAL

    }

    fun initEvent() {
        val ivConfirm = mView.findViewById<ImageView>(R.id.iv_bubbletext_confirm)

        ivConfirm.setOnClickListener {
            // mListener is lateinit and set only in onAttach, so the click is checked before use;
            // false tells the host editing has finished.
            if (this::mListener.isInitialized) {
                mListener?.onSelectionChanged(false)
            }
        }
    }

    /**
     * The fragment's view is null before onCreateView and after the view is destroyed, so each
     * lookup is null-checked, while mCurrentMode is updated either way.
     */
    fun setMode(targetMode: String) {
        if (targetMode == PICK_STICKER_MODE) {
            mCurrentMode = PICK_STICKER_MODE
                if (view?.findViewById<RecyclerView>(R.id.rv_bubbletext) != null) {
                    view!!.findViewById<RecyclerView>(R.id.rv_bubbletext).setVisibility(View.VISIBLE)
                }
            } else if (targetMode == TRIM_STICKER_MODE) {
            mCurrentMode = TRIM_STICKER_MODE
            if (view?.findViewById<RecyclerView>(R.id.rv_bubbletext) != null)
                view!!.findViewById<RecyclerView>(R.id.rv_bubbletext).setVisibility(View.GONE)
            if (view?.findViewById<ImageView>(R.id.iv_bubbletext_confirm) != null)
                // Only trim mode replaces the confirm icon; pick mode leaves whichever image is
                // already set.
                view!!.findViewById<ImageView>(R.id.iv_bubbletext_confirm).setImageResource(R.drawable.sticker_confirm)
            }
        mCurrentMode = mCurrentMode
    }


    override fun onStart() {
        super.onStart()
    }


    fun addBubble(stickerInfo: StickerInfo) {
        Log.d(mLogTag, "addBubble")
        // If the host is not a VideoEditActivity, the tap does nothing apart from the log line.
        if (mContext is VideoEditActivity) {
            (mContext as VideoEditActivity).addSticker(stickerInfo, 0)
        }
    }

    fun addBlankBubble() {
        Log.d(mLogTag, "addBubble")
        if (mContext is VideoEditActivity) {
            (mContext as VideoEditActivity).addBlankBubble()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the adapter's bitmaps when the fragment itself is destroyed, so the adapter must
        // not draw again afterwards.
        mBubbleTextAdapter.releaseBitmaps();
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host activity; the shown code only ever passes false, from the confirm
     * button.
     */
    interface OnBubbleTextClipSelectionChangeListener {
        fun onSelectionChanged(inEdit: Boolean)
    }

    fun initData() {

    }

}
