/*
 * Shows a titled list of filter options taken from the fragment arguments, circles the selected
 * one and reports taps to the host. newInstance packs the arguments, onCreate unpacks them and
 * initViews inflates one item per option, tagging each view with its Option and writing the
 * option's position into it. A tap on an item saves the index under "filter_selection", moves the
 * circle and invokes callback, while the cancel and confirm buttons go to editListener if one was
 * bound. When DraftConfig.isModified is set, onActivityCreated replays a tap on
 * DraftConfig.currentIndex one second later.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.prinono.studio.editor.R
import com.prinono.studio.editor.ext.saveSelection
import com.prinono.studio.editor.util.DraftConfig
import com.prinono.studio.editor.view.BottomDialogFragment
import java.io.Serializable

class FilterFragment : Fragment() {
    private var filterType: Int = 0
    /**
     * Index of the option circled when the view is first built; 0 when the argument is missing,
     * and no item is circled if it is outside the option range.
     */
    private var selection: Int = 0
    private var title: String? = null
    private var options: List<BottomDialogFragment.Option> = mutableListOf()

    /**
     * Binding is optional, since both button handlers check isInitialized before calling it.
     */
    lateinit var editListener: OnFilterEditListener
    var callback: ((index: Int, option: BottomDialogFragment.Option) -> Unit)? = null

    private var screenRatio: Float = 0f

    public var actContext: Context? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        actContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default and the empty list builds no items.
        arguments?.let {
            filterType = it.getInt("type")
            selection = it.getInt("selection")
            title = it.getString("title")
            // newInstance always stores this key, so the cast holds for fragments created through
            // it.
            options = it.getSerializable("options") as List<BottomDialogFragment.Option>
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        var width = resources.displayMetrics.widthPixels * 1f
        var height = resources.displayMetrics.heightPixels * 1f
        // Height over width, so a 1080 by 1920 screen gives about 1.78.
        screenRatio = height / width
        return inflater.inflate(R.layout.fragment_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private fun initViews(view: View) {
        var title = view.findViewById<TextView>(R.id.tv_operate_title)
        title.text = this.title
        options.forEachIndexed { index, option ->
            var beautyView: View = LayoutInflater.from(this.context)
                    .inflate(R.layout.item_beauty, null)
            var imageView = beautyView.findViewById<ImageView>(R.id.iv_beauty_image)
            imageView.setImageResource(option.iconResId)
            var textView: TextView = beautyView!!.findViewById(R.id.tv_beauty_text)
            textView!!.setText(option.optionName)

            // Items 1 to 6 show the premium badge unless the one-time purchase was made
            var isOneTimePay = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("is_one_time_pay", false)
            // The preference is read again for each item, and the badge is only ever shown here,
            // so the badge state changes only when the items are rebuilt.
            if (!isOneTimePay && index > 0 && index < 7) {
                beautyView.findViewById<ImageView>(R.id.iv_prime).visibility = View.VISIBLE
            }

            beautyView.tag = option
            // The click handler gets the position back from this field through the view tag, so it
            // must match the child's position in ll_container.
            option.index = index
            view.findViewById<LinearLayout>(R.id.ll_container).addView(beautyView)
            if (index == selection) beautyView.findViewById<ImageView>(R.id.iv_beauty_circle).visibility =
                    View.VISIBLE

            beautyView.setOnClickListener(itemClickListener)

        }

        view.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            if (this::editListener.isInitialized)
                editListener.onCancel()
        }
        view.findViewById<ImageView>(R.id.iv_confirm).setOnClickListener {
            if (this::editListener.isInitialized)
                editListener.onConfirm()
        }
    }

    /**
     * Views without an Option tag are ignored.
     */
    private val itemClickListener: View.OnClickListener = View.OnClickListener {
        if (it.tag == null) return@OnClickListener
        val option = it.tag as BottomDialogFragment.Option
        val index = option.index

        it.context.saveSelection("filter_selection", index)
        // Works because initViews added exactly one child per option in order, so child i belongs
        // to the option with index i.
        val llContainer = view!!.findViewById<LinearLayout>(R.id.ll_container)
        for (i in 0 until llContainer.childCount) {
            llContainer.getChildAt(i).findViewById<View>(R.id.iv_beauty_circle).visibility =
                    if (i == index) View.VISIBLE else View.INVISIBLE
        }
        // Runs after the circle moves, and with no callback set a tap only saves the index and
        // updates the circle.
        callback?.invoke(index, option)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (DraftConfig.isModified) {
            // Fires 1000 ms later, and any exception is dropped, for example when currentIndex has
            // no child and getChildAt returns null.
            activity?.window?.decorView?.postDelayed({
                try {
                    view!!.findViewById<LinearLayout>(R.id.ll_container)
                            .getChildAt(DraftConfig.currentIndex).performClick()

                    // performClick has already run itemClickListener, so this loop sets the same
                    // circle state again.
                    val llContainer = view!!.findViewById<LinearLayout>(R.id.ll_container)
                    for (i in 0 until llContainer.childCount) {
                        llContainer.getChildAt(i).findViewById<View>(R.id.iv_beauty_circle).visibility =
                                if (i == DraftConfig.currentIndex) View.VISIBLE else View.INVISIBLE
                    }
                } catch (e: Exception) {
                }
            }, 1000)
        }
    }

    interface OnFilterEditListener {
        fun onCancel()
        fun onConfirm()
    }

    fun setItemCallback(_callback: (index: Int, option: BottomDialogFragment.Option) -> Unit) {
        callback = _callback
    }

    fun bindEditListener(listener: OnFilterEditListener) {
        this.editListener = listener
    }

    companion object {
        /**
         * The list must be Serializable at runtime, such as an ArrayList, or the cast throws a
         * ClassCastException.
         */
        fun newInstance(type: Int, selection: Int, title: String, optionList: List<BottomDialogFragment.Option>): FilterFragment {
            val fragment = FilterFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("selection", selection)
            args.putString("title", title)
            args.putSerializable("options", optionList as Serializable)
            fragment.arguments = args
            return fragment
        }
    }
}
