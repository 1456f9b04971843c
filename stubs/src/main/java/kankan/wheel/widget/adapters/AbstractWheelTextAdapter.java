/*
 * Stand-in for the kankan.wheel library's AbstractWheelTextAdapter (android-wheel), which Maven
 * Central does not serve: the texts a WheelView shows.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter {
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);
}
