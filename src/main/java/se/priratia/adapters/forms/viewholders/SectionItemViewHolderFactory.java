/*
 * Maps each form item data class to a view holder constructor and a layout resource, keyed by that
 * class's hashCode. An adapter asks getItemViewType for an item's type, which is the hashCode of
 * the item's data class, and later passes that number to createViewHolder. createViewHolder
 * inflates the matching layout and wraps it in the registered holder. One lazily created instance
 * holds the registry, which the private constructor fills once.
 */
package se.priratia.adapters.forms.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.BloodPressureData;
import se.priratia.entities.forms.data.DateData;
import se.priratia.entities.forms.data.HtmlData;
import se.priratia.entities.forms.data.ImageData;
import se.priratia.entities.forms.data.LabelData;
import se.priratia.entities.forms.data.MultiQuestionData;
import se.priratia.entities.forms.data.NumberData;
import se.priratia.entities.forms.data.PersonIdData;
import se.priratia.entities.forms.data.SingleQuestionData;
import se.priratia.entities.forms.data.TextInputData;
import se.priratia.entities.forms.data.TitleData;
import se.priratia.entities.forms.data.UnsupportedData;
import se.priratia.mobilomsorg.R;

public class SectionItemViewHolderFactory {

    /**
     * Created on the first getInstance call and returned by every later call; there is no locking
     * around the check.
     */
    private static SectionItemViewHolderFactory instance;

    /**
     * Keys are Class.hashCode values of data types, the same numbers getItemViewType produces, so
     * a data class not registered here gets a type that has no entry.
     */
    private final Map<Integer, ViewHolderEntry> entries = new HashMap<>();

    /**
     * Registers twelve data types, each pairing a holder constructor reference with its layout and
     * an EmptyRawValueResolver.
     */
    private SectionItemViewHolderFactory() {
        entries.put(BloodPressureData.class.hashCode(), new ViewHolderEntry(BloodPressureViewHolder::new, new EmptyRawValueResolver(), R.layout.blood_pressure_viewholder));
        entries.put(MultiQuestionData.class.hashCode(), new ViewHolderEntry(MultiQuestionViewHolder::new, new EmptyRawValueResolver(), R.layout.multi_question_viewholder));
        entries.put(DateData.class.hashCode(), new ViewHolderEntry(DateViewHolder::new, new EmptyRawValueResolver(), R.layout.date_viewholder));
        entries.put(HtmlData.class.hashCode(), new ViewHolderEntry(HtmlViewHolder::new, new EmptyRawValueResolver(), R.layout.html_viewholder));
        entries.put(LabelData.class.hashCode(), new ViewHolderEntry(LabelViewHolder::new, new EmptyRawValueResolver(), R.layout.label_viewholder));
        entries.put(NumberData.class.hashCode(), new ViewHolderEntry(NumberViewHolder::new, new EmptyRawValueResolver(), R.layout.number_viewholder));
        entries.put(PersonIdData.class.hashCode(), new ViewHolderEntry(PersonIdViewHolder::new, new EmptyRawValueResolver(), R.layout.person_id_viewholder));
        entries.put(SingleQuestionData.class.hashCode(), new ViewHolderEntry(SingleQuestionViewHolder::new, new EmptyRawValueResolver(), R.layout.single_question_viewholder));
        entries.put(TextInputData.class.hashCode(), new ViewHolderEntry(TextInputViewHolder::new, new EmptyRawValueResolver(), R.layout.text_input_viewholder));
        entries.put(TitleData.class.hashCode(), new ViewHolderEntry(TitleViewHolder::new, new EmptyRawValueResolver(), R.layout.title_viewholder));
        entries.put(ImageData.class.hashCode(), new ViewHolderEntry(ImageViewHolder::new, new EmptyRawValueResolver(), R.layout.form_image_viewholder));
        entries.put(UnsupportedData.class.hashCode(), new ViewHolderEntry(UnsupportedDataViewHolder::new, new EmptyRawValueResolver(), R.layout.unsupported_data_view_holder));
    }

    public static SectionItemViewHolderFactory getInstance() {
        if (instance == null) instance = new SectionItemViewHolderFactory();
        return instance;
    }

    /**
     * Returns null when viewType has no entry, for example when the item's data class was never
     * registered. Inflating with the parent and attachToRoot false gives the view the parent's
     * layout params without adding it to the parent. The caller adds it.
     */
    public SectionItemViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (!entries.containsKey(viewType)) return null;
        ViewHolderEntry entry = entries.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(entry.layoutRes, parent, false);
        return entry.createFunction.create(view);
    }

    /**
     * Example: an item whose data is a TextInputData yields TextInputData.class.hashCode(), which
     * matches the key registered for TextInputData, so createViewHolder inflates
     * text_input_viewholder.
     */
    public int getItemViewType(SectionItem sectionItem) {
        return sectionItem.getItem().getData().getClass().hashCode();
    }

    /**
     * Holds the parts the factory needs for one data type; all fields are final and set only in
     * the constructor.
     */
    static class ViewHolderEntry {
        public interface ResolveRawValueFunction {}

        @FunctionalInterface
        public interface CreateViewHolderFunction {
            /**
             * Receives a view that is already inflated from the entry's layout and not yet
             * attached.
             */
            SectionItemViewHolder create(@NonNull View view);
        }

        @LayoutRes
        private final int layoutRes;
        private final CreateViewHolderFunction createFunction;
        private final ResolveRawValueFunction resolveFunction;

        public ViewHolderEntry(CreateViewHolderFunction createFunction, ResolveRawValueFunction resolveFunction, @LayoutRes int layoutRes) {
            this.createFunction = createFunction;
            this.resolveFunction = resolveFunction;
            this.layoutRes = layoutRes;
        }
    }
}
