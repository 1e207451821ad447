/*
 * A slider that heads a news list. setSlideData copies an entity's list into slides, refreshes the
 * inner ChildViewPager and hides the pager when the list is empty. SlideAdapter builds a fresh
 * theme-coloured TextView per slide, with the title at the bottom. A single Runnable posted on
 * this view drives auto-scroll: startAutoScroll and stopAutoScroll add and remove it, and each run
 * reposts itself. Taps on a page reach the listener given to setSingleTouchListener through the
 * pager.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The slider that heads a news list: one page per slide, showing its title. While auto-scroll
 * runs it moves to the next slide every few seconds. Without slides it stays in the list as an
 * empty header row.
 */
public class SlideNewsView extends FrameLayout {
    /**
     * Milliseconds between auto-scroll steps; it is also the first delay after startAutoScroll.
     */
    private static final long SCROLL_INTERVAL = 4000L;
    private final ChildViewPager pager;
    /**
     * The list the adapter reads. setSlideData refills it in place, so the adapter always holds
     * the same reference.
     */
    private final List<SlideNewItem> slides = new ArrayList<>();
    /**
     * The entity last passed in, kept as given (possibly null) for getSlideEntity.
     */
    private SlideNewsEntity slideEntity;
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            if (slides.size() > 1) {
                // Wraps to the first slide after the last: with 3 slides the pages go 0, 1, 2, 0.
                // With one slide or none, nothing moves.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size());
            }
            // The runnable reposts even with no slides, so later data with several slides starts
            // moving without another startAutoScroll.
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public SlideNewsView(Context context) {
        super(context);
        // List-view params, because this view is added as a list header and list rows expect that
        // type.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pager = new ChildViewPager(context);
        pager.setAdapter(new SlideAdapter());
        // The pager is hidden until slides arrive; the wrap-content frame around it then adds no
        // height.
        pager.setVisibility(GONE);
        // The pager's height is fixed by a dimension resource.
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.slide_height)));
    }

    public void attachToListView(ListView listView) {
        // The slider becomes a header row that sits above the adapter's rows.
        listView.addHeaderView(this);
    }

    public void setSingleTouchListener(ChildViewPager.OnSingleTouchListener listener) {
        pager.setOnSingleTouchListener(listener);
    }

    /**
     * @param entity the slides, or null for none
     */
    public void setSlideData(ListView listView, SlideNewsEntity entity) {
        slideEntity = entity;
        // Clearing first means a null entity, or one with a null list, leaves no slides.
        slides.clear();
        if (entity != null && entity.getLists() != null) {
            slides.addAll(entity.getLists());
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so titles
        // change even when the count stays the same.
        pager.getAdapter().notifyDataSetChanged();
        pager.setVisibility(slides.isEmpty() ? GONE : VISIBLE);
    }

    public SlideNewsEntity getSlideEntity() {
        return slideEntity;
    }

    /**
     * @return whether there are slides
     */
    public boolean getSlideCount() {
        // True when there is at least one slide.
        return !slides.isEmpty();
    }

    public void startAutoScroll() {
        // Removing first prevents two chains of the runnable, which would double the pace.
        removeCallbacks(scroller);
        postDelayed(scroller, SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        // The runnable keeps reposting until this is called.
        removeCallbacks(scroller);
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The pager drops every page on notifyDataSetChanged and builds it again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page's view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText(slides.get(position).getTitle());
            page.setGravity(Gravity.BOTTOM);
            page.setTextColor(getResources().getColor(R.color.color_ffffff));
            page.setBackgroundColor(ActivityUtils.getThemeColor(container.getContext()));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem.
            container.removeView((View) object);
        }
    }
}
