/*
 * Shows already created forms in a RecyclerView, one adapter_view_form row per BasicForm. setForms
 * installs a new list and refreshes every row, and getItemCount treats a missing list as empty.
 * bind stores the form, shows its name and asks getDisplayDate for the date text, which also
 * toggles the unsigned marker. Tapping the row background hands the currently bound form to the
 * OnFormClickedListener, which must be set through setListener before the first tap.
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
import se.priratia.utils.CalendarUtil;

/**
 * Used to display all the already created forms
 */
public class FormsAdapter extends RecyclerView.Adapter<FormsAdapter.FormsViewHolder>{

    private List<BasicForm> forms;

    private OnFormClickedListener listener;

    @Override
    public void onBindViewHolder(@NonNull FormsViewHolder holder, int position) {
        BasicForm basicForm = this.forms.get(position);
        holder.bind(basicForm);
    }

    @NonNull
    @Override
    public FormsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_view_form, parent, false);

        return new FormsViewHolder(view);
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

    public class FormsViewHolder extends RecyclerView.ViewHolder{

        private BasicForm form;

        private TextView titleView;
        private TextView dateView;
        private TextView unsignedView;
        private LinearLayout background;

        /**
         * Constructs the viewholder and sets all fields
         *
         * @param view the view connected to the viewholder
         */
        public FormsViewHolder(@NonNull View view) {
            super(view);

            this.titleView = view.findViewById(R.id.tvFormTitle);
            this.dateView = view.findViewById(R.id.tvDate);
            this.unsignedView = view.findViewById(R.id.tvUnsigned);
            this.background = view.findViewById(R.id.llFormBackground);

            // Reads this.form at tap time instead of capturing it, so a recycled holder reports
            // the form it currently shows.
            this.background.setOnClickListener(view1 -> listener.onFormClicked(this.form));
        }

        private String getDisplayDate(){
            // A form counts as signed only when it reports finalized and also has a finalized
            // timestamp; a finalized form with a null timestamp is treated as unsigned.
            boolean signed = this.form.hasFinalized() && this.form.getFinalizedTimestamp() != null;

            // Toggles the unsigned marker as a side effect, which keeps the marker in step with
            // whichever date is chosen below; bind must therefore store the form before calling
            // this method.
            this.unsignedView.setVisibility(signed ? View.GONE : View.VISIBLE);

            // Signed forms show their finalized time and unsigned forms their creation time, both
            // in the DATE_TIME format.
            return CalendarUtil.format2(signed ? this.form.getFinalizedTimestamp() : this.form.getCreatedTimestamp(), CalendarUtil.DateFormat.DATE_TIME);
        }

        public void bind(BasicForm form){
            this.form = form;

            this.titleView.setText(form.getName());
            this.dateView.setText(this.getDisplayDate());

        }

    }

}
