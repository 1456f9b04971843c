/*
 * Lists the current client's warnings, read once from the app-wide shared client LiveData while
 * the view is built. If that client has no warning list, or an empty one, only the
 * missing-warnings text is shown; otherwise a divided vertical RecyclerView gets an adapter over
 * the warnings. Nothing updates the view later, so a change to the client's warnings is only seen
 * by a newly built instance.
 */
package se.priratia.components.clientstart;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import se.priratia.MainApp;
import se.priratia.adapters.ClientWarningsAdapter;
import se.priratia.entities.ClientEntity;
import se.priratia.mobilomsorg.R;

/**
 * Vyn för klientens varningar.
 */
public class ClientWarningsContentView extends LinearLayout {

    private RecyclerView warningsList;
    private TextView warningsMissing;

    public ClientWarningsContentView(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Grafiskt upplägg av sidan.
     * @param context Context.
     */
    private void setupViews(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.client_warnings_content_view, this, true);

        warningsList = findViewById(R.id.rvWarnings);
        warningsMissing = findViewById(R.id.tvWarningsMissing);
        // getValue returns the LiveData's latest value at this moment without observing it, so the
        // client must already be stored there before this view is constructed.
        ClientEntity client = MainApp.getInstance().getSharedData().getClientLiveData().getValue();

        // A null list and an empty list are both treated as having no warnings.
        if (client.getWarningList() == null || client.getWarningList().isEmpty()) {
            warningsList.setVisibility(GONE);
            warningsMissing.setVisibility(VISIBLE);
        } else {
            warningsMissing.setVisibility(GONE);
            warningsList.setVisibility(VISIBLE);
            ClientWarningsAdapter warningsAdapter = new ClientWarningsAdapter(client.getWarningList());
            final DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            dividerDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.grey_dark_divider));
            warningsList.setAdapter(warningsAdapter);
            warningsList.addItemDecoration(dividerDecoration);
            warningsList.setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
