/*
 * Builds the visit-planning row that ToolbarTop creates on demand and places first in its action
 * area. The spinner fills the width left over by the two fixed buttons. A single click listener
 * serves both buttons and tells them apart by view id.
 */
package se.priratia.components.toolbars.toptoolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import se.priratia.mobilomsorg.R;

/**
 * The planning part of the top toolbar: the colleague to hand visits to, a button that hands the
 * chosen visits over (btnSwitchVisitsPlanner) and one that cancels planning (ivCancelVisitsPlanner).
 */
public class TaskPlannerToolbar extends LinearLayout {
    private final Spinner spinner;
    private final ImageButton switchButton;
    private final ImageButton cancelButton;

    public TaskPlannerToolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        spinner = new Spinner(context);
        // Width 0 with weight 1 gives the spinner all the space that the wrap-content buttons
        // leave free.
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        switchButton = new ImageButton(context);
        // These fixed ids are what let the shared click listener from setListeners() tell the
        // hand-over button from the cancel button.
        switchButton.setId(R.id.btnSwitchVisitsPlanner);
        switchButton.setImageResource(R.drawable.toolbar_done);
        switchButton.setContentDescription(context.getString(R.string.plan_visits_switch));
        addView(switchButton);

        cancelButton = new ImageButton(context);
        cancelButton.setId(R.id.ivCancelVisitsPlanner);
        cancelButton.setImageResource(R.drawable.ic_remove_circle_24px);
        cancelButton.setContentDescription(context.getString(R.string.cancel_planning));
        addView(cancelButton);
    }

    /**
     * The same click listener goes to both buttons, so it must check v.getId() to know which one
     * was pressed.
     */
    public void setListeners(AdapterView.OnItemSelectedListener selectedListener, View.OnClickListener clickListener) {
        spinner.setOnItemSelectedListener(selectedListener);
        switchButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /**
     * The hand-over button works only while enabled.
     */
    public void setSwitchEnabled(boolean enabled) {
        switchButton.setEnabled(enabled);
        // Alpha 0.4 dims the button while it is disabled, and full opacity returns when it is
        // enabled.
        switchButton.setAlpha(enabled ? 1f : 0.4f);
    }
}
