/*
 * A HeaderView that inflates the done-button layout into itself after the base class's setup, and
 * sets its color resource to aec_primary_900.
 */
package se.priratia.fragments.menus.mainmenu.activity.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import se.priratia.components.header.HeaderView;
import se.priratia.mobilomsorg.R;

/**
 * The activity form's header: the common heading and cancel button, plus a done button
 * (R.id.ivDone) that the form listens to.
 */
public class ActivityHeaderView extends HeaderView {

    public ActivityHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_activity_header_done, this, true);
    }

    @Override
    protected void applyAttributes(Context context, @Nullable AttributeSet attrs) {
        super.applyAttributes(context, attrs);
        // Assigned after the base call so it replaces whatever colorRes the base applyAttributes
        // set.
        colorRes = R.color.aec_primary_900;
    }
}
