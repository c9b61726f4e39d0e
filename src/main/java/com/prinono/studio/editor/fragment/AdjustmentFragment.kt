/*
 * Hosts a video adjustment panel: a horizontal list picks one of ten colour and tone adjustments,
 * and one shared BubbleSeekBar sets that adjustment's strength on a matching GL filter in the
 * player view. selectedAdjustment routes every seekbar event, so each show method must reapply the
 * range and stored value for the chosen adjustment. The per-adjustment value fields remember the
 * last seekbar position, and the filter objects hold what is actually rendered. The host must call
 * setPlayerView before initFilters, and initFilters before seekbar moves, cancel or draft restore
 * can reach the filters. Confirm and cancel report back to the host through OnAdjustListener.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bean.VideoBean
import com.filter.more.filter.GlBrightnessFilter
import com.filter.more.filter.GlContrastFilter
import com.filter.more.filter.GlHazeFilter
import com.filter.more.filter.GlHightLightFilter
import com.filter.more.filter.GlHueFilter
import com.filter.more.filter.GlSaturationFilter
import com.filter.more.filter.GlShadowFilter
import com.filter.more.filter.GlSharpenFilter
import com.filter.more.filter.GlVignetteFilter
import com.filter.more.filter.GlWhiteBalanceFilter
import com.prinono.studio.editor.R
import com.prinono.studio.editor.adapter.AdjustmentAdapter
import com.prinono.studio.editor.util.DraftConfig
import com.prinono.studio.editor.view.GlPlayerView
import com.prinono.studio.editor.view.bubbleseekbar.BubbleSeekBar

/**
 * The hosting Activity must implement OnAdjustListener, because onAttach casts its context to that
 * interface. Its layout must contain the cancel and confirm images, the adjustment RecyclerView
 * and the single seekbar that initViews looks up.
 */
class AdjustmentFragment : Fragment(), View.OnClickListener, BubbleSeekBar.OnProgressChangedListener {
    /**
     * Set in onAttach and used only to build the RecyclerView's layout manager in initViews.
     */
    private var mContext: Context? = null

    private lateinit var rootView: View

    /**
     * One-based code of the adjustment the seekbar controls, compared against the type constants
     * below. The adapter reports zero-based indexes, so selectAdjustment adds one before storing.
     */
    private var selectedAdjustment: Int? = 1

    private var halfRangeDefault: Int? = 50

    private var fullRangeDefault: Int? = 100

    private var zeroDefault: Int? = 0

    private var midRangeDefault: Int? = 50

    /**
     * Type codes 1 to 10, checked in this order by selectAdjustment, onProgressChanged and
     * onProgressUpdated: brightness, contrast, white balance, saturation, shadows, highlight, hue,
     * vignette, sharpen, haze.
     */
    private var brightnessType: Int? = 1

    private var contrastType: Int? = 2

    private var whiteBalanceType: Int? = 3

    private var saturationType: Int? = 4

    private var shadowsType: Int? = 5

    private var highlightType: Int? = 6

    private var hueType: Int? = 7

    private var vignetteType: Int? = 8

    private var sharpenType: Int? = 9

    private var hazeType: Int? = 10

    /**
     * Last seekbar position for each adjustment, written by onProgressUpdated and draft restore.
     * The show methods read it back when that adjustment is selected again. All start at 0, and
     * cancelAdjustments sets them back to 0.
     */
    var brightnessValue = 0f

    var contrastValue = 0f

    var whiteBalanceValue = 0f

    var saturationValue = 0f

    var shadowsValue = 0f

    var highlightValue = 0f

    var hueValue = 0f

    var vignetteValue = 0f

    var sharpenValue = 0f

    var hazeValue = 0f

    /**
     * Injected by the host through setPlayerView. Every call on it is null-safe, so filter changes
     * do nothing visible until it is set.
     */
    private var playerView: GlPlayerView? = null

    val logTag = "AdjustmentFragment"

    /**
     * Set only at the end of the first initFilters call, whether or not a player view was present
     * then. Filters are therefore created and attached at most once per fragment instance.
     */
    private var filtersInitialized = false

    /**
     * Callback for the two header buttons. onAdjustConfirm keeps the current filter values, and
     * onAdjustCancel is sent after everything has been zeroed.
     */
    interface OnAdjustListener {
        fun onAdjustCancel()
        fun onAdjustConfirm()
    }

    private var listener: OnAdjustListener? = null

    /**
     * Used by the draft restore in onActivityCreated to refresh the player after each restored
     * filter value.
     */
    fun getPlayerView(): GlPlayerView? {
        return playerView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in rootView, although the view lookups below go through requireView instead.
        rootView = inflater.inflate(R.layout.fragment_adjustment, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mContext = context
        // An unchecked cast, so attaching to a context that does not implement OnAdjustListener
        // throws ClassCastException here.
        listener = context as OnAdjustListener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter has to exist before initViews runs, because initViews assigns it to the
        // RecyclerView. That is why it is built here and not in onCreateView.
        adapter = AdjustmentAdapter(context)
        adapter.setOnAdjustmentClickListener(object :
            AdjustmentAdapter.OnAdjustmentClickListener {
            // The adapter passes a zero-based item index, which selectAdjustment turns into a type
            // code.
            override fun onAdjustmentSelected(adjustment: Int) {
                Log.d(logTag, "onAdjustmentItemClick")
                selectAdjustment(adjustment)
            }
        })

        initViews()
        // Puts the selection back on brightness. resetState does nothing, so the stored values are
        // kept.
        resetAdjustment()
        // When a draft was modified, its saved adjustments are applied one second later through a
        // runnable posted on the window's decor view. By then the host may have called
        // initFilters.
        if (DraftConfig.isModified) {
            // Restore the adjustment values saved in the draft
            activity?.window?.decorView?.postDelayed(Runnable {
                // An empty draft list skips both the restore and the reselect at the end.
                if (DraftConfig.adjustFilters.size > 0) {
                    for (i in 0 until DraftConfig.adjustFilters.size) {
                        // Entries are matched by exact type string, and unknown types are ignored.
                        // If a type appears twice, the later entry wins, since each match
                        // overwrites the field and the filter value.
                        if (DraftConfig.adjustFilters[i].type.equals("BRIGHTNESS")) {
                            try {
                                // The field is assigned before the filter call. If the filter is
                                // still uninitialized, the exception is swallowed, but the field
                                // keeps the draft value and the seekbar shows it next time.
                                brightnessValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(brightnessValue)
                                brightnessFilter.setValue(DraftConfig.adjustFilters[i].value)
                                // Each entry triggers its own refresh, so a draft with n known
                                // entries refreshes the player n times.
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("CONTRAST")) {
                            try {
                                contrastValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(contrastValue)
                                contrastFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("WHITE_BALANCE")) {
                            try {
                                whiteBalanceValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(whiteBalanceValue)
                                whiteBalanceFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("SATURATION")) {
                            try {
                                saturationValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(saturationValue)
                                saturationFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("HIGHLIGHT")) {
                            try {
                                highlightValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(highlightValue)
                                highlightFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("SHADOWS")) {
                            try {
                                shadowsValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(shadowsValue)
                                shadowFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("HUE")) {
                            try {
                                hueValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(hueValue)
                                hueFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("SHARPEN")) {
                            try {
                                sharpenValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(sharpenValue)
                                sharpenFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("VIGNETTE")) {
                            try {
                                vignetteValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(vignetteValue)
                                vignetteFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        } else if (DraftConfig.adjustFilters[i].type.equals("HAZE")) {
                            try {
                                hazeValue = DraftConfig.adjustFilters[i].value
                                requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
                                    .setProgress(hazeValue)
                                hazeFilter.setValue(DraftConfig.adjustFilters[i].value)
                                getPlayerView()?.refreshFilters()
                            } catch (e: Exception) {
                            }
                        }
                    }
                    try {
                        // Converts the one-based selection back to the zero-based index
                        // selectAdjustment expects, so that adjustment's range and value are
                        // reapplied to the shared seekbar. Example: with selectedAdjustment 1 and
                        // a draft of BRIGHTNESS 20 and HUE 90, the loop leaves the seekbar at 90.
                        // This call then sets it to the range -50 to 50 at 20.
                        selectAdjustment((selectedAdjustment ?: 1) - 1)
                    } catch (e: Exception) {
                    }
                }
            }, 1000)
        }
    }

    /**
     * Must come before initFilters. Otherwise the filters are created and the flag is set, but
     * nothing is added to the player.
     */
    fun setPlayerView(playerView: GlPlayerView) {
        this.playerView = playerView
    }

    /**
     * Created only in initFilters. Touching any of them earlier throws
     * UninitializedPropertyAccessException. Each touch outside initFilters is wrapped in
     * try/catch, except the one in the cancel path, whose try covers the whole method.
     */
    lateinit var whiteBalanceFilter: GlWhiteBalanceFilter
    lateinit var vignetteFilter: GlVignetteFilter
    lateinit var hazeFilter: GlHazeFilter
    lateinit var shadowFilter: GlShadowFilter
    lateinit var highlightFilter: GlHightLightFilter
    lateinit var sharpenFilter: GlSharpenFilter
    lateinit var contrastFilter: GlContrastFilter
    lateinit var brightnessFilter: GlBrightnessFilter
    lateinit var hueFilter: GlHueFilter
    lateinit var saturationFilter: GlSaturationFilter

    /**
     * Builds all ten filters on the first call only. Each one is added over the span from 0 to
     * VideoBean.lastTimestamp, in this order: brightness first, haze last.
     */
    fun initFilters() {
        // Returns before the filter objects are rebuilt. Otherwise a second call would replace
        // fields that the player already holds with new, unattached instances.
        if (filtersInitialized) return
        whiteBalanceFilter = GlWhiteBalanceFilter()
        vignetteFilter = GlVignetteFilter()
        hazeFilter = GlHazeFilter()
        shadowFilter = GlShadowFilter()
        highlightFilter = GlHightLightFilter()
        sharpenFilter = GlSharpenFilter()
        contrastFilter = GlContrastFilter()
        brightnessFilter = GlBrightnessFilter()
        hueFilter = GlHueFilter()
        saturationFilter = GlSaturationFilter()

        // The filters are attached to the player only once
        if (!filtersInitialized) {
            playerView?.addFilter(0, VideoBean.lastTimestamp, brightnessFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, contrastFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, whiteBalanceFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, saturationFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, highlightFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, shadowFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, hueFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, sharpenFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, vignetteFilter)
            playerView?.addFilter(0, VideoBean.lastTimestamp, hazeFilter)
            // One refresh after all ten additions applies them together. With all values still at
            // their defaults, the picture should look unchanged.
            playerView?.refreshFilters()
            filtersInitialized = true
        }
    }

    /**
     * Each time the panel is shown again, the list highlight and the seekbar go back to
     * brightness. The stored values and the filters themselves are left as they were.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            adapter.setSelectedIndex(0)
            showBrightnessControl()
            adapter.notifyDataSetChanged()
        }
        resetAdjustment()

    }

    lateinit var adapter: AdjustmentAdapter

    /**
     * Connects the header buttons to onClick and the seekbar to this fragment's progress
     * callbacks. It needs the adapter to be set first.
     */
    fun initViews() {
        requireView().findViewById<ImageView>(R.id.iv_adjust_cancel).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_adjust_confirm).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_adjust).adapter = adapter
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rv_adjust).layoutManager = layoutManager
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
            .setOnProgressChangedListener(this)
    }

    fun selectAdjustment(adjustment: Int) {
        Log.d(logTag, "onAdjustmentSelected")
        // Example: adapter index 3 becomes 4, which equals saturationType, so the saturation range
        // and saturationValue are loaded. An index outside 0 to 9 still updates
        // selectedAdjustment, but no branch matches, so later seekbar events are ignored until a
        // valid selection is made.
        selectedAdjustment = adjustment + 1
        if (selectedAdjustment == brightnessType) {
            showBrightnessControl()
        } else if (selectedAdjustment == contrastType) {
            showContrastControl()
        } else if (selectedAdjustment == whiteBalanceType) {
            showWhiteBalanceControl()
        } else if (selectedAdjustment == saturationType) {
            showSaturationControl()
        } else if (selectedAdjustment == shadowsType) {
            showShadowsControl()
        } else if (selectedAdjustment == highlightType) {
            showHighlightControl()
        } else if (selectedAdjustment == hueType) {
            showHueControl()
        } else if (selectedAdjustment == vignetteType) {
            showVignetteControl()
        } else if (selectedAdjustment == sharpenType) {
            showSharpenControl()
        } else if (selectedAdjustment == hazeType) {
            showHazeControl()
        }
    }

    /**
     * Each show method sets the maximum, then the minimum, then the stored progress, and then
     * calls refreshRange, all on the one shared seekbar. Brightness, contrast, white balance,
     * saturation, shadows and highlight use -50 to 50.
     */
    fun showBrightnessControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = -50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).setProgress(brightnessValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    fun showContrastControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = -50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).setProgress(contrastValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    fun showWhiteBalanceControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = -50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
            .setProgress(whiteBalanceValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    fun showSaturationControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = -50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
            .setProgress(saturationValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    fun showShadowsControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = -50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).setProgress(shadowsValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    fun showHighlightControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = -50f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
            .setProgress(highlightValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    /**
     * Hue alone uses -180 to 180, so a stored hueValue of 120 is only in range while hue is
     * selected.
     */
    fun showHueControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 180f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = -180f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).setProgress(hueValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    /**
     * Vignette, sharpen and haze use 0 to 100, so their neutral value 0 sits at the left end of
     * the bar.
     */
    fun showVignetteControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 100f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = 0f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll)
            .setProgress(vignetteValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    fun showSharpenControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 100f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = 0f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).setProgress(sharpenValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    fun showHazeControl() {
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).maxProgress = 100f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).minProgress = 0f
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).setProgress(hazeValue)
        requireView().findViewById<BubbleSeekBar>(R.id.seekbar_controll).refreshRange()
    }

    /**
     * Only changes made by the user reach the filters, so progress set from code in the show
     * methods or the draft restore does not change the picture. The seekbar's float value goes
     * straight into setValue without conversion. Example: brightness dragged to -12.5 gives
     * brightnessFilter.setValue(-12.5).
     */
    override fun onProgressChanged(
        bubbleSeekBar: BubbleSeekBar?,
        progress: Int,
        progressFloat: Float,
        fromUser: Boolean
    ) {
        if (fromUser) {
            Log.d(logTag, "progressFloat = $progressFloat")
            if (selectedAdjustment == brightnessType) {
                try {
                    brightnessFilter.setValue(progressFloat)
                    // The player is redrawn after each drag event, so the preview follows the
                    // finger.
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == contrastType) {
                try {
                    contrastFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == whiteBalanceType) {
                try {
                    whiteBalanceFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == saturationType) {
                try {
                    saturationFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == shadowsType) {
                try {
                    shadowFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == highlightType) {
                try {
                    highlightFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == hueType) {
                try {
                    hueFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == vignetteType) {
                try {
                    vignetteFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == sharpenType) {
                try {
                    sharpenFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            } else if (selectedAdjustment == hazeType) {
                try {
                    hazeFilter.setValue(progressFloat)
                    playerView?.refreshFilters()
                } catch (e: Exception) {

                }
            }
        }
    }


    /**
     * Records the seekbar value for the selected adjustment whether or not the user moved it. This
     * is what a show method reads back when the user returns to that adjustment.
     */
    override fun onProgressUpdated(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {
        if (selectedAdjustment == brightnessType) {
            brightnessValue = progressFloat
        } else if (selectedAdjustment == contrastType) {
            contrastValue = progressFloat
        } else if (selectedAdjustment == whiteBalanceType) {
            whiteBalanceValue = progressFloat
        } else if (selectedAdjustment == saturationType) {
            saturationValue = progressFloat
        } else if (selectedAdjustment == shadowsType) {
            shadowsValue = progressFloat
        } else if (selectedAdjustment == highlightType) {
            highlightValue = progressFloat
        } else if (selectedAdjustment == hueType) {
            hueValue = progressFloat
        } else if (selectedAdjustment == vignetteType) {
            vignetteValue = progressFloat
        } else if (selectedAdjustment == sharpenType) {
            sharpenValue = progressFloat
        } else if (selectedAdjustment == hazeType) {
            hazeValue = progressFloat
        }
    }

    override fun onProgressFinally(
        bubbleSeekBar: BubbleSeekBar?,
        progress: Int,
        progressFloat: Float,
        fromUser: Boolean
    ) {
    }

    override fun onClick(v: View?) {
        // v is asserted non-null. Clicks from any view other than the two header buttons fall
        // through and do nothing.
        when (v!!.id) {
            R.id.iv_adjust_confirm -> confirmAdjustments()
            R.id.iv_adjust_cancel -> cancelAdjustments()
        }
    }

    /**
     * Returns the selection to brightness. resetState is empty, so values and filters are kept.
     */
    fun resetAdjustment() {
        resetState()
        selectedAdjustment = brightnessType
    }

    /**
     * Sets every adjustment back to 0 in both the fields and the filters, redraws, and then
     * notifies the host. Everything is inside one try, so an uninitialized filter or a null
     * listener stops the method at that point. The host then gets no cancel callback.
     */
    fun cancelAdjustments() {
        try {
            // Forces brightness as the selection again, matching the reset that onHiddenChanged
            // performs.
            selectedAdjustment = 1
            brightnessValue = 0f
            contrastValue = 0f
            whiteBalanceValue = 0f
            saturationValue = 0f
            shadowsValue = 0f
            highlightValue = 0f
            hueValue = 0f
            vignetteValue = 0f
            sharpenValue = 0f
            hazeValue = 0f
            // Zero is passed to every filter, including hue at the centre of -180 to 180 and the
            // three 0 to 100 filters at their left ends.
            brightnessFilter.setValue(0f)
            contrastFilter.setValue(0f)
            whiteBalanceFilter.setValue(0f)
            saturationFilter.setValue(0f)
            shadowFilter.setValue(0f)
            highlightFilter.setValue(0f)
            hueFilter.setValue(0f)
            vignetteFilter.setValue(0f)
            sharpenFilter.setValue(0f)
            hazeFilter.setValue(0f)
            // Each call pushes its range and a progress of 0 onto the shared seekbar. Only the
            // last call, white balance at -50 to 50, stays visible. With the same range,
            // brightness would look the same.
            showSharpenControl()
            showBrightnessControl()
            showContrastControl()
            showHazeControl()
            showHighlightControl()
            showHueControl()
            showSaturationControl()
            showShadowsControl()
            showVignetteControl()
            showWhiteBalanceControl()
            // A single redraw after all ten filters are zeroed, rather than one per filter.
            playerView?.refreshFilters()
            // The host is notified only after the player shows the zeroed picture.
            listener!!.onAdjustCancel()
        } catch (e: Exception) {
        }
    }

    /**
     * Keeps all stored values and filter settings as they are, so the confirmed look stays
     * applied. Only the selection is reset before the host is told.
     */
    fun confirmAdjustments() {
        selectedAdjustment = 1
        // Throws if called before onAttach has set the listener.
        listener!!.onAdjustConfirm()
    }

    fun resetState() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
