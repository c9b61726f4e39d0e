/*
 * Shows one group of stickers as a five-column grid and passes item clicks on to a listener set
 * from outside. The group index comes from the constructor and goes to StickerListAdapter once the
 * views are ready in onActivityCreated; clicks are forwarded only when PackageCheckUtils.verify
 * accepts the app's package name. The adapter's bitmaps are released in onDestroy.
 */
package com.prinono.studio.editor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.utils.PackageCheckUtils;
import com.blankj.utilcode.util.AppUtils;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.adapter.StickerListAdapter;
import com.prinono.studio.editor.bean.StickerInfo;

/**
 * ========================================
 * 描 述： 贴纸页面
 * ========================================
 */
public class StickerPagerFragment extends Fragment {

    private View rootView;
    private Context context;
    /**
     * Sticker group index given to the adapter; stays 0 when the no-argument constructor is used.
     */
    private int pageType = 0;

    public StickerPagerFragment() {
    }

    @SuppressLint("ValidFragment")
    public StickerPagerFragment(int type) {
        pageType = type;
    }

    /**
     * 接口用于处理 Sticker 列表项目点击事件
     */
    public interface OnStickerListItemClickListener {
        void onStickerItemClick(StickerInfo stickerInfo, boolean isSelected);
    }

    /**
     * Outside receiver of sticker clicks; the adapter callback reads this field at click time, so
     * it may be set before or after the adapter exists.
     */
    private OnStickerListItemClickListener itemClickListener;

    /**
     * Goes through the one-argument constructor to set the group index.
     */
    public static StickerPagerFragment newInstance(int pageType) {
        return new StickerPagerFragment(pageType);
    }


    private RecyclerView stickerRecyclerView;
    private GridLayoutManager layoutManager;
    private StickerListAdapter stickerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sticker, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        initAdapter();
    }

    private void initRecyclerView() {
        stickerRecyclerView = rootView.findViewById(R.id.rv_sticker);
        // Five stickers per row, scrolling vertically as GridLayoutManager does by default.
        layoutManager = new GridLayoutManager(context, 5);
        stickerRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Needs initRecyclerView to have run, as the adapter is attached to the list it found.
     */
    private void initAdapter() {
        stickerAdapter = new StickerListAdapter(context);
        // Tells the adapter which sticker group this page shows.
        stickerAdapter.setCurrentGroupIndex(pageType);
        stickerAdapter.setItemClickListener(new StickerListAdapter.OnStickerListItemClickListener() {
            @Override
            public void onStickerItemClick(StickerInfo stickerInfo, boolean isSelected) {
                // The click reaches the listener only when verify returns true.
                // Nothing is forwarded until setItemClickListener has been called.
                if (PackageCheckUtils.verify(AppUtils.getAppPackageName())) {
                    if (itemClickListener != null) {
                        itemClickListener.onStickerItemClick(stickerInfo, isSelected);
                    }
                }
            }
        });
        stickerRecyclerView.setAdapter(stickerAdapter);
    }

    public void setItemClickListener(OnStickerListItemClickListener itemClickListener ){
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The null check covers a fragment destroyed before onActivityCreated created the adapter.
        if (stickerAdapter != null) {
            stickerAdapter.recycleBitmaps();
        }
    }
}
