/*
 * Shows a client's document attachments in a RecyclerView, one row per FileDto from the list given
 * at construction. onCreateViewHolder inflates the client_attachment layout and builds a holder
 * that keeps the parent's Context. onBindViewHolder hands the FileDto at the row's position to
 * bind, which stores it, shows its name and tints a generic file icon. A tap on the row container
 * passes the bound file's ID, content type and name to the
 * NavigateToFileAttachmentFragmentListener given at construction.
 */
package se.priratia.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.entities.FileDto;
import se.priratia.listeners.NavigateToFileAttachmentFragmentListener;
import se.priratia.mobilomsorg.R;

/**
 * An adapter class used to display all documents/files connected to a client in the roomView
 */
public class ClientDocumentAttachmentsAdapter extends RecyclerView.Adapter<ClientDocumentAttachmentsAdapter.ClientDocumentViewHolder> {

    /**
     * Read by position in onBindViewHolder and by size in getItemCount; the adapter has no setter,
     * so the row count follows whatever happens to the caller's list, and RecyclerView only sees
     * changes once it is notified of them.
     */
    private List<FileDto> files;

    private NavigateToFileAttachmentFragmentListener listener;

    public ClientDocumentAttachmentsAdapter(List<FileDto> files, NavigateToFileAttachmentFragmentListener listener) {
        this.files = files;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientDocumentViewHolder holder, int position) {
        FileDto file = this.files.get(position);
        holder.bind(file);
    }

    @NonNull
    @Override
    public ClientDocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.client_attachment, parent, false);
        return new ClientDocumentViewHolder(view, parent.getContext());
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    public class ClientDocumentViewHolder extends RecyclerView.ViewHolder{

        /**
         * File from the latest bind; the click listener reads it at tap time, so a recycled holder
         * navigates to the file its row currently shows rather than the one it was created for.
         */
        private FileDto file;

        private TextView nameView;

        private ImageView imageView;

        private LinearLayout container;

        private Context context;

        /**
         * Constructs the viewHolder
         *
         * @param view The view associated with the viewholder
         */
        public ClientDocumentViewHolder(@NonNull View view, Context context) {
            super(view);
            this.context = context;

            this.nameView = view.findViewById(R.id.tvImageName);
            this.imageView = view.findViewById(R.id.ivImage);
            this.container = view.findViewById(R.id.llFileContainer);

            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.navigateToFileAttachment(file.getID(), file.getContentType(), file.getName());
                }
            });
        }

        public void bind(FileDto file){
            this.file = file;

            this.nameView.setText(file.getName());
            this.imageView.setImageResource(R.drawable.ic_file_24px);
            // SRC_IN keeps the icon's shape but replaces its colour with the primary colour from
            // resources; re-applied on every bind along with the icon itself.
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.aec_primary_900), PorterDuff.Mode.SRC_IN);
        }
    }

}
