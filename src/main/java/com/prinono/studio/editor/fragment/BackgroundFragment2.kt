/*
 * Shows a grid of background options through BackgroundComplexRvAdapter and relays each pick to
 * the host activity through its own OnBackgroundEditListener. The fragment registers itself as all
 * three of the adapter's click listeners, forwards each value to the host and, for bitmap and blur
 * picks, redraws the grid. Once the activity is created it builds the grid and wires the confirm
 * icon. When DraftConfig reports a modified draft, it also schedules a delayed replay of the saved
 * color or asset bitmap. The adapter's bitmaps are released in onDestroy.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prinono.studio.editor.R
import com.prinono.studio.editor.adapter.BackgroundComplexRvAdapter
import com.prinono.studio.editor.util.DraftConfig
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import java.io.InputStream

class BackgroundFragment2 : Fragment(), BackgroundComplexRvAdapter.OnBgColorAddClickListener,
    BackgroundComplexRvAdapter.OnBitmapItemClickListener ,
    BackgroundComplexRvAdapter.OnBlurItemClickListener{

    companion object {
        private var pickStickerAction = "PICK_STICKER"
        private var trimStickerAction = "TRIM_STICKER"
    }

    private lateinit var mView: View
    private val rv_background get() = mView.findViewById<RecyclerView>(R.id.rv_background)
    private val iv_bubbletext_confirm get() = mView.findViewById<ImageView>(R.id.iv_bubbletext_confirm)
    private var context: Context? = null
    private lateinit var mListener: OnBackgroundEditListener
    private lateinit var mBackGroundAdapter: BackgroundComplexRvAdapter
    private lateinit var mGridLayoutMananger: GridLayoutManager
    private val spanCount = 5
    private var currentAction = pickStickerAction
    private var previousAction = pickStickerAction
    private val receiverAddStickerAction = "RECEIVER_ADD_STICKER"
    private val className = javaClass.name

    private var bitmaps: MutableList<Bitmap>? = ArrayList()

    /**
     * Inserts msg.obj as a Bitmap at position msg.arg1, so arg1 must lie between 0 and the current
     * list size or ArrayList.add throws IndexOutOfBoundsException.
     */
    private val bitmapHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (bitmaps != null) {
                bitmaps!!.add(msg.arg1,msg.obj as Bitmap)
            }
        }
    }

    private var firstLoad = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_background2, container, false)
        return mView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.context = context
        // The host must implement this fragment's OnBackgroundEditListener, otherwise this cast
        // throws ClassCastException.
        mListener = context as OnBackgroundEditListener
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // mBackGroundAdapter is a lateinit assigned in initRecyclerView, so this redraw is
            // valid only after onActivityCreated has run.
            mBackGroundAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        initData()
        initConfirmButton()
        if(DraftConfig.isModified){
            // Re-applies the background stored in the draft once the window is ready
            activity?.run {
                window
            }?.run {
                decorView
            }?.postDelayed(object :Runnable{
                override fun run() {
                    // selectedIndex 1 replays a color, passing DraftConfig.lastEditTime as an Int;
                    // on success the index is reset to 0 so the replay does not repeat, while an
                    // exception leaves it at 1.
                    if(DraftConfig.selectedIndex==1){
                        try {
                            mListener.onColorSelected(DraftConfig.lastEditTime.toInt())
                            DraftConfig.selectedIndex=0
                        }catch (e:Exception){
                            // not init

                        }
                    }else if (DraftConfig.selectedIndex==2){
                        try {
                            // selectedIndex 2 opens backGroundBitmapUrl as an asset path and
                            // decodes it; if the asset is missing or decoding fails, bitmap stays
                            // null and the listener is skipped, but the index is still reset to 0.
                            // A null URL skips the whole block and leaves the index at 2.
                            DraftConfig.backGroundBitmapUrl?.run {
                                var bitmap: Bitmap? = null
                                var inputStream:InputStream?=null
                                var assetManager: AssetManager? = activity?.resources?.assets
                                try {
                                    assetManager?.let {
                                        inputStream = it.open(DraftConfig.backGroundBitmapUrl)
                                    }
                                    bitmap = BitmapFactory.decodeStream(inputStream)
                                    inputStream?.close()
                                } catch (e: Exception) {
                                }
                                bitmap?.let {
                                    mListener.onBitmapSelected(it,DraftConfig.backGroundBitmapUrl)
                                }
                                DraftConfig.selectedIndex=0
                            }
                        }catch (e:Exception){
                        }
                    }
                }
            },1000)
        }
    }

    fun initRecyclerView(){
        val context = this.context!!.applicationContext

        mGridLayoutMananger = GridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Items of view type 1 fill a whole row of 5 spans, and every other item takes one
                // span, so five such items share a row.
                override fun getSpanSize(i: Int) = run {
                    val adapter = rv_background.adapter!!
                    if (adapter.getItemViewType(i) == 1) mGridLayoutMananger.spanCount
                    else 1
                }
            }
        }
        rv_background.layoutManager = mGridLayoutMananger

        mBackGroundAdapter = BackgroundComplexRvAdapter(this.context!!.applicationContext)

        // Because the fragment implements all three adapter callbacks, every pick comes back
        // through onBgColorAdd, onBitmapItemClick or onBlurItemClick.
        mBackGroundAdapter.setOnBgColorAddClickListener(this)
        mBackGroundAdapter.setOnBlurItemClickListener(this)
        mBackGroundAdapter.setOnBitmapItemClickListener(this)
        rv_background.adapter = mBackGroundAdapter

    }
    fun initConfirmButton(){
        iv_bubbletext_confirm.setOnClickListener {
            // mListener is assigned only in onAttach, so the check keeps a click before attach
            // from throwing.
            if (::mListener.isInitialized) {
                mListener.onConfirm()
            }
        }
    }
    override fun onStart() {
        super.onStart()
    }

    override fun onBgColorAdd(color: Int) {
        mListener.onColorSelected(color)
    }

    override fun onBitmapItemClick(bitmap: Bitmap, url: String) {
        mListener.onBitmapSelected(bitmap,url)
        // After a bitmap or blur pick the whole grid is redrawn to show the new selection, whereas
        // onBgColorAdd forwards the color without a redraw.
        mBackGroundAdapter.notifyDataSetChanged()
    }

    override fun onBlurItemClick(blurLevel: Int) {
        mListener.onBlurLevelChanged(blurLevel)
        mBackGroundAdapter.notifyDataSetChanged()
    }

    interface OnBackgroundEditListener {
        fun onColorSelected(color: Int)
        fun onBlurLevelChanged(blurLevel:Int)
        fun onBitmapSelected(bitmap: Bitmap,url:String)
        fun onConfirm()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The adapter's bitmaps are released when the fragment itself is destroyed, not when only
        // its view is.
        mBackGroundAdapter.releaseBitmaps()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initData(){}

}
