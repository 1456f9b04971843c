/*
 * Holds a health-plan category's display name with one of three banner colours, and turns that
 * colour into an Android colour resource id for whatever draws the banner.
 */
package se.priratia.journal.viewmodel;

import androidx.annotation.ColorRes;

import se.priratia.mobilomsorg.R;

public class HealthPlanCategoryEntry {

    public enum BackgroundColor
    {
        BANNER_GREEN,
        BANNER_YELLOW,
        BANNER_BLUE
    }

    private BackgroundColor backgroundColor;
    private String name;

    public HealthPlanCategoryEntry (String name, BackgroundColor bc)
    {
        this.name = name;
        this.backgroundColor = bc;
    }

    @ColorRes
    public int getColorRes() {
        // Each enum value maps to its own colour resource; the default branch also returns green.
        switch (backgroundColor)
        {
            case BANNER_GREEN: return  R.color.health_plan_green;
            case BANNER_YELLOW: return R.color.health_plan_yellow;
            case BANNER_BLUE: return R.color.health_plan_blue;
            default: return  R.color.health_plan_green;
        }
    }

    public String getName() {
        return name;
    }
}
