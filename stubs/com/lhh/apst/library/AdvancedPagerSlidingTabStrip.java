// A stand-in for AdvancedPagerSlidingTabStrip (a tab strip view bound to a ViewPager). It shows one
// icon tab per page, the selected and unselected icons and their bounds coming from the pager's
// adapter (IconTabProvider); a tap on a tab selects its page, and paging moves the selection.
package com.lhh.apst.library;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AdvancedPagerSlidingTabStrip extends LinearLayout {

    /**
     * Gives the icons of a tab: d the selected one, e the unselected one (a drawable resource id
     * or a Drawable), c its bounds.
     */
    public interface IconTabProvider {
        Object d(int index);

        Object e(int index);

        Rect c(int index);
    }

    private ViewPager pager;

    public AdvancedPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            FrameLayout tab = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            if (adapter instanceof IconTabProvider) {
                Rect bounds = ((IconTabProvider) adapter).c(i);
                if (bounds != null) {
                    iconParams.width = bounds.width();
                    iconParams.height = bounds.height();
                }
            }
            tab.addView(icon, iconParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            ImageView icon = (ImageView) ((FrameLayout) getChildAt(i)).getChildAt(0);
            boolean selected = i == pager.getCurrentItem();
            icon.setSelected(selected);
            if (adapter instanceof IconTabProvider) {
                Object image = selected ? ((IconTabProvider) adapter).d(i) : ((IconTabProvider) adapter).e(i);
                if (image instanceof Integer) {
                    icon.setImageResource((Integer) image);
                } else if (image instanceof Drawable) {
                    icon.setImageDrawable((Drawable) image);
                }
            }
        }
    }
}
