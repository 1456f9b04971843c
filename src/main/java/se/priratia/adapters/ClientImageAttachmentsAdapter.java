/*
 * Lists a client's image attachments in a RecyclerView using the same client_attachment row layout
 * as the document list, but shows only the file name and leaves the layout's icon as inflated.
 * Each holder remembers the FileDto from its latest bind. A tap on the row container sends that
 * file's ID, content type and name to the navigation listener given at construction. The tap is
 * ignored when that listener is null.
 */
package se.priratia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.entities.FileDto;
import se.priratia.listeners.NavigateToFileAttachmentFragmentListener;
import se.priratia.mobilomsorg.R;

/**
 * An adapter class used to display all image attachments connected to a client in the roomView
 */
public class ClientImageAttachmentsAdapter extends RecyclerView.Adapter<ClientImageAttachmentsAdapter.ClientImageAttachmentViewHolder>{

    private List<FileDto> files;

    private NavigateToFileAttachmentFragmentListener listener;

    public ClientImageAttachmentsAdapter(List<FileDto> files, NavigateToFileAttachmentFragmentListener listener) {
        this.files = files;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientImageAttachmentViewHolder holder, int position) {
        FileDto file = this.files.get(position);
        holder.bind(file);
    }

    @NonNull
    @Override
    public ClientImageAttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.client_attachment, parent, false);
        return new ClientImageAttachmentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    public class ClientImageAttachmentViewHolder extends RecyclerView.ViewHolder{

        /**
         * Set by bind and read when the row is tapped, so the click reports the file currently
         * shown even after RecyclerView has recycled the holder for another position.
         */
        private FileDto file;

        private TextView nameView;

        private LinearLayout container;

        /**
         * Constructs the viewHolder
         *
         * @param view The view associated with the viewholder
         */
        public ClientImageAttachmentViewHolder(@NonNull View view) {
            super(view);

            this.nameView = view.findViewById(R.id.tvImageName);
            this.container = view.findViewById(R.id.llFileContainer);

            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener passed to the constructor makes every row display-only
                    // instead of failing when tapped.
                    if(listener != null){
                        listener.navigateToFileAttachment(file.getID(), file.getContentType(), file.getName());
                    }
                }
            });

        }

        public void bind(FileDto file){
            this.file = file;

            this.nameView.setText(file.getName());
        }

    }

}
