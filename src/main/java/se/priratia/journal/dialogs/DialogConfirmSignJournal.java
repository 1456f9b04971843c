package se.priratia.journal.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import se.priratia.dialogs.base.DialogDescription;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * <p>This dialog will provide the option to receive a confirmation that the user
 * is going to sign a journal entry.</p>
 */
public class DialogConfirmSignJournal extends DialogDescription implements JDialogFragment {

    /**
     * This contains the customer info that will be highlighted in the description.
     */
    private String customerInfo;

    /**
     * @return a new instance of this class.
     */
    public static DialogConfirmSignJournal newInstance() {
        return new DialogConfirmSignJournal();
    }

    @Override
    protected int getNegativeButtonText() {
        return R.string.cancel;
    }

    /**
     * Collects Bundle arguments and stores in the class.
     *
     * @param args contains all Bundle arguments.
     */
    @Override
    public void readArguments(Bundle args) {
        // customerInfo is null if the key is absent. args itself must not be null here.
        this.customerInfo = args.getString("customerInfo");
    }

    @Override
    protected int getPositiveButtonText() {
        return R.string.sign;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.dialog_confirm_sign_journal_title);
    }

    @Override
    protected boolean isPositiveButtonVisible() {
        return true;
    }

    @Override
    protected String getDescription() {
        // The customer info is always the tail of the description. styleDescription depends on
        // this.
        return Utils.concatToString(getResources().getString(R.string.dialog_confirm_sign_journal_description), "\n", customerInfo);
    }

    @Override
    protected void styleDescription(Spannable spannable) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.grey_dark));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // For example, a 20-character prompt plus "\n" plus 8 characters of info gives length 29
        // and from 21, so the span covers exactly the info.
        int length = getDescription().length();
        // customerInfo must be non-null, because length() on null throws.
        int customerInfoLength = customerInfo.length();
        int from = length - customerInfoLength;
        // With INCLUSIVE_INCLUSIVE, text inserted at either edge of the span also gets the color
        // and bold style.
        int flag = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
        spannable.setSpan(colorSpan, from, length, flag);
        spannable.setSpan(boldSpan, from, length, flag);
    }
}
