/*
 * All tabs are children of one horizontal LinearLayout held inside the scroll view, so a tab's
 * index is its child position. currentTab is the single piece of shared state. selectTab, a tab
 * click and the pager's page-change listener all set it, and updateTabs recomputes every tab's
 * alpha from it. Taps change pages only after setViewPager has been called; without a pager,
 * selectTab just moves the highlight.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs bound to a ViewPager: tab i stands for page i. Tabs are icons or titles, added
 * in page order (addIconTab, addTitleTab) or given by index (setTabIcon). A tap on a tab shows its
 * page, and paging selects the tab; the selected tab is drawn opaque, the others dimmed.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private LinearLayout tabStrip;
    private ViewPager viewPager;
    private int currentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        // The strip is this scroll view's only child. It wraps its width so it can grow wider than
        // the view and be scrolled, and it fills the height.
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // A swipe arrives here and only updates the highlight. It does not call setCurrentItem
        // back, which would re-enter the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabs();
            }
        });
    }

    public void selectTab(int index) {
        currentTab = index;
        // The page changes only when an adapter exists and has more than index pages. Otherwise
        // only the highlight moves. For example, with 3 pages, selectTab(5) leaves the pager
        // alone, sets currentTab to 5, and dims every tab if the strip has fewer than six.
        if (viewPager != null && viewPager.getAdapter() != null && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index);
        }
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        selectTab(index);
    }

    /**
     * Sets the icon of tab index; tabs missing before it are made empty.
     */
    public void setTabIcon(int index, int iconResId) {
        // Pads the strip with empty ImageViews until index exists. For example, an empty strip and
        // index 2 gains three tabs, and only the third gets the icon.
        while (tabStrip.getChildCount() <= index) {
            addTab(new ImageView(getContext()));
        }
        View tab = tabStrip.getChildAt(index);
        // A title tab already at that index keeps its text, because the icon is set only on an
        // ImageView.
        if (tab instanceof ImageView) {
            ((ImageView) tab).setImageResource(iconResId);
        }
    }

    public void addIconTab(int index, int iconResId) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconResId);
        addTab(icon);
    }

    public void addTitleTab(int index, String title) {
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addTab(text);
    }

    private void addTab(View tab) {
        // The position comes from the order of addition, not from any argument, and the click
        // listener captures it.
        final int position = tabStrip.getChildCount();
        // 12 dp of side padding converted to pixels, for example 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Redraws so the new tab gets its alpha at once. It is opaque only if its position equals
        // currentTab, which starts at 0, so the first tab added starts out selected.
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setAlpha(i == currentTab ? 1f : 0.4f);
        }
    }
}
