/*
 * Hosts a tabbed sticker picker. Nine pages, five StickerPagerFragment instances (0–4) and four
 * NetStickerPagerFragment instances (5–8), sit in a ViewPager driven by a SlidingTabLayout. A
 * sticker tap passes a PackageCheckUtils check and is handed to
 * VideoEditActivity.onStickerSelected. The confirm and cancel buttons, and trim and selection
 * events from StickerClipContainer, are relayed to the host's
 * OnStickerClipSelectionChangeListener. onActivityCreated fills the page list before building the
 * pager, and the fragment switches between pick and trim modes when hidden or shown.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.base.common.utils.PackageCheckUtils
import com.blankj.utilcode.util.AppUtils
import com.prinono.studio.editor.R
import com.prinono.studio.editor.StickerClipContainer
import com.prinono.studio.editor.VideoEditActivity
import com.prinono.studio.editor.adapter.StickerPagerAdapter
import com.prinono.studio.editor.bean.StickerInfo
import com.prinono.studio.editor.view.SlidingTabLayout
import java.io.File

class StickerFragment : Fragment(), StickerClipContainer.Callback {
    private var context: Context? = null
    private var listener: OnStickerClipSelectionChangeListener? = null
    /**
     * Read and cleared in onHiddenChanged. When set, the next time the fragment is shown it enters
     * trim mode once.
     */
    private var pendingTrim = false
    private var pagerAdapter: StickerPagerAdapter? = null


    private val fragments = ArrayList<Fragment>()

    //选择
    private val pickStickerMode = "PICK_STICKER"

    //编辑
    private val trimStickerMode = "TRIM_STICKER"


    /**
     * Holds either pickStickerMode or trimStickerMode, and is changed only through setMode.
     */
    private var currentMode = pickStickerMode//是否为编辑模式


    /**
     * Nine entries, one per page, indexed by page position. setupViewPager reads only indices 0–2
     * and 7–8, because pages 3–6 get text tabs.
     */
    private var stickerIcons = arrayOf(
        2131166437,
        2131166441,
        2131166438,
        2131165422,
        2131165425,
        2131165423,
        2131165424,
        2131166439,
        2131166440)

    /**
     * Four titles for tabs 3–6, read as stickerNames[i - 3], so tab 3 uses the first entry and tab
     * 6 the last.
     */
    private var stickerNames = arrayOf(
        //动态贴纸
        "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_13",
        "dynamicsticker" + File.separator + "dyn4" + File.separator + "right01_24",
        "dynamicsticker" + File.separator + "dyn_title2",
        "dynamicsticker" + File.separator + "dyn_title1")
    private val logTag = javaClass.name


    private var bitmaps: MutableList<Bitmap>? = ArrayList()


    companion object


    /**
     * A Handler built with no arguments is bound to the Looper of the thread that creates the
     * fragment. add(index, …) throws IndexOutOfBoundsException if arg1 exceeds the list's current
     * size.
     */
    private val myHandler:Handler = object:Handler(){
        override fun handleMessage(msg: Message) {
            if(bitmaps!=null){
                var index = msg.arg1
                var bitmap = msg.obj as Bitmap//返回的对象
                bitmaps!!.add(index,bitmap)
            }

        }

    }

    private var isFirstShow = true


    interface  OnStickerClipSelectionChangeListener {
       fun onTrimRangeChanged(start:Long,end:Long, isDisplay:Boolean)
        fun onSelectionChanged(time:Long,selectAll:Boolean)
        fun onStickerDismissed()
        fun onApplyChanges(isButtonClicked:Boolean)
    }


    lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(2131361954, container, false)
        return mView
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.context = context
        // The host context must implement OnStickerClipSelectionChangeListener, or this cast
        // throws during attach.
        listener = context as OnStickerClipSelectionChangeListener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ExceptionInInitializerError is an Error and not an Exception, so it needs its own catch.
        // If population fails, the pager is still built from whatever pages were added.
        try {
            populateFragments()

        }catch (e:Exception){
            //do nothing
        }catch (e:ExceptionInInitializerError){
            //do nothing
        }
        // Order matters: setupViewPager hands the already-filled fragments list to the adapter and
        // builds one tab per page.
        bindActionButtons()
        setupViewPager()


    }

    /**
     * Hiding always returns to pick mode, and showing enters trim mode only when pendingTrim was
     * set.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(logTag, "hidden = " + hidden)
        if (!hidden) {
            if (pendingTrim) {
                setMode(trimStickerMode)
                pendingTrim = false
            }
        } else {
            setMode(pickStickerMode)
        }
    }
    
    /**
     * With an empty list the loop range 0..-1 is empty and no tabs are added. Any failure in tab
     * setup is swallowed.
     */
    fun setupViewPager() {
        try {
            pagerAdapter = StickerPagerAdapter(childFragmentManager, fragments)
            view!!.findViewById<ViewPager>(R.id.vp).adapter = pagerAdapter
            view!!.findViewById<SlidingTabLayout>(R.id.sliding_tab_layout).setViewPager(view!!.findViewById(R.id.vp))
            view!!.findViewById<SlidingTabLayout>(R.id.sliding_tab_layout).currentTab = 0

            for (i in 0..fragments.size - 1) {

                // Positions 3 through 6 get text tabs. For example, i = 5 uses stickerNames[2],
                // while i = 7 uses stickerIcons[7].
                if (i in 3..6) {
                    view!!.findViewById<SlidingTabLayout>(R.id.sliding_tab_layout).addTitleTab(i,stickerNames[i-3])
                } else {
                    view!!.findViewById<SlidingTabLayout>(R.id.sliding_tab_layout).addIconTab(i,stickerIcons[i])
                    Log.d(logTag,"sliding_tab_layout i = "+i)
                }
            }
        }catch (e:Exception){
            //do nothing
        }

    }

    /**
     * The list is cleared first, so repeated calls rebuild the nine pages instead of appending
     * duplicates.
     */
    fun populateFragments() {
        fragments.clear()
        for (i in 0..4) {
            val fragment = StickerPagerFragment.newInstance(i)

            fragment.setItemClickListener(object : StickerPagerFragment.OnStickerListItemClickListener {
                override fun onStickerItemClick(s: StickerInfo, reset: Boolean) {
                    // The tap is forwarded only when PackageCheckUtils.verify returns true for
                    // this app's package name. Otherwise it is ignored without feedback.
                    if (PackageCheckUtils.verify(AppUtils.getAppPackageName())) {
                        forwardStickerSelection(s, reset)
                    }
                }
            })

            fragments.add(fragment)
        }
        // These are the network-backed pages 5–8, wired the same way as the local pages above.
        for (i in 5..8) {
            val fragment = NetStickerPagerFragment.newInstance(i)
            fragment.setItemClickListener(object : NetStickerPagerFragment.OnStickerListItemClickListener {
                override fun onItemClick(s: StickerInfo, reset: Boolean) {
                    if (PackageCheckUtils.verify(AppUtils.getAppPackageName())) {
                        forwardStickerSelection(s, reset)
                    }
                }
            })

            fragments.add(fragment)
        }

    }

    fun bindActionButtons() {
        //应用
        view!!.findViewById<ImageView>(R.id.iv_sticker_confirm).setOnClickListener {
            // The confirm button passes false as isButtonClicked. listener!! throws if the
            // fragment has been detached.
            listener!!.onApplyChanges(false)
        }

        //叉号取消
        view!!.findViewById<ImageView>(R.id.iv_sticker_cancel).setOnClickListener {
            onCancelSticker()
        }
    }


    fun onCancelSticker() {
        // Switches back to pick mode before telling the host that the sticker was dismissed.
        setMode(pickStickerMode)//切换模式，切到贴纸
        listener!!.onStickerDismissed()
    }



    //activity显示事件传递

    fun setMode(targetMode: String) {
        // Only trim mode changes the confirm icon. Returning to pick mode leaves that icon as it
        // was, and any other string changes nothing.
        if (targetMode == pickStickerMode) {
            currentMode = pickStickerMode
        } else if (targetMode == trimStickerMode) {
            currentMode = trimStickerMode
            view!!.findViewById<ImageView>(R.id.iv_sticker_confirm).setImageResource(2131165408)
        }
        currentMode = currentMode
    }

    override fun onStart() {
        super.onStart()

    }

    //设置显示时间
    override fun onTrimRangeChanged(position: Int, start: Long, end: Long, isDisplay:Boolean) {
        // The clip position is dropped, so the host receives only the time range and the display
        // flag.
        listener?.onTrimRangeChanged(start,end, isDisplay)
    }

    override fun onSelectionChanged(time: Long, selectAll:Boolean) {
        listener?.onSelectionChanged(time,selectAll)
    }




    /**
     * Does nothing unless the context set in onAttach is a VideoEditActivity.
     */
    fun forwardStickerSelection(stickerInfo: StickerInfo, selectAll:Boolean) {
        if (context is VideoEditActivity) {
            (context as VideoEditActivity).onStickerSelected(stickerInfo,selectAll)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
