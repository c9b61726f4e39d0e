/*
 * Shows one page of the animation list as a five-column grid; the page is chosen by passing
 * pageIndex to the adapter's switchGroup. A tapped item's path and bitmap go from
 * AnimationListAdapter, through a package-name check, to whatever listener was given to
 * setItemClickListener. The grid and adapter are built in onActivityCreated, and onDestroy has the
 * adapter recycle its bitmaps.
 */
package com.prinono.studio.editor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.utils.PackageCheckUtils;
import com.blankj.utilcode.util.AppUtils;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.adapter.AnimationListAdapter;

public class AnimationPagerFragment extends Fragment {

    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AnimationListAdapter adapter;

    /**
     * The group index handed to switchGroup. It lives only in this field and not in the fragment
     * arguments, so a fragment re-created through the empty constructor shows group 0.
     */
    private int pageIndex = 0;

    public AnimationPagerFragment() {

    }

    @SuppressLint("ValidFragment")
    public AnimationPagerFragment(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public static AnimationPagerFragment newInstance(int pageIndex) {
        return new AnimationPagerFragment(pageIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_animation_list, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        initAdapter();
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.rv_animation);
        // Five items per row.
        layoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Null until setItemClickListener is called.
     */
    private OnAnimationListItemClickListener itemClickListener;

    /**
     * Must run after initRecyclerView, because it attaches the adapter to recyclerView.
     */
    private void initAdapter() {
        Log.d("123", "AnimationPagerFragment initAdapter: ");

        adapter = new AnimationListAdapter(context);
        adapter.switchGroup(pageIndex);
        adapter.setOnAnimationListItemClickListener(new AnimationListAdapter.OnAnimationListItemClickListener() {
            @Override
            public void onAnimationItemClick(String path, Bitmap bitmap) {
                // Clicks are forwarded only when verify returns true, and nothing is forwarded
                // until setItemClickListener has been called.
                if (PackageCheckUtils.verify(AppUtils.getAppPackageName())) {
                    // The field is read when the click happens, so a listener set after the views
                    // are built still receives clicks.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(path, bitmap);
                    }
                }
            }
        });


        recyclerView.setAdapter(adapter);
    }

    public void setItemClickListener(OnAnimationListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated built the adapter.
        if (adapter != null) {
            adapter.recycleBitmaps();
        }
    }

    public interface OnAnimationListItemClickListener {
        void onItemClick(String path, Bitmap bitmap);
    }
}
