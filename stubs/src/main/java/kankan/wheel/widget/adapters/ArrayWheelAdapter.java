/*
 * Stand-in for the kankan.wheel library's ArrayWheelAdapter (android-wheel), which Maven Central
 * does not serve: one wheel row per array element, shown by toString().
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        // A null element shows as "null" here; android-wheel calls toString() on it and so throws.
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
