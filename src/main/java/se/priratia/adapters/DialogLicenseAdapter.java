/*
 * Lists license entries for a dialog, one dialog_licence_item row per LicenseEntity showing its
 * title and description text. The adapter starts without a list, so getItemCount reports zero
 * until setLicenses supplies one. setLicenses then calls notifyDataSetChanged so RecyclerView
 * rebinds every row from the new list.
 */
package se.priratia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.entities.LicenseEntity;
import se.priratia.mobilomsorg.R;

public class DialogLicenseAdapter extends RecyclerView.Adapter<DialogLicenseAdapter.LicenceViewHolder>{

    private List<LicenseEntity> licenses;

    @Override
    public void onBindViewHolder(@NonNull DialogLicenseAdapter.LicenceViewHolder holder, int position) {
        LicenseEntity entity = this.licenses.get(position);
        holder.bind(entity);
    }

    @NonNull
    @Override
    public DialogLicenseAdapter.LicenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dialog_licence_item, parent, false);

        return new DialogLicenseAdapter.LicenceViewHolder(view);
    }

    public void setLicenses(List<LicenseEntity> licenses) {
        this.licenses = licenses;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setLicenses has run the list is null; returning 0 keeps RecyclerView from asking
        // onBindViewHolder for any position.
        if(this.licenses == null){
            return 0;
        }

        return this.licenses.size();
    }

    public class LicenceViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private TextView descriptionView;

        /**
         * Constructs the viewHolder
         *
         * @param view The view held by the viewHolder
         */
        public LicenceViewHolder(@NonNull View view) {
            super(view);

            this.titleView = view.findViewById(R.id.tvLicenceTitle);
            this.descriptionView = view.findViewById(R.id.tvLicence);
        }

        /**
         * Holders keep no entity because rows have no click handling; both texts are overwritten
         * on each bind, so nothing carries over when a holder is recycled.
         */
        public void bind(LicenseEntity entity){
            this.titleView.setText(entity.getLicenseTitle());
            this.descriptionView.setText(entity.getLicenseDescription());
        }

    }

}
