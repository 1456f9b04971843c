package se.priratia.journal.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import se.priratia.entities.ClientEntity;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * Single bold line showing "name - person id". It shows placeholders until a client is set.
 */
public class JournalClientInfoView extends androidx.appcompat.widget.AppCompatTextView {

    /* * *
     * PRIVATE MEMBERS
     * * */
    private ClientEntity client;


    /**
     * Constructor
     *
     * @param context Reference to the context.
     * @param attrs   The attribute set.
     */
    public JournalClientInfoView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Sets up the component.
     * Prettifies the item and sets the placeholder.
     */
    private void setup() {
        setGravity(Gravity.CENTER);

        // The same quarter-margin padding is used on all four sides.
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin_standard_quarter);
        setPadding(padding, padding, padding, padding);
        setTypeface(null, Typeface.BOLD);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_extra_light));
        // Placeholder name and person id until setClientEntity is called with a non-null client.
        setInfoText(getContext().getString(R.string.uph_name), getContext().getString(R.string.uph_personid));
    }

    /**
     * Sets the info text
     *
     * @param textName The client name
     * @param personId The client Id
     */
    private void setInfoText(String textName, String personId) {
        // Joins the two parts with " - ", for example "First Last - id".
        this.setText(Utils.join(" - ", textName, personId));
    }

    /**
     * Refresh client information
     */
    private void refresh() {
        // A null client leaves the current text unchanged; the placeholders are not restored.
        if (null != client) {
            // First and last name are joined with a space before being combined with the person
            // id.
            setInfoText(
                    Utils.join(
                            " ",
                            client.getFirstName(),
                            client.getLastName()
                    ), client.getPersonID()
            );
        }
    }

    /**
     * Sets the client properties
     *
     * @param client The client.
     */
    public void setClientEntity(ClientEntity client) {
        this.client = client;
        refresh();
    }
}
