/*
 * Shows a tabbed pager of animation pickers and hands the chosen clip to the host activity.
 * setupPagerFragments builds two local pages (indices 0 and 1) and one network page (index 2);
 * setupViewPager then builds the adapter and tab icons from that list, so it must run after it. A
 * pick from any page calls notifyAnimationSelected, which adds the clip only when the attached
 * context is VideoEditActivity, and then calls the host's onApply(false). The host context must
 * implement OnAnimationClipSelectionChangeListener. Views are looked up through a
 * per-view-hierarchy cache.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.prinono.studio.editor.R
import com.prinono.studio.editor.VideoEditActivity
import com.prinono.studio.editor.adapter.AnimationPagerAdapter
import com.prinono.studio.editor.view.SlidingTabLayout

import java.io.File

class AnimationFragment : Fragment() {

    private lateinit var rootView: View
    private var context: Context? = null
    /**
     * Set in onAttach by casting the context, so a host that does not implement the interface
     * fails there rather than at the first click.
     */
    private var listener: OnAnimationClipSelectionChangeListener? = null

    /**
     * Created lazily by findCachedView and emptied in onDestroyView, so a recreated layout never
     * gets views from the old one.
     */
    private var viewCache: HashMap<Int, View>? = null

    private val fragments = arrayListOf<Fragment>()
    private lateinit var pagerAdapter: AnimationPagerAdapter

    companion object {
        private val PICK_STICKER = "PICK_STICKER"
        private val TRIM_STICKER = "TRIM_STICKER"
    }

    private var currentMode = PICK_STICKER

    // tab icon drawables
    private val tabIcons = arrayOf(2131165583, 2131165590, 2131165578,
            2131165422, 2131165425, 2131165423, 2131165424, 2131166439, 2131166440)

    private val stickerPaths = arrayOf(
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_13",
            "dynamicsticker" + File.separator + "dyn4" + File.separator + "right01_24",
            "dynamicsticker" + File.separator + "dyn_title2",
            "dynamicsticker" + File.separator + "dyn_title1"
    )

    /**
     * Read when the fragment is shown again: if true, the fragment switches once to TRIM_STICKER
     * and the flag is reset.
     */
    private var trimPending = false

    private val tag = this.javaClass.name

    private var thumbs: MutableList<Bitmap>? = ArrayList()
    /**
     * Puts each bitmap at the list position given in arg1; List.add(index, …) throws if arg1 is
     * greater than the current size, so messages must arrive in an order that keeps indices in
     * range.
     */
    private val thumbHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (thumbs != null) {
                thumbs!!.add(msg.arg1, msg.obj as Bitmap)
            }

        }
    }

    private var isActive = true

    interface OnAnimationClipSelectionChangeListener {
        fun onCancelled()
        fun onApply(isCustom: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(2131361937, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        this.context = context
        listener = context as OnAnimationClipSelectionChangeListener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Order matters: the fragments list must be filled before setupViewPager hands it to the
        // adapter and reads its size for the tab icons.
        setupPagerFragments()
        setupConfirmButtons()
        setupViewPager()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Showing the fragment applies a pending trim request, and hiding it always goes back to
        // PICK_STICKER.
        if (!hidden) {
            if (trimPending) {
                switchMode(TRIM_STICKER)
                trimPending = false
            }
        } else {
            switchMode(PICK_STICKER)
        }
    }

    fun setupViewPager() {
        pagerAdapter = AnimationPagerAdapter(childFragmentManager, fragments)
        (findCachedView(R.id.vp_animation) as ViewPager).adapter = pagerAdapter
        (findCachedView(R.id.sliding_tab_animation_layout) as SlidingTabLayout).setViewPager((findCachedView(R.id.vp_animation) as ViewPager))

        (findCachedView(R.id.sliding_tab_animation_layout) as SlidingTabLayout).selectTab(0)
        // Sets one icon per page from tabIcons, so tabIcons needs at least as many entries as
        // fragments; with the three pages built here, entries 0 to 2 are used.
        for (i in 0..(fragments.size - 1)) {
            (findCachedView(R.id.sliding_tab_animation_layout) as SlidingTabLayout).setTabIcon(i, tabIcons[i])
        }
    }

    fun setupPagerFragments() {
        // Cleared first so a repeated onActivityCreated does not add a second set of pages.
        fragments.clear()
        for (i in 0..1) {
            val fragment = AnimationPagerFragment.newInstance(i)
            fragment.setItemClickListener(object : AnimationPagerFragment.OnAnimationListItemClickListener {
                override fun onItemClick(animAssetPath: String, thumbBitmap: Bitmap) {
                    // Local assets are passed with downloaded = false, and the panel is applied
                    // straight after the selection.
                    notifyAnimationSelected(animAssetPath, false, thumbBitmap)
                    listener!!.onApply(false)
                }
            })
            fragments.add(fragment)
        }

        val fragment = NetAnimationPagerFragment.newInstance(2)
        fragment.setItemClickListener(object : NetAnimationPagerFragment.OnNetAnimationListItemClickListener {
            override fun onItemClick(filePath: String, downloaded: Boolean, thumbBitmap: Bitmap) {
                notifyAnimationSelected(filePath, downloaded, thumbBitmap)
                listener!!.onApply(false)
            }
        })
        fragments.add(fragment)
    }

    fun setupConfirmButtons() {
        (findCachedView(R.id.iv_animation_confirm) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Confirm applies without a new selection; cancel goes through onCancel, which
                // also resets the mode.
                listener!!.onApply(false)
            }
        })

        (findCachedView(R.id.iv_animation_cancel) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onCancel()
            }
        })
    }

    fun onCancel() {
        switchMode(PICK_STICKER)
        listener!!.onCancelled()
    }

    fun switchMode(targetMode: String) {
        // PICK_STICKER only records the mode, TRIM_STICKER also changes the confirm icon, and any
        // other string leaves the mode as it was.
        if (targetMode == PICK_STICKER) {
            currentMode = PICK_STICKER
        } else if (targetMode == TRIM_STICKER) {
            currentMode = TRIM_STICKER
            (findCachedView(R.id.iv_animation_confirm) as ImageView).setImageResource(2131165408)
        }
        currentMode = currentMode
    }

    override fun onStart() {
        super.onStart()
    }

    fun notifyAnimationSelected(path: String, downloaded: Boolean, thumbBitmap: Bitmap) {
        // get the parent activity context
        val context = this.context
        // When the host is not VideoEditActivity, the selection is dropped here, but the callers
        // still call onApply.
        if (context is VideoEditActivity) {
            context.addAnimation(path, downloaded, thumbBitmap)
        }
    }

    /**
     * On a miss it searches the fragment's current view; it returns null when there is no view yet
     * or the id is absent, and such misses are not cached.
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
