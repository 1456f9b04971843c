/*
 * Extends HeaderView with a law type that sets the inherited colorRes field through LawHelper. The
 * type is read from the JournalHeaderView styleable in applyAttributes. setCurrentType later
 * replaces the type, recomputes colorRes and calls the superclass refresh.
 */
package se.priratia.journal.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import se.priratia.R;
import se.priratia.components.header.HeaderView;
import se.priratia.journal.enums.LawType;
import se.priratia.journal.helpers.LawHelper;

public class JournalHeaderView extends HeaderView {

    /* * *
     * PRIVATE MEMBERS
     * * */
    private LawType lawType;

    public JournalHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyAttributes(Context context, @Nullable AttributeSet attrs) {
        super.applyAttributes(context, attrs);

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.JournalHeaderView, 0, 0);

        try {
            // The assignment inside the argument stores the law type and passes it to getColorRes
            // in one step; -1 is what valueOf receives when the attribute is absent.
            colorRes = LawHelper.getColorRes(
                    this.lawType = LawType.valueOf(a.getInteger(0, -1))
            );
        } finally {
            a.recycle();
        }
    }

    public LawType getCurrentType() {
        return lawType;
    }

    public void setCurrentType(LawType lawType) {
        this.lawType = lawType;
        // Set before refresh is called, so the refresh sees the color for the new type.
        this.colorRes = LawHelper.getColorRes(lawType);

        super.refresh();
    }

}
