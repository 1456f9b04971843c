/*
 * Keeps all entities in allItems and shows a derived list, items, which filterItems rebuilds from
 * allItems using the done-visits flag and the search text. initialize re-runs that filter with the
 * last published search. The Filter from getFilter runs the same filterItems and publishes its
 * result into items. getView picks a binder by the entity's class, and each binder fills only the
 * row views the layout has. A visit's checked state lives on the TaskEntity itself, so it survives
 * refiltering and row recycling.
 */
package se.priratia.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.priratia.components.EntityCollection;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.ClientNoteEntity;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

/**
 * List adapter for the entity lists (visits, group visits, clients). It shows a filtered view of
 * its items: the search text given to getFilter, and for visits optionally without done visits.
 * Positions given to getItem, toggleSelection and the selection callback are positions in that
 * view.
 */
public class EntityAdapter extends BaseAdapter implements Filterable {

    /**
     * Stored and returned by getType only; binding goes by the entity's class, not by this value.
     */
    public enum AdapterType {
        TASK,
        GROUP_TASK,
        CLIENT,
        NOTE,
        RESOURCE
    }

    public interface OnSelectedPositionsListener {
        void onSelectedPositions(List<Integer> positions);
    }

    /**
     * The layout resource is inflated for new rows; setText and the binders skip views it lacks.
     */
    private final int layout;
    private final AdapterType type;
    private final String tag;
    /**
     * When true and a visit has a client name, the title shows the name and the subtitle shows the
     * visit title.
     */
    private final boolean showClientName;
    /**
     * Guards toggleSelection only; getSelectedPositions still reports any checked visits.
     */
    private final boolean selectable;
    private final View.OnClickListener iconClickListener;
    /**
     * items is always rebuilt from allItems and is never edited directly.
     */
    private EntityCollection allItems;
    private EntityCollection items = new EntityCollection();
    private boolean hideDoneVisits;
    /**
     * The last published search, reused by initialize so that new data or a done-visits change
     * keeps the current search.
     */
    private CharSequence searchText = "";
    /**
     * Created on first use and then reused.
     */
    private Filter filter;

    public EntityAdapter(int layout, EntityCollection items, AdapterType type, String tag) {
        // Defaults: client names shown, rows selectable, no icon listener.
        this(layout, items, type, tag, true, true, null);
    }

    public EntityAdapter(int layout, EntityCollection items, AdapterType type, String tag, boolean showClientName) {
        this(layout, items, type, tag, showClientName, true, null);
    }

    public EntityAdapter(int layout, EntityCollection items, AdapterType type, String tag, boolean showClientName, boolean selectable) {
        this(layout, items, type, tag, showClientName, selectable, null);
    }

    /**
     * @param iconClickListener Gets the clicks on the phone and SMS icons of client rows; the
     *                          number is the clicked view's tag.
     */
    public EntityAdapter(int layout, EntityCollection items, AdapterType type, String tag, View.OnClickListener iconClickListener) {
        this(layout, items, type, tag, true, true, iconClickListener);
    }

    private EntityAdapter(int layout, EntityCollection items, AdapterType type, String tag, boolean showClientName, boolean selectable, View.OnClickListener iconClickListener) {
        this.layout = layout;
        this.type = type;
        this.tag = tag;
        this.showClientName = showClientName;
        this.selectable = selectable;
        this.iconClickListener = iconClickListener;
        setItems(items);
    }

    /**
     * Rebuilds the shown items from all items, the search text and the done-visits setting.
     */
    public void initialize() {
        items = filterItems(searchText);
        notifyDataSetChanged();
    }

    public void setItems(EntityCollection items) {
        // null becomes an empty collection; otherwise the given collection is kept by reference,
        // so later changes to it show at the next initialize.
        this.allItems = items != null ? items : new EntityCollection();
        initialize();
    }

    public void setHideDoneVisits(boolean hideDoneVisits) {
        this.hideDoneVisits = hideDoneVisits;
        initialize();
    }

    /**
     * Checks or unchecks the visit at that position and shows the state on its row.
     */
    public void toggleSelection(View row, int position) {
        // The position is in the filtered view; the entity is fetched before the selectable check.
        IEntity entity = items.get(position);
        if (!selectable || !(entity instanceof TaskEntity))
            return;
        TaskEntity task = (TaskEntity) entity;
        // The state is stored on the entity; showSelection paints this row now, and bindTask
        // repaints it when the row is bound again.
        task.setIsChecked(!task.isChecked());
        showSelection(row, task.isChecked());
    }

    /**
     * Hands the positions of the checked visits to the listener, then unchecks them all when
     * clearSelection is set.
     */
    public void getSelectedPositions(OnSelectedPositionsListener listener, boolean clearSelection) {
        List<Integer> positions = new ArrayList<>();
        // Example: items [checked visit, client, unchecked visit, checked visit] gives positions
        // [0, 3].
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof TaskEntity && ((TaskEntity) items.get(i)).isChecked())
                positions.add(i);
        }
        // The listener runs synchronously before any clearing, so it still sees those items at
        // those positions as checked.
        listener.onSelectedPositions(positions);

        if (clearSelection) {
            // Only shown visits are unchecked; checked visits hidden by the filter keep their
            // state.
            for (int position : positions)
                ((TaskEntity) items.get(position)).setIsChecked(false);
            notifyDataSetChanged();
        }
    }

    public IEntity findById(int id) {
        // Searches allItems, so it also finds filtered-out items; only Integer IDs can match, and
        // the first match wins.
        for (IEntity entity : allItems) {
            Object entityId = entity.getID();
            if (entityId instanceof Integer && (Integer) entityId == id)
                return entity;
        }
        return null;
    }

    /**
     * Refreshes the rows after an item has changed in place.
     */
    public void updateItem(IEntity entity) {
        // indexOf relies on equals; whether or not the entity is found, the view is rebuilt.
        int index = allItems.indexOf(entity);
        if (index > -1)
            allItems.set(index, entity);
        initialize();
    }

    public AdapterType getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the filter changes the view.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; each binder overwrites the views it sets.
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        IEntity entity = items.get(position);

        if (entity instanceof TaskEntity)
            bindTask(row, (TaskEntity) entity);
        else if (entity instanceof ClientEntity)
            bindClient(row, (ClientEntity) entity);
        else if (entity instanceof ResourceEntity)
            bindResource(row, (ResourceEntity) entity);
        else if (entity instanceof ClientNoteEntity)
            bindNote(row, (ClientNoteEntity) entity);
        else
            setText(row, R.id.tvRowTitle, String.valueOf(entity));

        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    EntityCollection filtered = filterItems(constraint);
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A null constraint is stored as "", so a later initialize applies no search.
                    searchText = constraint == null ? "" : constraint;
                    items = (EntityCollection) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private EntityCollection filterItems(CharSequence constraint) {
        // Trimmed and lower-cased in the default locale: "  ANNA " becomes "anna". An empty result
        // skips the text check.
        String search = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        EntityCollection result = new EntityCollection();
        // Iterates a snapshot copy of allItems rather than the live collection.
        for (IEntity entity : new ArrayList<>(allItems)) {
            // The done-visits flag only drops visits; clients, notes and resources always pass it.
            if (hideDoneVisits && entity instanceof TaskEntity && isDone((TaskEntity) entity))
                continue;
            if (!search.isEmpty() && !searchableText(entity).toLowerCase(Locale.getDefault()).contains(search))
                continue;
            result.add(entity);
        }
        return result;
    }

    private static boolean isDone(TaskEntity task) {
        // Done needs both a start and a length; a start alone shows as started in bindTask.
        return task.getDoneStart() != null && task.getDoneLength() != null;
    }

    private static String searchableText(IEntity entity) {
        if (entity instanceof ClientEntity) {
            ClientEntity client = (ClientEntity) entity;
            // Both name orders are included, so "anna svensson" and "svensson anna" both match, as
            // does the person ID.
            return client.getFirstName() + " " + client.getLastName() + " " + client.getLastName() + " " + client.getFirstName() + " " + client.getPersonID();
        }
        if (entity instanceof TaskEntity) {
            TaskEntity task = (TaskEntity) entity;
            return task.getFirstName() + " " + task.getLastName() + " " + task.getTitle();
        }
        if (entity instanceof ResourceEntity) {
            ResourceEntity resource = (ResourceEntity) entity;
            return resource.getFirstName() + " " + resource.getLastName();
        }
        return String.valueOf(entity);
    }

    private void bindTask(View row, TaskEntity task) {
        Date start = task.getPlannedStart();
        String time = "";
        if (start != null) {
            // Compares formatted dates: today's visits show only the time, other days the date and
            // time.
            boolean today = CalendarUtil.formatDate(start).equals(CalendarUtil.formatDate(new Date()));
            time = CalendarUtil.format2(start, today ? CalendarUtil.DateFormat.TIME : CalendarUtil.DateFormat.DATE_TIME);
        }
        setText(row, R.id.tvRowTime, time);

        // Trimming means a missing first or last name leaves no stray space; an empty name makes
        // the visit title the row title, with an empty subtitle.
        String name = Utils.concatToString(nullToEmpty(task.getFirstName()), " ", nullToEmpty(task.getLastName())).trim();
        setText(row, R.id.tvRowTitle, showClientName && !name.isEmpty() ? name : nullToEmpty(task.getTitle()));
        setText(row, R.id.tvRowSubtitle, showClientName && !name.isEmpty() ? nullToEmpty(task.getTitle()) : "");

        TextView title = row.findViewById(R.id.tvRowTitle);
        if (title != null) {
            // The strike-through is removed again in the else branch because rows are recycled.
            if (task.isUnbooked())
                Utils.addStrikeThrough(title);
            else
                Utils.removeStrikeThrough(title);
        }

        ImageView status = row.findViewById(R.id.ivRowStatus);
        if (status != null) {
            if (isDone(task)) {
                status.setImageResource(R.drawable.ic_row_done);
                status.setVisibility(View.VISIBLE);
            } else if (task.getDoneStart() != null) {
                status.setImageResource(R.drawable.ic_row_started);
                status.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so rows stay aligned.
                status.setVisibility(View.INVISIBLE);
            }
        }
        showSelection(row, task.isChecked());
    }

    private void bindNote(View row, ClientNoteEntity note) {
        setText(row, R.id.tvRowTime, note.getDate() != null ? CalendarUtil.format2(note.getDate(), CalendarUtil.DateFormat.DATE_TIME) : "");
        setText(row, R.id.tvRowTitle, nullToEmpty(note.getType()));
        setText(row, R.id.tvRowSubtitle, nullToEmpty(note.getMessage()));
        showSelection(row, false);
    }

    private void bindClient(View row, ClientEntity client) {
        setText(row, R.id.tvRowTitle, Utils.concatToString(nullToEmpty(client.getLastName()), ", ", nullToEmpty(client.getFirstName())));
        setText(row, R.id.tvRowSubtitle, nullToEmpty(client.getPersonID()));
        bindNumber(row, R.id.ivPhone, client.getPhone());
        // SMS goes to the cell phone when it is non-empty, otherwise to the phone.
        bindNumber(row, R.id.ivSMS, client.getCellPhone() != null && !client.getCellPhone().isEmpty() ? client.getCellPhone() : client.getPhone());
        showSelection(row, false);
    }

    private void bindResource(View row, ResourceEntity resource) {
        setText(row, R.id.tvRowTime, "");
        setText(row, R.id.tvRowTitle, Utils.concatToString(nullToEmpty(resource.getFirstName()), " ", nullToEmpty(resource.getLastName())).trim());
        setText(row, R.id.tvRowSubtitle, nullToEmpty(resource.getTitle()));
        showSelection(row, false);
    }

    private void bindNumber(View row, int iconId, String number) {
        View icon = row.findViewById(iconId);
        if (icon == null)
            return;
        // A blank or whitespace-only number hides the icon and removes its listener.
        boolean hasNumber = number != null && !number.trim().isEmpty();
        icon.setVisibility(hasNumber ? View.VISIBLE : View.GONE);
        // The listener reads the number from this tag.
        icon.setTag(number);
        icon.setOnClickListener(hasNumber ? iconClickListener : null);
    }

    private void showSelection(View row, boolean selected) {
        row.setBackgroundColor(selected ? row.getContext().getResources().getColor(R.color.row_selected) : Color.TRANSPARENT);
    }

    private static void setText(View row, int id, String text) {
        TextView view = row.findViewById(id);
        if (view != null)
            view.setText(text);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
