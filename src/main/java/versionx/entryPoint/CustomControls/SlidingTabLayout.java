/*
 * Keeps a TabStrip of TextView tabs in step with a ViewPager. setViewPager rebuilds the tabs and
 * hooks pageListener onto the pager. The listener moves the strip's selection and scrolls the row
 * to keep the current tab centred, and TabStrip draws the indicator from its selected index and
 * offset. The static mViewPager is shared by every instance, and tab taps go through it.
 */
package versionx.entryPoint.CustomControls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import versionx.entryPoint.R;

/**
 * A row of tabs over a ViewPager, one per page, titled by the adapter's page titles. Tapping a tab
 * shows its page; a bar under the current tab follows the pager as it scrolls, in the colour the
 * TabColorizer gives. setViewPager builds the tabs anew, so call it again after the adapter's
 * page count or titles change.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The pager of the last setViewPager call. Other screens switch tabs through it.
     */
    public static ViewPager mViewPager;

    private final TabStrip tabStrip;
    /**
     * Read only while setViewPager builds the tabs, so set it before that call for it to have any
     * effect.
     */
    private boolean distributeEvenly;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.select(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Centres the tab being left, shifted by the scroll fraction: with tab left 200,
                // width 100, offset 0.5 and a row 400 wide, the row scrolls to 200 + 50 - 150 =
                // 100. HorizontalScrollView clamps negative results.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset so the bar rests fully under the newly selected tab.
            tabStrip.select(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs need less space, which evenly
        // distributed tabs rely on.
        setFillViewport(true);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.sliding_tab_background));
        }
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Invalidates the strip so the bar is redrawn in the new colour at once.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks this layout's listener from the last pager set, so an old pager no longer moves
        // the strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(pageListener);
        }
        mViewPager = viewPager;
        tabStrip.removeAllViews();
        // A null pager, or one without an adapter, leaves an empty row; mViewPager is still
        // updated.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(ContextCompat.getColor(getContext(), R.color.sliding_tab_text));
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the static field, so a tap moves the pager last passed to any
                    // setViewPager call.
                    mViewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the pager's current page with no offset, so the bar starts under it.
        tabStrip.select(viewPager.getCurrentItem(), 0f);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Holds the tabs and draws the bar under the current one, slid by the scroll offset towards
     * the next tab. Tabs other than the current one are dimmed.
     */
    private class TabStrip extends LinearLayout {
        TabColorizer colorizer;
        private final Paint paint = new Paint();
        private int selected;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void select(int position, float positionOffset) {
            selected = position;
            offset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
                // Tabs other than the current one are drawn at 70% opacity.
                getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(selected + 1);
            // Slides the bar towards the next tab by the fraction: a current tab at 0–100, a next
            // tab at 100–250 and an offset of 0.4 give a bar at 40–160. On the last tab there is
            // no next tab, so the bar stays put.
            if (offset > 0f && next != null) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(selected)
                    : ContextCompat.getColor(getContext(), R.color.sliding_tab_text));
            // Draws a 3 dp bar along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), paint);
        }
    }
}
