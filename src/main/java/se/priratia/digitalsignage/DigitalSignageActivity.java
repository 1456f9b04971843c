/*
 * Hosts the signing screen for the client held in the app's shared client data. It fills in the
 * name and number from the intent extras and hands the fragment manager and the starting page to
 * the SignsetTabView. It registers itself with DSFragmentOrganizer so pages and requests can reach
 * its title and progress bar. When the tab view reports a page change, it fetches that page's data
 * through AsyncRequestUtil and passes the answer back to the tab view, unless the screen has been
 * destroyed by then.
 */
package se.priratia.digitalsignage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;

import se.priratia.MainApp;
import se.priratia.digitalsignage.components.SignsetTabView;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.fragments.DSFragmentOrganizer;
import se.priratia.digitalsignage.listeners.OnSignsetsCompleteListener;
import se.priratia.digitalsignage.listeners.OnWhenNeededSignsetsCompleteListener;
import se.priratia.digitalsignage.requests.AsyncRequestUtil;
import se.priratia.entities.ClientEntity;
import se.priratia.listeners.OnTabChangeListener;
import se.priratia.mobilomsorg.R;

/**
 * The signing screen of the current client, opened from the visit details with the client's name
 * ("first_and_last_name"), number ("social_security_number") and optionally the page ("tab":
 * "tab_when_needed"). Page 0 lists the signsets, page 1 the when-needed templates; each is read
 * again when its page is shown.
 */
public class DigitalSignageActivity extends AppCompatActivity implements OnTabChangeListener {

    private SignsetTabView tabView;
    private View progress;
    /**
     * Counts showProgress calls not yet matched by hideProgress; the bar stays up while the count
     * is above zero.
     */
    private int progressCount;
    private int clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_signage);
        // Registered before anything else, and undone in onDestroy, so progress and title calls
        // routed through DSFragmentOrganizer reach this screen for its whole life.
        DSFragmentOrganizer.attach(this);

        // An empty Bundle is used when there are no extras, so the lookups below return null
        // rather than failing on a null Bundle.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ((TextView) findViewById(R.id.tvClientName)).setText(extras.getString("first_and_last_name"));
        ((TextView) findViewById(R.id.tvSocialSecurityNumber)).setText(extras.getString("social_security_number"));
        progress = findViewById(R.id.pbSignsetProgress);

        ClientEntity client = MainApp.getInstance().getSharedData().getClientLiveData().getValue();
        // The id is read once here and used for every later page request.
        clientId = client.getID();

        tabView = findViewById(R.id.stvSignsets);
        tabView.setUp(getSupportFragmentManager(), extras.getString("tab"), this);
    }

    @Override
    protected void onDestroy() {
        DSFragmentOrganizer.detach(this);
        super.onDestroy();
    }

    @Override
    public void onTabChanged(int tab) {
        // Page 0 asks only for signsets, with the when-needed listener slot left null; any other
        // page asks only for when-needed templates.
        if (tab == 0) {
            AsyncRequestUtil.getInstance().requestSignsets(clientId, null, null, new OnSignsetsCompleteListener() {
                @Override
                public void onSignsetsComplete(ArrayList<SignsetEntity> signsets, Date date) {
                    // The answer arrives asynchronously and may come after the screen is gone; it
                    // is then dropped.
                    if (!isDestroyed()) {
                        tabView.updateSignsets(signsets, date);
                    }
                }
            }, null);
        } else {
            AsyncRequestUtil.getInstance().requestSignsets(clientId, null, null, null, new OnWhenNeededSignsetsCompleteListener() {
                @Override
                public void onWhenNeededSignsetsComplete(ArrayList<SignsetEntity> whenNeededSignsets, Date date) {
                    if (!isDestroyed()) {
                        tabView.setUpWhenNeededTemplates(whenNeededSignsets);
                    }
                }
            });
        }
    }

    public void showProgress() {
        progressCount++;
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Clamped at zero so an extra hideProgress cannot push the count below zero. For example,
        // two requests show the bar and one hides it: the count is 1 and the bar stays. When the
        // second hides it, the count is 0 and the bar goes.
        progressCount = Math.max(0, progressCount - 1);
        if (progressCount == 0) {
            progress.setVisibility(View.GONE);
        }
    }
}
