// Stand-in for the auto image slider library, which no registry here serves.
// A plain view that shows its adapter's current page and, when cycling, moves back and forth every scroll time.
// It draws no indicator and no page animation.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;

public class SliderView extends FrameLayout {
    public static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private SliderViewAdapter<?> adapter;
    private int position;
    private int step = 1;
    private long scrollTimeMillis = 2000;
    private boolean autoCycle;
    private final Runnable cycle = this::nextPage;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setOnDataSetChanged(this::showPage);
        position = 0;
        showPage();
    }

    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /**
     * The direction is ignored here, so this stub always cycles back and forth, while the
     * library's SliderView can also cycle only left or only right.
     */
    public void setAutoCycleDirection(int direction) {
    }

    public void setIndicatorSelectedColor(int color) {
    }

    public void setIndicatorUnselectedColor(int color) {
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMillis = seconds * 1000L;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    public void startAutoCycle() {
        removeCallbacks(cycle);
        if (autoCycle) {
            postDelayed(cycle, scrollTimeMillis);
        }
    }

    /**
     * The listener is dropped and never called, while the library's SliderView calls it when an
     * indicator is clicked.
     */
    public void setOnIndicatorClickListener(DrawController.ClickListener listener) {
    }

    public int getCurrentPagePosition() {
        return position;
    }

    private void nextPage() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 1) {
            if (position + step < 0 || position + step >= count) {
                step = -step;
            }
            position += step;
            showPage();
        }
        startAutoCycle();
    }

    private void showPage() {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        position = Math.min(position, adapter.getCount() - 1);
        addView(page(adapter, position));
    }

    private <VH extends SliderViewAdapter.ViewHolder> View page(SliderViewAdapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
