/*
 * Lists the forms a user can pick from in a RecyclerView, one adapter_view_from_selection row per
 * BasicForm showing only its name. Each row has an info area and a navigation area; only the
 * navigation area forwards the bound form to the OnFormClickedListener. setForms replaces the list
 * and refreshes all rows, and a null list yields zero rows.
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

import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.listeners.OnFormClickedListener;
import se.priratia.mobilomsorg.R;

public class FormsSelectionAdapter extends RecyclerView.Adapter<FormsSelectionAdapter.FormsAlternativesViewHolder>{

    private List<BasicForm> forms;

    private OnFormClickedListener listener;

    @Override
    public void onBindViewHolder(@NonNull FormsAlternativesViewHolder holder, int position) {
        BasicForm mainForm = this.forms.get(position);
        holder.bind(mainForm);
    }

    @NonNull
    @Override
    public FormsAlternativesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_view_from_selection, parent, false);

        return new FormsAlternativesViewHolder(view);
    }

    public void setForms(List<BasicForm> forms) {
        this.forms = forms;
        this.notifyDataSetChanged();
    }

    public void setListener(OnFormClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if(this.forms == null){
            return 0;
        }

        return this.forms.size();
    }

    public class FormsAlternativesViewHolder extends RecyclerView.ViewHolder{

        /**
         * Updated on every bind and read when the navigation area is tapped, so the listener
         * receives the form the row shows now rather than the one it showed when the holder was
         * created.
         */
        private BasicForm form;

        private TextView titleView;
        private LinearLayout infoArea;
        private LinearLayout navigationArea;

        /**
         * Constructs the viewHolder
         *
         * @param view The view connected to the viewHolder
         */
        public FormsAlternativesViewHolder(@NonNull View view) {
            super(view);

            this.titleView = view.findViewById(R.id.tvTitle);
            this.infoArea = view.findViewById(R.id.llInfoArea);
            this.infoArea.setOnClickListener(view1 -> {

            });
            this.navigationArea = view.findViewById(R.id.llNavigationArea);
            // The listener comes from setListener, so that has to be called before any navigation
            // area can be tapped.
            this.navigationArea.setOnClickListener(view1 -> listener.onFormClicked(this.form));
        }

        public void bind(BasicForm form){
            this.form = form;

            this.titleView.setText(form.getName());
        }

    }

}
