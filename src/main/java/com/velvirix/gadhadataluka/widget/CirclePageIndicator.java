/*
 * Draws one dot per ViewPager page in a row centred within the padding, the current page's dot in
 * the fill colour and the rest in the page colour. setViewPager registers a page listener that
 * records the selected position and redraws. The page count is read from the pager's adapter at
 * every measure and draw, so no dots appear until both a pager and an adapter exist. Changing the
 * radius triggers a relayout and a redraw; changing a colour triggers only a redraw.
 */
package com.velvirix.gadhadataluka.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per page of a ViewPager in a centred row, the current page's circle filled with
 * the fill colour and the others with the page colour. It follows the pager's page changes.
 */
public class CirclePageIndicator extends View {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float radius;

    private ViewPager viewPager;
    private int currentPage;

    /**
     * Keeps currentPage in step with the pager and redraws on each page selection.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default radius is 3 dp, e.g. 9 px at density 3.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(Color.LTGRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The radius changes the measured size, so a relayout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Follows this pager from now on and shows its current page. Calling it again, e.g. after the
     * pager got a new adapter, reads the page count and position afresh.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The listener is removed from the previous pager first, so a replaced pager no longer
            // moves the dots.
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) return 0;
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Circles are 2 * radius wide with one radius between them.
        int contentWidth = count == 0 ? 0 : (int) Math.ceil(count * 2 * radius + (count - 1) * radius);
        // With 4 pages and a radius of 9, the content is 4 * 18 + 3 * 9 = 99 px wide and 18 px
        // tall. resolveSize then fits padding plus content into the parent's measure spec.
        int contentHeight = (int) Math.ceil(2 * radius);

        int width = resolveSize(getPaddingLeft() + contentWidth + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(getPaddingTop() + contentHeight + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) return;

        float step = 3 * radius;
        float rowWidth = count * 2 * radius + (count - 1) * radius;
        // A 300 px wide view with no padding and a 99 px row gives left = 100.5, so the centres
        // fall at 109.5, 136.5, 163.5 and 190.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            // Each centre is one radius in from its circle's left edge and one step of three radii
            // past the previous centre.
            float centerX = left + radius + i * step;
            canvas.drawCircle(centerX, centerY, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }
}
