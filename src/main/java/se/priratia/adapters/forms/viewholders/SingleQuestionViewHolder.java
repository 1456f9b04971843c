/*
 * Renders a single-choice question: an optional label, optional instructions, and one radio-style
 * row per option, with the saved answer's option checked. bind decodes the saved JSON into an
 * Answer with Gson. bindData then sets the texts, and addOptions rebuilds the option list inside
 * the container, replacing any list left from an earlier bind of the same holder. Option images
 * are downloaded on a background thread and set on their rows from the main thread.
 */
package se.priratia.adapters.forms.viewholders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.components.views.FormRbCbImageView;
import se.priratia.entities.forms.ItemData;
import se.priratia.entities.forms.data.SingleQuestionData;
import se.priratia.listeners.OnFieldChangeListener;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.JSONUtil;

public class SingleQuestionViewHolder extends SectionItemViewHolder {

    private TextView labelView;
    private TextView instructionsView;
    private LinearLayout optionsContainer;
    /**
     * The option list added by the last addOptions call. It is kept so the next call can remove it
     * first; otherwise each rebind would stack another list in the container.
     */
    private View optionsView;

    private SectionItem sectionItem;
    private OnFieldChangeListener listener;

    public SingleQuestionViewHolder(@NonNull View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.tvLabel);
        instructionsView = itemView.findViewById(R.id.tvInstructions);
        // optionsView is still null here, so the first bind has no list to remove.
        optionsContainer = itemView.findViewById(R.id.llContainer);
    }

    /**
     * Each text is hidden when null and made visible again otherwise, so a holder reused from a
     * question that hid it still shows the new text. Options are built with multi-line text turned
     * off.
     */
    private void bindData(SingleQuestionData singleQuestion, SingleQuestionData.Answer selectedAnswer) {
        if (singleQuestion.getLabel() == null) labelView.setVisibility(View.GONE);
        else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(singleQuestion.getLabel().getCurrentText());
        }

        if (singleQuestion.getInstructions() == null) instructionsView.setVisibility(View.GONE);
        else {
            instructionsView.setVisibility(View.VISIBLE);
            instructionsView.setText(singleQuestion.getInstructions().getCurrentText());
        }

        addOptions(singleQuestion.getOptions(), selectedAnswer, false);
    }

    /**
     * The selected set holds at most one key, the answer's key, so at most one option is checked.
     * With a null answer no option is checked. With null options the old list is removed and
     * nothing is added.
     */
    private void addOptions(SingleQuestionData.Option[] options, SingleQuestionData.Answer selectedAnswer, boolean allowMultiLine) {
        Set<String> selectedOptions = new HashSet<>();
        // Removal comes before the null check, so a question without options still clears rows
        // left from a previous bind.
        if (optionsView != null) optionsContainer.removeView(optionsView);
        optionsView = null;
        if (options == null) return;
        if (selectedAnswer != null) {
            selectedOptions = new HashSet<>(Collections.singletonList(selectedAnswer.getKey()));
        }

        LinearLayout radioButtonsContainer = new LinearLayout(itemView.getContext());
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        radioButtonsContainer.setLayoutParams(params);
        radioButtonsContainer.setOrientation(LinearLayout.VERTICAL);

        for (SingleQuestionData.Option option : options) {
            // A row is checked when its option key equals the answer key. Its text is the option
            // text's current text.
            FormRbCbImageView v = new FormRbCbImageView(itemView.getContext(), FormRbCbImageView.Component.RADIO_BUTTON, option.getText().getCurrentText(), selectedOptions.contains(option.getKey()), allowMultiLine);

            if (option.getImageUrl() != null) {
                // Each option image gets its own single-thread executor. Calling shutdown right
                // after execute lets the queued download finish and then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());
                executor.execute(() -> {
                    try {
                        // The image URL is relative. Every "/api/" is removed from the base URL,
                        // and the option's image path is appended to the result.
                        String host = RequestUtil.getInstance().getBaseUrl().replace("/api/", "");
                        try (InputStream stream = new URL(host + option.getImageUrl()).openStream()) {
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);

                            // Views may only be changed on the main thread, so the decoded bitmap
                            // is posted through a Handler bound to the main Looper.
                            handler.post(() -> v.setImage(bitmap));
                        }
                    }
                    catch (IOException ignored) {}
                });
                executor.shutdown();
            }

            radioButtonsContainer.addView(v);
        }

        optionsContainer.addView(radioButtonsContainer);
        optionsView = radioButtonsContainer;
    }

    @Override
    public void bind(SectionItem sectionItem, JsonObject jsonObject) {
        this.sectionItem = sectionItem;

        ItemData data = sectionItem.getItem().getData();
        if (!(data instanceof SingleQuestionData)) return;

        SingleQuestionData.Answer singleQuestion = null;
        if (jsonObject != null) singleQuestion = JSONUtil.getInstance().getGson().fromJson(jsonObject, SingleQuestionData.Answer.class);
        bindData((SingleQuestionData) data, singleQuestion);
    }

    public void setOnFieldChangeListener(OnFieldChangeListener onFieldChangeListener) {
        listener = onFieldChangeListener;
    }
}
