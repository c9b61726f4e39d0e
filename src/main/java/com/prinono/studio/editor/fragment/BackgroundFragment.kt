/*
 * Shows a horizontal strip of background colors, a blur button and cancel and confirm icons, and
 * forwards each choice to the host activity through OnBackgroundEditListener. onAttach stores the
 * context and casts it to the listener, and onCreateView inflates the layout into mView.
 * onActivityCreated then wires the adapter and the click handlers, so views are looked up only
 * after both earlier steps have run. Picking a color hides the blur selection mark, and picking
 * blur clears the color selection and shows the mark, so at most one of the two appears selected.
 */
package com.prinono.studio.editor.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prinono.studio.editor.R
import com.prinono.studio.editor.adapter.BackgroundColorAdapter
import com.prinono.studio.main.util.MobClickUtil
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

class BackgroundFragment : Fragment() {

    lateinit var mView: View
    lateinit var mLayoutManager: LinearLayoutManager
    var attachedContext: Context? = null
    lateinit var mAdapter: BackgroundColorAdapter
    var listener: OnBackgroundEditListener? = null
    /**
     * Each of these getters calls findViewById on mView at every access, so they work only after
     * onCreateView has assigned mView.
     */
    private val list_color get() = mView.findViewById<RecyclerView>(R.id.list_color)
    private val image_blur get() = mView.findViewById<ImageView>(R.id.image_blur)
    private val image_blur_select get() = mView.findViewById<ImageView>(R.id.image_blur_select)
    private val iv_background_cancel get() = mView.findViewById<ImageView>(R.id.iv_background_cancel)
    private val iv_background_confirm get() = mView.findViewById<ImageView>(R.id.iv_background_confirm)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_background, container, false)
        return mView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.attachedContext = context
        // The host must implement OnBackgroundEditListener, otherwise this cast throws
        // ClassCastException during attach.
        listener = context as OnBackgroundEditListener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mAdapter = BackgroundColorAdapter(attachedContext)
        list_color.adapter = mAdapter

        mLayoutManager = LinearLayoutManager(attachedContext)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        list_color.layoutManager = mLayoutManager

        mAdapter.setOnColorItemClickListener(object : BackgroundColorAdapter.OnColorItemClickListener {
            override fun onColorItemClick(color: Int) {
                listener?.onColorSelected(color)
                image_blur_select.visibility = View.GONE
            }
        })

        iv_background_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onCancel()
            }
        })

        iv_background_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onConfirm()
            }
        })
        image_blur.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                MobClickUtil.onEvent(
                        attachedContext,
                        "edit_click_background_para",
                        "blur"
                )
                listener?.onBlurSelected()
                // Index -1 marks no color as selected, and notifyDataSetChanged redraws the whole
                // list so the previous color highlight disappears.
                mAdapter.setSelectIndex(-1)
                mAdapter.notifyDataSetChanged()
                image_blur_select.visibility = View.VISIBLE
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The fragment never applies a background itself; the host receives every choice through these
     * callbacks and acts on it.
     */
    interface OnBackgroundEditListener {
        fun onColorSelected(color: Int)
        fun onBlurSelected()
        fun onCancel()
        fun onConfirm()
    }
}
