/*
 * Turns an array of text lines into title and description rows shown in a RecyclerView.
 * updateLinks clears the held list, parses lines into LinkEntity objects until it reaches a "null"
 * marker, then redraws. Each bound row shows the title and a description whose web URLs become
 * clickable links.
 */
package se.priratia.adapters;

import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.entities.LinkEntity;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;

public class LinksAdapder extends RecyclerView.Adapter<LinksAdapder.LinksViewHolder> {

    /**
     * Rebuilt on every updateLinks call, and RecyclerView positions index straight into this list.
     */
    List<LinkEntity> linkEntities = new ArrayList<>();


    /**
     * A line with no colon, or with nothing after its only colon, throws when splittedLine[1] is
     * read, because split drops trailing empty parts ("a:" gives one element). The exception is
     * logged, that line is skipped, and later lines still parse.
     */
    private void parseLinks(String[] lines) {

        for (String line : lines) {

            // A "null" line ends the list
            if (line.toLowerCase().equals("null")) {
                break;
            }

            String[] splittedLine = line.split(":");
            String title = splittedLine[0];

            String description;

            try {
                /* Description without a colon */
                if (splittedLine.length == 2) {
                    description = splittedLine[1];

                    /* Description contains a colon, e.g. a URL */
                } else {
                    // Splitting removes the colons, so the rest of the line after the first colon is
                    // taken whole; "a:b:c" gives title "a" and description "b:c".
                    description = splittedLine[1]
                            + line.substring(title.length() + 1 + splittedLine[1].length());
                }
                linkEntities.add(new LinkEntity(title, description));

            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.logWithReporting("LinksAdapder", e, true, true);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LinksViewHolder holder, int position) {

        holder.bind(linkEntities.get(position));
    }

    @NonNull
    @Override
    public LinksViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_title_description, parent, false);

        return new LinksViewHolder(v);
    }

    public void updateLinks(String[] links) {

        // Clearing first makes the new array replace the earlier rows instead of adding to them.
        linkEntities.clear();
        parseLinks(links);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {

        if (linkEntities == null) return 0;

        return linkEntities.size();
    }

    public class LinksViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final TextView tvDescription;

        public LinksViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            // Set once when the holder is built, so every recycled row keeps URL detection, and
            // links are found when bind sets the text.
            tvDescription.setAutoLinkMask(Linkify.WEB_URLS);
            tvDescription.setLinksClickable(true);
        }

        public void bind(LinkEntity link) {
            tvTitle.setText(link.getTitle());
            tvDescription.setText(link.getDescription());
        }
    }
}
