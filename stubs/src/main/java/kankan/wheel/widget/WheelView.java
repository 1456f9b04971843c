/*
 * Stand-in for the kankan.wheel library's WheelView (android-wheel), which Maven Central does not
 * serve: a scroll wheel of an adapter's texts, built on the platform's NumberPicker. Only the
 * members the app calls.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends NumberPicker {
    private boolean cyclic;
    // NumberPicker always shows three rows; the requested count is kept for the caller's record.
    private int visibleItems = 5;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        int count = adapter.getItemsCount();
        String[] texts = new String[Math.max(count, 1)];
        for (int i = 0; i < count; i++) {
            CharSequence text = adapter.getItemText(i);
            texts[i] = text == null ? "" : text.toString();
        }
        if (count == 0) {
            texts[0] = "";
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        // NumberPicker clamps an out-of-range index to the ends, or wraps it when the wheel wraps;
        // android-wheel ignores such an index unless the wheel is cyclic.
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }
}
