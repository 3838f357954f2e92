/*
 * The tab strip is a horizontal LinearLayout inside this scroll view, filled with one TextView per
 * page when setViewPager is called. Titles are read from the pager's adapter only then, so the
 * adapter must be set first, and later changes to it are not shown until setViewPager runs again.
 * A PageListener passes each scroll position and offset to the strip, which redraws the indicator
 * bar, and scrolls this view to keep the current title in sight. onPageSelected does the same for
 * jumps that make no scroll callbacks.
 */
package com.garvovex.nextgen.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles for a ViewPager, one per page, with a coloured bar under the current page's
 * title. The bar follows the pager while it scrolls; tapping a title moves the pager to its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for the tab at a position.
     */
    public interface TabColorizer {
        /**
         * Called on each draw of the indicator, for the selected tab and, during a swipe, for the
         * next one.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Sizes in dp and sp are turned into pixels where they are used, through dp() or setTextSize.
     */
    private static final int TAB_PADDING_DP = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_HEIGHT_DP = 3;
    /**
     * Used whenever no TabColorizer is set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFFFFC107;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the strip stretch to the full width when the titles are
        // narrower than the screen.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Redraws the strip so the new colours show at once.
        tabStrip.invalidate();
    }

    /**
     * Builds one title per page of the pager's adapter and follows the pager from then on.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old titles are removed first; a null pager leaves the strip empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) return;
        viewPager.addOnPageChangeListener(new PageListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no titles.
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            // A tap moves the pager, which then reaches onPageSelected or the scroll callbacks.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Each title has weight 1, so any spare width is shared equally among the titles.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Puts the indicator under the pager's current page with no offset.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.WHITE);
        textView.setAllCaps(true);
        int padding = dp(TAB_PADDING_DP);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private int dp(int value) {
        // The result is truncated: at density 1.5, 3 dp gives 4 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void scrollToTab(int position, float offset) {
        // Ignores positions with no title, such as before the strip is filled.
        if (position < 0 || position >= tabStrip.getChildCount()) return;
        View tab = tabStrip.getChildAt(position);
        // For a title at left 200 and width 100 with offset 0.5, the target is 250; at density 2
        // the margin below is 96 px, giving a scroll to 154, and anything below 0 is clamped to 0.
        int target = tab.getLeft() + (int) (offset * tab.getWidth());
        // Keeps the selected title a little in from the left edge.
        scrollTo(Math.max(0, target - dp(TAB_PADDING_DP * 3)), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * The latest scroll state, which onPageSelected reads to tell a drag from a jump.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is the page on the left of the swipe, and the offset runs from 0 toward
            // 1 as the next page comes in.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A jump without dragging (a tap or setCurrentItem) gives no scroll callbacks.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // Sets the indicator straight onto the new page, since no scroll callbacks report
                // this jump.
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0f);
            }
        }
    }

    /**
     * The row of titles; it draws the indicator under the selected one.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        /**
         * Together with selectionOffset, this is the latest position given by onPageScrolled and
         * read in onDraw.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this makes the strip draw the indicator.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                // Only the title at the given position is marked selected.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        private int colorAt(int position) {
            return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn without titles or when the stored position is past the last title.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) return;
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = colorAt(selectedPosition);
            // During a swipe the bar slides toward the next title: with offset 0.25, a left edge
            // of 0 and the next title's left at 100, the bar starts at 25. The colour switches to
            // the next title's once the offset reaches 0.5.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                color = selectionOffset < 0.5f ? color : colorAt(selectedPosition + 1);
            }
            indicatorPaint.setColor(color);
            int height = getHeight();
            // The bar sits at the bottom of the strip and is INDICATOR_HEIGHT_DP tall.
            canvas.drawRect(left, height - dp(INDICATOR_HEIGHT_DP), right, height, indicatorPaint);
        }
    }
}
