/*
 * Shows a one-line offline warning in the top toolbar. It starts with the plain offline text, and
 * setLastUpdatedTime switches to the "offline since" text once a time is known.
 */
package se.priratia.components.toolbars.toptoolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.priratia.mobilomsorg.R;

/**
 * The offline banner of a screen: no connection, and since when.
 */
public class ToolbarWarningView extends AppCompatTextView {

    public ToolbarWarningView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The constructor starts with the plain offline text, so the banner never shows empty or
        // layout text.
        setLastUpdatedTime(null);
    }

    /**
     * The time the connection was lost; null when it is not known.
     */
    public void setLastUpdatedTime(@Nullable Date lastUpdated) {
        // With a date, the time is formatted as hours and minutes in the device locale, for
        // example 14:05, and put into the "since" string; a null date goes back to the plain text.
        if (lastUpdated == null)
            setText(R.string.toolbar_warning_offline);
        else
            setText(getContext().getString(R.string.toolbar_warning_offline_since,
                    new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastUpdated)));
    }
}
