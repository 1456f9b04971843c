/*
 * Shows a month calendar with the current client's planned visits for the chosen day below it.
 * onResume fetches the client's tasks through RequestUtil into tasks. The fetch callback and the
 * calendar's date listener both call showDay, which filters tasks by selectedDay into the list
 * adapter. selectedDay starts at the current time, so today's visits appear once the tasks arrive.
 */
package se.priratia.fragments.menus.clientmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

import se.priratia.adapters.EntityAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.interfaces.IEntity;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;

/**
 * The calendar tab of the client menu (setting showCalOnClient): a month, and the client's visits
 * planned on the chosen day.
 */
public class ClientCalendarFragment extends BaseFragment {
    /**
     * Replaced whole by each fetch result. It is empty until the first callback, so a date tap
     * before then shows an empty list.
     */
    private EntityCollection tasks = new EntityCollection();
    private final Calendar selectedDay = Calendar.getInstance();
    private EntityAdapter adapter;

    /**
     * Rebuilds the day list from all tasks on every call. A task matches when its planned start
     * falls on the same year and day of year as selectedDay, using the default time zone. Tasks
     * without a planned start never show.
     */
    private void showDay() {
        EntityCollection dayTasks = new EntityCollection();
        // A single Calendar is reused for every task, with setTime overwriting it each time.
        Calendar planned = Calendar.getInstance();
        for (IEntity entity : tasks) {
            TaskEntity task = (TaskEntity) entity;
            if (task.getPlannedStart() == null)
                continue;
            planned.setTime(task.getPlannedStart());
            // Comparing year and day of year ignores the time of day, so visits at 08:00 and 23:30
            // on the chosen date both match.
            if (planned.get(Calendar.YEAR) == selectedDay.get(Calendar.YEAR)
                    && planned.get(Calendar.DAY_OF_YEAR) == selectedDay.get(Calendar.DAY_OF_YEAR))
                dayTasks.add(task);
        }
        dayTasks.sortItems();
        adapter.setItems(dayTasks);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_client_calendar, container, false);

        adapter = new EntityAdapter(R.layout.list_generic_row, new EntityCollection(), EntityAdapter.AdapterType.TASK, "ClientCalendarFragment");
        ((ListView) rootView.findViewById(R.id.lvCalendarVisits)).setAdapter(adapter);

        CalendarView calendar = rootView.findViewById(R.id.cvClientCalendar);
        calendar.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            // set changes only the date fields, and keeps the time of day, which showDay ignores.
            // CalendarView's month is zero-based, like Calendar's.
            selectedDay.set(year, month, dayOfMonth);
            showDay();
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ClientEntity client = mainApp.getSharedData().getClientLiveData().getValue();
        // When no client is selected, nothing is fetched and the list keeps what it showed.
        if (client == null)
            return;
        RequestUtil.getInstance().getClientTasks(client, false, (requestCode, resultCode, data) -> {
            CacheableData cached = data != null ? (CacheableData) data.getSerializable("cached_data") : null;
            // A null view means the layout was destroyed before the callback came, so neither
            // tasks nor the adapter is touched.
            if (cached == null || getView() == null)
                return;
            tasks = cached.getObject();
            showDay();
        });
    }
}
