package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which no registry serves: a pager
 * of pages that a holder makes from each data item, with one indicator dot per page, turning to
 * the next page every interval while turning is on. With looping on it goes from the last page
 * back to the first; without, it stops on the last. The callers use the real names and the
 * shrunk ones (a(...)); both are here.
 */
public class ConvenientBanner<T> extends FrameLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    /** The shrunk name of {@link PageIndicatorAlign}. */
    public static final class b_2 {
        public static final PageIndicatorAlign CENTER_HORIZONTAL = PageIndicatorAlign.CENTER_HORIZONTAL;
    }

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final List<View> pages = new ArrayList<>();
    private int[] dots;
    private boolean canLoop = true;
    private long interval;
    private boolean turning;
    private final Runnable turnTask = this::turn;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> data) {
        pages.clear();
        for (int i = 0; i < data.size(); i++) {
            com.bigkoo.convenientbanner.b.b_2<T> holder = (com.bigkoo.convenientbanner.b.b_2<T>) creator.createHolder();
            View page = holder.a(getContext());
            holder.a(getContext(), i, data.get(i));
            pages.add(page);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateDots();
        return this;
    }

    public ConvenientBanner<T> a(CBViewHolderCreator creator, List<T> data) {
        return setPages(creator, data);
    }

    /**
     * @param dots the drawable of a dot, then of the current page's dot
     */
    public ConvenientBanner<T> setPageIndicator(int[] dots) {
        this.dots = dots;
        updateDots();
        return this;
    }

    public ConvenientBanner<T> a(int[] dots) {
        return setPageIndicator(dots);
    }

    /**
     * The align argument is ignored in this stub, which always puts the indicator at the bottom
     * centre, unlike ConvenientBanner, which places it by the align given. Its enum here holds
     * only CENTER_HORIZONTAL, so the one align callers can pass comes out the same.
     */
    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return this;
    }

    public ConvenientBanner<T> a(PageIndicatorAlign align) {
        return setPageIndicatorAlign(align);
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public ConvenientBanner<T> a(boolean canLoop) {
        return setCanLoop(canLoop);
    }

    public ConvenientBanner<T> startTurning(long interval) {
        stopTurning();
        this.interval = interval;
        turning = true;
        postDelayed(turnTask, interval);
        return this;
    }

    public ConvenientBanner<T> a(long interval) {
        return startTurning(interval);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public void a() {
        stopTurning();
    }

    /**
     * Looping in this stub only means that automatic turning jumps from the last page back to the
     * first. Swiping by hand past either end does nothing. ConvenientBanner's own looping pager
     * also lets the user swipe round endlessly.
     */
    private void turn() {
        if (!turning || pages.isEmpty()) {
            return;
        }
        int next = pager.getCurrentItem() + 1;
        if (next >= pages.size()) {
            if (!canLoop) {
                turning = false;
                return;
            }
            next = 0;
        }
        pager.setCurrentItem(next);
        postDelayed(turnTask, interval);
    }

    private void updateDots() {
        indicator.removeAllViews();
        if (dots == null || dots.length < 2) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == pager.getCurrentItem() ? dots[1] : dots[0]);
            indicator.addView(dot);
        }
    }
}
