/*
 * Shows a list of file attachments by name, each row with an optional delete button. The adapter
 * holds the list, a click callback and a deletable flag, all passed in at construction.
 * onCreateViewHolder inflates a row, and the holder applies the flag to it. onBindViewHolder then
 * fills in the name and wires both buttons to the callback with the row's position, leaving the
 * caller to act on that index.
 */
package se.priratia.journal.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.priratia.journal.entities.FileInfoDto;
import se.priratia.mobilomsorg.R;

public class FileEntryAdapter extends RecyclerView.Adapter<FileEntryAdapter.ViewHolder> {
    private ArrayList<FileInfoDto> entries;
    private OnItemClickListener listener;
    private boolean deletable;

    public FileEntryAdapter(ArrayList<FileInfoDto> entries, OnItemClickListener listener, boolean deletable) {
        this.entries = entries;
        this.listener = listener;
        this.deletable = deletable;
    }

    /**
     * An inner class rather than a static one, so its constructor can read the adapter's deletable
     * flag; the delete button's visibility is set once per holder, not on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView attachmentText;
        public ImageButton deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            attachmentText = itemView.findViewById(R.id.tvEditFileAttachment);
            attachmentText.setVisibility(View.VISIBLE);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            deleteButton.setVisibility(!deletable ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FileInfoDto item = entries.get(position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Clears any margins the row layout brings, so rows sit flush against each other.
        params.setMargins(0, 0, 0, 0);
        holder.itemView.setLayoutParams(params);
        holder.attachmentText.setText(item.getName());

        holder.attachmentText.setOnClickListener(v -> listener.onItemClick(position));
        holder.deleteButton.setOnClickListener(v -> listener.onDeleteClick(position));
    }

    @NonNull
    @Override
    public FileEntryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.connected_file_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Both methods get the position captured at bind time, which indexes the same list that was
     * given to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onDeleteClick(int position);
    }
}
