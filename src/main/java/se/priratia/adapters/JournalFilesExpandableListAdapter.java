/*
 * Feeds an ExpandableListView of journal files grouped under string headings. groups fixes the
 * order and count of headings, and filesByGroup maps each heading to its files, so each heading in
 * groups needs an entry in the map for child lookups. Group rows show the heading in bold; child
 * rows reuse the client_attachment layout, pick a document or image icon from the content type,
 * show the file name and possibly a button to the connected note. Taps on a child's container or
 * note button go with the file to the OnChildClickListener and are dropped when it is null.
 */
package se.priratia.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import se.priratia.entities.FileDto;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.MimeTypeUtils;

public class JournalFilesExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Map<String, List<FileDto>> filesByGroup;
    private List<String> groups;

    private OnChildClickListener listener;

    public JournalFilesExpandableListAdapter(Context context, List<String> groups, Map<String, List<FileDto>> filesByGroup, OnChildClickListener listener) {

        this.context = context;
        this.filesByGroup = filesByGroup;
        this.groups = groups;

        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the heading at groupPosition, then its file list, then the file; for example
        // with groups [A, B] and B mapping to three files, getChild(1, 2) is B's third file. A
        // heading missing from the map gives a null list and throws here.
        return this.filesByGroup.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final FileDto selectedChild = (FileDto) this.getChild(groupPosition, childPosition);

        // A view is inflated only when there is none to recycle; with a reused view every field
        // below is set again, so icons, names and listeners from another file do not remain.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.client_attachment, null);
        }

        LinearLayout container = convertView.findViewById(R.id.llClientAttachment);

        ImageButton noteNavigationButton = convertView.findViewById(R.id.ibNavigateJournal);

        noteNavigationButton.setVisibility(selectedChild.getCreatedWithNote() != null && selectedChild.getCreatedWithNote() ? View.VISIBLE : View.GONE);

        // Shows the note button only when the file was created with a note and has at least one
        // connected note; a null flag or a null note list counts as false.
        noteNavigationButton.setVisibility(selectedChild.getCreatedWithNote() != null && selectedChild.getCreatedWithNote() && selectedChild.getConnectedNotes() != null && !selectedChild.getConnectedNotes().isEmpty()  ? View.VISIBLE : View.GONE);

        ImageView imageView = convertView.findViewById(R.id.ivImage);
        // MimeTypeUtils decides from the content type; anything it does not treat as a document
        // gets the image icon.
        if (MimeTypeUtils.isDocument(selectedChild.getContentType())) {
            imageView.setImageResource(R.drawable.ic_file_24px);
        } else {
            imageView.setImageResource(R.drawable.ic_image_24px);
        }

        TextView nameView = convertView.findViewById(R.id.tvImageName);
        nameView.setText(selectedChild.getName());

        // Listeners are attached anew on every call so they capture this row's file and not the
        // file a recycled view showed before.
        noteNavigationButton.setOnClickListener(v -> {

            if (this.listener == null) {
                return;
            }

            this.listener.onNoteClicked(selectedChild);
        });

        container.setOnClickListener(v -> {

            if (this.listener == null) {
                return;
            }

            this.listener.onFileClicked(selectedChild);
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same heading-then-map lookup as getChild, so the child count and the children
        // come from the same list.
        return this.filesByGroup.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) this.getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_title_layout, null);
        }

        TextView item = convertView.findViewById(R.id.tvText);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(group);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, which shift when groups or files change, so they are reported
        // as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Callback for the two tap targets in a child row; each method receives the FileDto of the
     * tapped row.
     */
    public interface OnChildClickListener{
        void onNoteClicked(FileDto file);
        void onFileClicked(FileDto file);
    }
}
