/*
 * Lets the user pick an output aspect ratio (original, 1:1, 4:5, 16:9 or 9:16) and a border mode,
 * and reports each choice to the host activity through OnRatioEditListener. A tap resets all
 * preset icons, highlights the chosen one, sends onRatioPreview and records ratioValue and
 * ratioLabel. Only the confirm button sends onRatioChanged, using the recorded pair. When the
 * fragment is shown again, applyRatio re-highlights the icons from the current clip's fields in
 * VideoEditActivity.videoBeanList. When DraftConfig.isModified is true, a delayed task replays
 * clicks to restore a draft.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.prinono.studio.editor.R
import com.prinono.studio.editor.VideoEditActivity
import com.prinono.studio.editor.util.DraftConfig
import com.prinono.studio.editor.view.CustomPlayerControlView
import com.prinono.studio.editor.view.MPlayerView
import com.prinono.studio.main.util.MobClickUtil

class RatioFragment : Fragment(), View.OnClickListener {
    /**
     * Set only in onAttach. Every callback is invoked with ?., so while it is null, selections are
     * silently not reported.
     */
    var listener: OnRatioEditListener? = null
        private set
    private var context: Context? = null
    /**
     * Screen height over width. For example, 2340 / 1080 ≈ 2.17.
     */
    private var screenRatio = 0f

    //视频模式，0黑边，1不留黑边
    private var itemModel: Int = 0

    /**
     * These hold the last selection. The defaults mean that confirming before any tap reports
     * "1:1" with a ratio of 1.
     */
    private var ratioValue: Float = 1f
    private var ratioLabel: String = "1:1"
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.context = context
        // The host context must implement OnRatioEditListener, or this cast throws during attach.
        listener = context as OnRatioEditListener
    }

    lateinit var mView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The values are converted to float before dividing, so 1920 / 1080 gives 1.777… and not
        // the integer 1.
        screenRatio = ((resources.displayMetrics.heightPixels * 1.0f) / (resources.displayMetrics.widthPixels * 1.0f)).toFloat()
        mView = inflater.inflate(2131361951, container, false)
        return mView
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The index is range-checked here because applyRatio indexes videoBeanList directly.
        if ((!hidden) && (CustomPlayerControlView.currentVideoIndex >= 0) && (CustomPlayerControlView.currentVideoIndex < VideoEditActivity.videoBeanList.size)) {
            // The clip's progress is passed as videoRatio and its frameRate as ratio, so
            // applyRatio compares these two fields.
            applyRatio(VideoEditActivity.videoBeanList[CustomPlayerControlView.currentVideoIndex].progress,VideoEditActivity.videoBeanList[CustomPlayerControlView.currentVideoIndex].frameRate )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Commits the pair stored by the last tap, draft replay or applyRatio, without reading the
        // icons.
        view!!.findViewById<ImageView>(R.id.iv_ratio_confirm).setOnClickListener {
            listener?.onRatioChanged(ratioLabel,ratioValue)
        }
        view!!.findViewById<FrameLayout>(R.id.fl_orifinal).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_1_1).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_4_5).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_16_9).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_9_16).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.ratio_have_item).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.ratio_no_item).setOnClickListener(this)
        //恢复草稿
        if(DraftConfig.isModified == true){

            // Runs 1000 ms later on the decor view's queue. performClick goes through onClick, so
            // the listener receives the same callbacks as for real taps. If the view is gone by
            // then, view!! throws and the catch swallows it.
            this.activity?.window?.decorView?.postDelayed(Runnable {
                try{

                    // A videoTrackCount of 1 restores ratio_have_item and 0 restores
                    // ratio_no_item. Any other count leaves the border mode untouched.
                    if(DraftConfig.videoTrackCount == 1){
                        view!!.findViewById<ImageView>(R.id.ratio_have_item).performClick()
                    }else if(DraftConfig.videoTrackCount == 0){
                        view!!.findViewById<ImageView>(R.id.ratio_no_item).performClick()
                    }
                    // DraftConfig.musicVolume is compared exactly against the four preset ratios,
                    // for example 0.8F for 4:5. Any other value, such as an original clip ratio,
                    // clicks nothing, so "original" is never restored here.
                    if(DraftConfig.musicVolume == 1F){
                        view!!.findViewById<FrameLayout>(R.id.fl_1_1).performClick()
                    }else if(DraftConfig.musicVolume == 0.8F){
                        view!!.findViewById<FrameLayout>(R.id.fl_4_5).performClick()
                    }else if(DraftConfig.musicVolume == 16F/9F){
                        view!!.findViewById<FrameLayout>(R.id.fl_16_9).performClick()
                    }else if(DraftConfig.musicVolume == 9F/16F){
                        view!!.findViewById<FrameLayout>(R.id.fl_9_16).performClick()
                    }
                }catch (e : Exception){
                    //do nothing
                }

            },1000)

        }
    }

    /**
     * Puts all five preset icons back to their unselected images. Every selection path calls this
     * first, so exactly one preset ends up highlighted.
     */
    fun resetRatioIcons() {
        view!!.findViewById<ImageView>(R.id.img_original).setImageResource(2131166307)
        view!!.findViewById<ImageView>(R.id.img_1_1).setImageResource(2131166292)
        view!!.findViewById<ImageView>(R.id.img_4_5).setImageResource(2131166297)
        view!!.findViewById<ImageView>(R.id.img_9_16).setImageResource(2131166301)
        view!!.findViewById<ImageView>(R.id.img_16_9).setImageResource(2131166288)
    }

    override fun onClick(v: View?) {

        // A null view would throw here. The listener is only registered on the views bound in
        // onActivityCreated.
        when (v!!.id) {
            R.id.fl_1_1 -> {
                resetRatioIcons()
                view!!.findViewById<ImageView>(R.id.img_1_1).setImageResource(2131166293)
                // The preview is sent before the fields are updated. Confirm later commits the
                // same label and value.
                listener?.onRatioPreview("1:1",1f)
                ratioValue = 1f
                ratioLabel = "1:1"
            }
            R.id.fl_4_5 -> {
                resetRatioIcons()
                view!!.findViewById<ImageView>(R.id.img_4_5).setImageResource(2131166298)
                listener?.onRatioPreview("4:5",0.8f)
                ratioValue = 0.8f
                ratioLabel = "4:5"
            }
            R.id.fl_16_9 -> {
                resetRatioIcons()
                view!!.findViewById<ImageView>(R.id.img_16_9).setImageResource(2131166289)
                listener?.onRatioPreview("16:9",16f/9f)
                ratioValue = 16f/9f
                ratioLabel = "16:9"
            }
            R.id.fl_9_16 -> {
                resetRatioIcons()
                view!!.findViewById<ImageView>(R.id.img_9_16).setImageResource(2131166302)

                listener?.onRatioPreview("9:16",9f/16f)
                ratioValue = 9f/16f
                ratioLabel = "9:16"
            }
            R.id.fl_orifinal -> {
                try {

                    // The icon is switched before the list is read. If currentVideoIndex is out of
                    // range, "original" stays highlighted while ratioValue and ratioLabel keep
                    // their previous values, because the exception is swallowed.
                    resetRatioIcons()
                    view!!.findViewById<ImageView>(R.id.img_original).setImageResource(2131166308)
                    Log.d("ratio","videoRatio = ${VideoEditActivity.videoBeanList[CustomPlayerControlView.currentVideoIndex].progress}" )
                    listener?.onRatioPreview("original",VideoEditActivity.videoBeanList[CustomPlayerControlView.currentVideoIndex].progress)
                    // The value is read with MPlayerView.currentVideoIndex, while the log and the
                    // preview above use CustomPlayerControlView.currentVideoIndex.
                    ratioValue = VideoEditActivity.videoBeanList[MPlayerView.currentVideoIndex].progress
                    ratioLabel = "original"
                } catch (e: Exception) {
                    //do nothing
                }
            }

            // Tapping ratio_have_item reports 1 to the listener but stores 0 in itemModel.
            // applyRatio maps 0 back to this same highlighted state.
            R.id.ratio_have_item -> {
                MobClickUtil.onEvent(context, "edit_click_ratio_model", 0.toString())
                view!!.findViewById<ImageView>(R.id.ratio_have_item).setImageResource(2131166306)
                view!!.findViewById<ImageView>(R.id.ratio_no_item).setImageResource(2131166303)
                listener?.onModelChanged(1)
                itemModel = 0

            }
            // This is the mirror of the case above: it reports 0 and stores 1, which applyRatio
            // maps back to highlighting ratio_no_item.
            R.id.ratio_no_item -> {
                MobClickUtil.onEvent(context, "edit_click_ratio_model", 1.toString())
                view!!.findViewById<ImageView>(R.id.ratio_have_item).setImageResource(2131166305)
                view!!.findViewById<ImageView>(R.id.ratio_no_item).setImageResource(2131166304)
                listener?.onModelChanged(0)
                itemModel = 1
            }
        }
    }

    /**
     * Compares with exact float equality. A ratio that matches no preset leaves every preset icon
     * reset and ratioValue and ratioLabel unchanged. For example, a ratio of 1.5f lights nothing.
     */
    fun applyRatio(videoRatio:Float, ratio: Float) {
        resetRatioIcons()

        // This case is checked first, so with one clip whose two fields are both 1f, "original"
        // wins over 1:1. ratioLabel is not changed here, so a later confirm sends the previous
        // label with this value.
        if(ratio == videoRatio && VideoEditActivity.videoBeanList.size == 1){

            resetRatioIcons()
            ratioValue = ratio
            view!!.findViewById<ImageView>(R.id.img_original).setImageResource(2131166308)
        }else if (ratio == 1f) {
            resetRatioIcons()
            view!!.findViewById<ImageView>(R.id.img_1_1).setImageResource(2131166293)
            ratioValue = 1f
            ratioLabel = "1:1"
        } else if (ratio == 0.8f) {
            resetRatioIcons()
            view!!.findViewById<ImageView>(R.id.img_4_5).setImageResource(2131166298)
            ratioValue = 0.8f
            ratioLabel = "4:5"
        } else if (ratio == 16f/9f) {
            resetRatioIcons()
            view!!.findViewById<ImageView>(R.id.img_16_9).setImageResource(2131166289)
            ratioValue = 16f/9f
            ratioLabel = "16:9"
        } else if (ratio == 9f/16f) {
            resetRatioIcons()
            view!!.findViewById<ImageView>(R.id.img_9_16).setImageResource(2131166302)
            ratioValue = 9f/16f
            ratioLabel = "9:16"
        }

        //sel item
        if (itemModel == 0) {
            view!!.findViewById<ImageView>(R.id.ratio_have_item).setImageResource(2131166306)
            view!!.findViewById<ImageView>(R.id.ratio_no_item).setImageResource(2131166303)
        } else if (itemModel == 1) {
            view!!.findViewById<ImageView>(R.id.ratio_have_item).setImageResource(2131166305)
            view!!.findViewById<ImageView>(R.id.ratio_no_item).setImageResource(2131166304)
        }

    }


    /**
     * The host activity implements this. onRatioPreview fires on every tap, onRatioChanged only on
     * confirm, and onModelChanged receives 1 or 0 from the two border buttons.
     */
    interface OnRatioEditListener {
        fun onRatioChanged(label: String, ratio: Float)
        fun onRatioPreview(label: String, ratio: Float)
        //是否有边
        fun onModelChanged(model: Int)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object


}
