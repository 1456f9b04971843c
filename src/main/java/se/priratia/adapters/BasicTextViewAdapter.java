/*
 * Shows a list of strings in a RecyclerView, one basic_text_layout row per string. setTexts
 * replaces the list and rebinds every row.
 */
package se.priratia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.mobilomsorg.R;

public class BasicTextViewAdapter extends RecyclerView.Adapter<BasicTextViewAdapter.TextViewViewHolder> {
    private List<String> texts;

    @NonNull
    @Override
    public TextViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.basic_text_layout, parent, false);
        return new TextViewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewViewHolder holder, int position) {
        holder.bindText(texts.get(position));
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setTexts is called the list is null, so the count is 0 and onBindViewHolder is
        // never reached.
        if (texts == null)
            return 0;

        return texts.size();
    }

    public class TextViewViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TextViewViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvText);
        }

        public void bindText(String text) {
            textView.setText(text);
        }

    }
}
