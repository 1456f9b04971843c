/*
 * Inflates its own layout into the card, wires the header tap to toggle the content frame, and
 * sets the title from the cardTitle XML attribute. Callers then fill in the badge and the content
 * through the setters.
 */
package se.priratia.components.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import se.priratia.mobilomsorg.R;

/**
 * A card with a title, an optional badge and content that a tap on the title shows or hides.
 */
public class ExpandableCard extends CardView {

    private TextView titleView;
    private TextView badgeView;
    private FrameLayout contentView;

    public ExpandableCard(Context context) {
        this(context, null);
    }

    public ExpandableCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's views go inside this card, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_expandable_card, this, true);
        titleView = findViewById(R.id.tvCardTitle);
        badgeView = findViewById(R.id.tvCardBadge);
        contentView = findViewById(R.id.flCardContent);
        // Each tap flips the content between visible and gone; gone frees its space.
        findViewById(R.id.llCardHeader).setOnClickListener(v ->
                contentView.setVisibility(contentView.getVisibility() == VISIBLE ? GONE : VISIBLE));

        // With the one-argument constructor attrs is null, so the title stays empty until setTitle
        // is called.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExpandableCard, 0, 0);
        try {
            titleView.setText(a.getString(R.styleable.ExpandableCard_cardTitle));
        } finally {
            // The TypedArray is recycled even when setting the text throws.
            a.recycle();
        }
    }

    public void collapse() {
        contentView.setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBadge(String text, boolean visible, Drawable background) {
        badgeView.setText(text);
        // Text and background change even when visible is false.
        badgeView.setBackground(background);
        badgeView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Puts the view in place of the card's earlier content.
     */
    public void setContent(View view) {
        contentView.removeAllViews();
        contentView.addView(view);
    }
}
