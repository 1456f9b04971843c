/*
 * Shows a notice with a title, a text and an optional icon, all taken from the fragment's
 * arguments, and closes when the user taps anywhere on it. The text comes either from a string
 * resource id or from an HTML string in which a section marked with "[/" and "/]" is drawn struck
 * through. onViewCreated finds the views before populateFromArguments fills them, and onDestroy
 * marks app data as updated.
 */
package se.priratia.fragments.actions;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import se.priratia.MainApp;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;

public class NotifyFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView textView;
    private ImageView iconView;
    /**
     * A single span object is shared by every instance of this fragment.
     */
    private static final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    @SuppressWarnings("deprecation")
    private void populateFromArguments() {

        Bundle bundle = getArguments();

        if (bundle != null) {

            titleView.setText(bundle.getString("NTI"));

            // -1 means no resource id was passed, so the text comes from "NTT" instead.
            int stringResourceId = bundle.getInt("NFS", -1);

            if(stringResourceId == -1) {
                String stringWithStrikethrough = bundle.getString("NTT");
                if(stringWithStrikethrough != null) {
                    try {
                        CharSequence spanned = Html.fromHtml(stringWithStrikethrough).toString();

                        // Offsets are measured on the plain text of the HTML while the markers are
                        // still present, and the end is reduced by 2 for the "[/" removed ahead of
                        // it. Example: "ab[/cd/]e" gives start 2 and "/]" at 6, so end 4; after
                        // removing the markers, "cd" in "abcde" at 2 to 4 is struck through.
                        // Without markers both offsets are 0 and the span is empty.
                        int start = (spanned.toString().contains("[/")) ? spanned.toString().indexOf("[/") : 0;
                        int end = spanned.toString().contains("/]") ? spanned.toString().indexOf("/]") - 2 : 0;

                        String formatted = stringWithStrikethrough.replace("[/", "");
                        formatted = formatted.replace("/]", "");

                        // BufferType.SPANNABLE makes getText return a Spannable, so the cast on
                        // the next line can add the span.
                        textView.setText(Html.fromHtml(formatted), TextView.BufferType.SPANNABLE);
                        ((Spannable)textView.getText()).setSpan(strikethroughSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    catch (Exception e) {
                        // An error is logged and the notice still appears, possibly without the
                        // strikethrough.
                        Logger.logWithReporting("NotifyScreen, setExtras()", e, false, true);
                    }
                }
            }
            else {
                String descriptionString = getString(stringResourceId);
                textView.setText(Html.fromHtml(descriptionString));
            }

            int iconResourceId = bundle.getInt("NIC", -1);
            // Without an "NIC" value the icon keeps the layout's default.
            if (iconResourceId > -1) {
                iconView.setImageResource(iconResourceId);
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Set here because onDestroy uses mainApp.
        mainApp = MainApp.getInstance();

        titleView = rootView.findViewById(R.id.notify_title);

        textView = rootView.findViewById(R.id.notify_text);

        iconView = rootView.findViewById(R.id.notify_icon);

        // The whole root view acts as a dismiss button.
        rootView.setOnClickListener(this);

        populateFromArguments();

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_notify, container, false);

        return rootView;

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        mainApp.markUpdated();

    }

    @Override
    public void onClick(View view) {
        goBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
    }
}
