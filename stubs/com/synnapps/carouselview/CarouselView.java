// Stand-in for the carousel library's CarouselView, which Maven Central does not serve: it asks
// the listener for each page once laid out and shows the pages side by side, one page wide each,
// in a horizontal scroll.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CarouselView extends HorizontalScrollView {
    private final LinearLayout pages;
    private int pageCount;
    private ViewListener viewListener;
    private final Runnable populate = new Runnable() {
        @Override
        public void run() {
            pages.removeAllViews();
            for (int i = 0; viewListener != null && i < pageCount; i++)
                pages.addView(viewListener.setViewForPosition(i), new LinearLayout.LayoutParams(pageWidth(), LayoutParams.MATCH_PARENT));
        }
    };

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        addView(pages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageCount(int count) {
        pageCount = count;
        refresh();
    }

    public void setViewListener(ViewListener listener) {
        viewListener = listener;
        refresh();
    }

    // Pages are made after the screen has started, as the library makes them on layout.
    private void refresh() {
        removeCallbacks(populate);
        post(populate);
    }

    private int pageWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < pages.getChildCount(); i++)
            pages.getChildAt(i).getLayoutParams().width = w;
        pages.requestLayout();
    }
}
