/*
 * Builds one answer option as a vertical layout, with the button above the image. The constructor
 * picks a radio button or check box and sets its text and checked state. The image stays hidden
 * until setImage supplies the fetched bitmap.
 */
package se.priratia.components.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * One option of a form question: a radio button or check box with its text, and the option's
 * image once it has been fetched. It shows the answer; it is not edited here.
 */
public class FormRbCbImageView extends LinearLayout {

    public enum Component {
        RADIO_BUTTON,
        CHECK_BOX
    }

    /**
     * The image view is created hidden and only becomes visible through setImage.
     */
    private final ImageView imageView;

    public FormRbCbImageView(Context context, Component component, String text, boolean checked, boolean allowMultiLine) {
        super(context);
        setOrientation(VERTICAL);
        // RADIO_BUTTON gives a RadioButton, and every other value gives a CheckBox.
        CompoundButton button = component == Component.RADIO_BUTTON ? new RadioButton(context) : new CheckBox(context);
        button.setText(text);
        button.setChecked(checked);
        // The button is disabled, so the user cannot change the checked state that was passed in.
        button.setEnabled(false);
        // Without allowMultiLine, long option text is kept to a single line.
        if (!allowMultiLine) button.setSingleLine(true);
        addView(button);
        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        addView(imageView);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // The view is made visible together with the bitmap, so the option takes up no space
        // before an image arrives.
        imageView.setVisibility(VISIBLE);
    }
}
