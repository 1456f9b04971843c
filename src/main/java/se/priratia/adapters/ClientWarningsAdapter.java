/*
 * Renders the warnings attached to a client as a RecyclerView of client_warning_view rows, each
 * with a title, an optional value text and a status icon. The warning list is fixed at
 * construction and read by position. Every holder keeps the parent's Context so bind can resolve
 * the icon through Utils.getStatusIcon. Holders keep no reference to the warning they show, since
 * rows have no click handling.
 */
package se.priratia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.entities.WarningEntity;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * Warnings adapter used to display the warnings connected to a client in the roomview
 */
public class ClientWarningsAdapter extends RecyclerView.Adapter<ClientWarningsAdapter.ClientWarningsViewHolder>{

    /**
     * Final reference to the caller's list; the adapter never replaces it, so any update has to
     * happen in that same list followed by a notify call.
     */
    private final List<WarningEntity> warnings;

    public ClientWarningsAdapter(List<WarningEntity> warnings){
        this.warnings = warnings;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientWarningsViewHolder holder, int position) {
        WarningEntity warning = this.warnings.get(position);
        holder.bind(warning);
    }

    @NonNull
    @Override
    public ClientWarningsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View contentView = inflater.inflate(R.layout.client_warning_view, parent, false);

        return new ClientWarningsViewHolder(contentView, parent.getContext());
    }

    @Override
    public int getItemCount() {
        return warnings.size();
    }

    class ClientWarningsViewHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private TextView titleView;
        private TextView valueView;

        private Context context;

        /**
         * Constructs the view holder
         *
         * @param view The view connected to the view holder
         */
        ClientWarningsViewHolder(@NonNull View view, Context context) {
            super(view);

            this.context = context;

            this.iconView = view.findViewById(R.id.ivIcon);
            this.titleView = view.findViewById(R.id.tvTitle);
            this.valueView = view.findViewById(R.id.tvValue);
        }

        /**
         * Binds data to the viewholder.
         * @param warnings the model to get the data from and bind to the viewholder
         */
        void bind(WarningEntity warnings){
            this.titleView.setText(warnings.getTitle());

            // Null and empty values both hide the value line with GONE so it takes no space; the
            // else branch is needed because a recycled holder may still be showing the previous
            // warning's value.
            if(warnings.getValue() != null && !warnings.getValue().equals("")){
                this.valueView.setText(warnings.getValue());
                this.valueView.setVisibility(View.VISIBLE);
            }
            else{
                this.valueView.setVisibility(View.GONE);
            }

            // The warning's image field is turned into a drawable by Utils.getStatusIcon with the
            // holder's Context, and replaced on every bind.
            this.iconView.setImageDrawable(Utils.getStatusIcon(context, warnings.getImage()));
        }
    }

}
