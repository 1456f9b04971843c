/*
 * Shows a dialog with up to three wheel pickers (left, right and bottom) and reports the chosen
 * values to a listener. Callers configure the wheels with setValues or setNumericRange, and
 * optionally setBottomRowVisibility, before the dialog is created. onCreate then applies the
 * stored adapters, start positions and row visibility once, after inflating the given layout. A
 * wheel whose view is missing from the layout, or that has no adapter, is left unset. The OK
 * button sends one value per wheel, and both buttons dismiss.
 */
package se.priratia.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import se.priratia.mobilomsorg.R;

public class WheelDialog extends AlertDialog implements View.OnClickListener {

    public enum WheelLocation {
        LEFT,
        RIGHT,
        BOTTOM;

        public static WheelLocation get(int index) {
            // Maps 0, 1 and 2 to LEFT, RIGHT and BOTTOM in declaration order; any other index
            // throws ArrayIndexOutOfBoundsException.
            return values()[index];
        }
    }

    private Context context;
    private Object []leftValues;
    private Object []rightValues;
    private Object []bottomValues;
    private AbstractWheelTextAdapter leftAdapter;
    private AbstractWheelTextAdapter rightAdapter;
    private AbstractWheelTextAdapter bottomAdapter;
    private WheelView leftWheel;
    private WheelView rightWheel;
    private WheelView bottomWheel;
    /**
     * Start positions are set only by setNumericRange, so array-backed wheels start at the int
     * default of 0.
     */
    private int leftCurrentItem;
    private int rightCurrentItem;
    private int bottomCurrentItem;
    private String title;
    private OnWheelDialogListener listener;
    private int layoutId;
    private boolean hasBottomTitleRow;
    private int bottomRowVisibility;

    public interface OnWheelDialogListener {
        void onWheelSelected(Object leftObject, Object rightObject, Object bottomObject);
    }

    public WheelDialog(Context context, int layoutId, String title, OnWheelDialogListener listener) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;
        this.title = title;
        this.listener = listener;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Numeric wheels wrap around from the last item to the first, and in the wheeldialog3 layout
     * each wheel shows four items at a time.
     */
    private void setupWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
        if (adapter instanceof NumericWheelAdapter) {
            wheel.setCyclic(true);
        }
        if (layoutId == R.layout.wheeldialog3) {
            wheel.setVisibleItems(4);
        }
        wheel.setViewAdapter(adapter);
    }

    /**
     * The visibility is only recorded here and applied in onCreate, so it takes effect only when
     * set before the dialog is first shown.
     */
    public void setBottomRowVisibility(int visibility) {
        hasBottomTitleRow = true;
        bottomRowVisibility = visibility;
    }

    /**
     * On OK, an array wheel reports the array element at its current index; calling this again for
     * the same location replaces both the array and the adapter.
     */
    public void setValues(WheelLocation where, Object []values) {
        if (where == WheelLocation.LEFT) {
            leftValues = values;
            leftAdapter = new ArrayWheelAdapter<Object>(context, values);
        } else if (where == WheelLocation.RIGHT) {
            rightValues = values;
            rightAdapter = new ArrayWheelAdapter<Object>(context, values);
        } else if (where == WheelLocation.BOTTOM) {
            bottomValues = values;
            bottomAdapter = new ArrayWheelAdapter<Object>(context, values);
        }
    }

    /**
     * currentValue goes straight to setCurrentItem as the wheel's start position. No values array
     * is stored here, so on OK the wheel reports its current item index as an Integer.
     */
    public void setNumericRange(WheelLocation where, int start, int end, int currentValue, String labels) {
        if (where == WheelLocation.LEFT) {
            leftAdapter = new NumericWheelAdapter(context, start, end, labels);
            leftCurrentItem = currentValue;
        } else if (where == WheelLocation.RIGHT) {
            rightAdapter = new NumericWheelAdapter(context, start, end, labels);
            rightCurrentItem = currentValue;
        } else if (where == WheelLocation.BOTTOM) {
            bottomAdapter = new NumericWheelAdapter(context, start, end, labels);
            bottomCurrentItem = currentValue;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button reports; cancel or any other view dismisses without calling the
        // listener.
        if (v.getId() == R.id.wheeldialog_btnok) {
            Object left = null;
            Object right = null;
            Object bottom = null;
            // Each location yields its array element when values were given, else the wheel's
            // current index, else null when the layout has no such wheel.
            if (leftValues != null) {
                left = leftValues[leftWheel.getCurrentItem()];
            } else if (leftWheel != null) {
                left = leftWheel.getCurrentItem();
            }
            if (rightValues != null) {
                right = rightValues[rightWheel.getCurrentItem()];
            } else if (rightWheel != null) {
                right = rightWheel.getCurrentItem();
            }
            if (bottomValues != null) {
                bottom = bottomValues[bottomWheel.getCurrentItem()];
            } else if (bottomWheel != null) {
                bottom = bottomWheel.getCurrentItem();
            }
            listener.onWheelSelected(left, right, bottom);
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        ((TextView)findViewById(R.id.wheeldialog_title)).setText(title);
        leftWheel = findViewById(R.id.wheeldialog_wheel_left);
        rightWheel = findViewById(R.id.wheeldialog_wheel_right);
        bottomWheel = findViewById(R.id.wheeldialog_wheel_bottom);
        if (leftWheel != null && leftAdapter != null) {
            setupWheel(leftWheel, leftAdapter);
            leftWheel.setCurrentItem(leftCurrentItem);
        }
        if (rightWheel != null && rightAdapter != null) {
            setupWheel(rightWheel, rightAdapter);
            rightWheel.setCurrentItem(rightCurrentItem);
        }
        if (bottomWheel != null && bottomAdapter != null) {
            setupWheel(bottomWheel, bottomAdapter);
            bottomWheel.setCurrentItem(bottomCurrentItem);
        }
        ((Button)findViewById(R.id.wheeldialog_btnok)).setOnClickListener(this);
        ((Button)findViewById(R.id.wheeldialog_btncancel)).setOnClickListener(this);
        // The bottom title row is touched only after setBottomRowVisibility was called, so layouts
        // without that row work as long as it is not called.
        if (hasBottomTitleRow) {
            View v = findViewById(R.id.wheeldialog_bottom_title_row);
            v.setVisibility(bottomRowVisibility);
        }
    }
}
