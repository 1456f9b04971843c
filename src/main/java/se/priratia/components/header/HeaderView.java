/*
 * Inflates a header layout and wires its cancel icon to the optional cancel listener. It then lets
 * subclasses read XML attributes and applies the background colour, which is stored in colorRes
 * and drawn by refresh, a method subclasses can extend.
 */
package se.priratia.components.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import se.priratia.journal.listeners.OnJournalHeaderCancelListener;
import se.priratia.mobilomsorg.R;

/**
 * A coloured screen header: heading, sub-heading and a cancel button.
 */
public class HeaderView extends LinearLayout {

    /**
     * The background colour resource; 0 keeps the layout's background.
     */
    @ColorRes
    protected int colorRes;

    private TextView headingView;
    private TextView subHeadingView;
    private OnJournalHeaderCancelListener cancelListener;

    public HeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_header, this, true);
        headingView = findViewById(R.id.tvHeading);
        subHeadingView = findViewById(R.id.tvSubHeading);
        // The listener is read at tap time, so it can be set after construction; with none set,
        // the tap does nothing.
        findViewById(R.id.ivHeaderCancel).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.cancel();
            }
        });
        // applyAttributes runs inside this constructor, before a subclass's own field
        // initialisers. A subclass field assigned there that also has an initialiser is therefore
        // reset afterwards.
        applyAttributes(context, attrs);
        refresh();
    }

    /**
     * Reads the header's XML attributes; subclasses read their own after calling this.
     */
    protected void applyAttributes(Context context, @Nullable AttributeSet attrs) {
    }

    protected void refresh() {
        // 0 leaves the current background; a colour set earlier is not cleared.
        if (colorRes != 0) {
            setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    public void setHeading(String heading) {
        headingView.setText(heading);
    }

    public void setSubHeading(String subHeading) {
        subHeadingView.setText(subHeading);
    }

    public void setHeaderBackgroundColor(@ColorRes int colorRes) {
        this.colorRes = colorRes;
        refresh();
    }

    /**
     * How tall the header is drawn.
     */
    public enum HeaderHeight {
        /**
         * Heights in dp, turned into pixels by setHeaderHeight.
         */
        SMALL(48),
        LARGE(72);

        private final int dp;

        HeaderHeight(int dp) {
            this.dp = dp;
        }
    }

    public void setHeaderHeight(HeaderHeight height) {
        // This is only a minimum: e.g. LARGE at density 2 gives at least 144 px, and content can
        // make the header taller.
        setMinimumHeight((int) (height.dp * getResources().getDisplayMetrics().density));
    }

    public void setOnJournalHeaderCancelListener(OnJournalHeaderCancelListener listener) {
        this.cancelListener = listener;
    }
}
