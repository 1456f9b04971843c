package se.priratia.components.toolbars.toptoolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.activity.ComponentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

/**
 * The toolbar at the top of a screen. The title shows the current screen's info, the subtitle the
 * number of unread chat messages, and the toolbar is dimmed while offline.
 */
public class ToolbarTop extends Toolbar {

    private static final float OFFLINE_ALPHA = 0.5f;

    public ToolbarTop(Context context) {
        super(context);
    }

    public ToolbarTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentFragmentInfo(String fragmentInfo) {
        setTitle(fragmentInfo);
    }

    /**
     * Clears the screen info.
     */
    public void reset() {
        setTitle(null);
    }

    /**
     * Zero or less hides the count.
     */
    public void setMessageCount(int messageCount) {
        setSubtitle(messageCount > 0 ? String.valueOf(messageCount) : null);
    }

    /**
     * Shows the back arrow, which goes back as the system back button does, or hides it.
     */
    public void setBackEnabled(boolean backEnabled) {
        if (backEnabled) {
            setNavigationIcon(AppCompatResources.getDrawable(getContext(), androidx.appcompat.R.drawable.abc_ic_ab_back_material));
            setNavigationOnClickListener(v -> {
                if (getContext() instanceof ComponentActivity)
                    ((ComponentActivity) getContext()).getOnBackPressedDispatcher().onBackPressed();
            });
        } else {
            setNavigationIcon(null);
            setNavigationOnClickListener(null);
        }
    }

    public void showOnline() {
        setAlpha(1f);
    }

    public void showOffline() {
        setAlpha(OFFLINE_ALPHA);
    }
}
