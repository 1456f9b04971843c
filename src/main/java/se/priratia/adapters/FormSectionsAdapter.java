/*
 * Renders a form as a vertical list of sections, each with its own nested list of items, and
 * recomputes calculated values and conditional visibility from the current answers. setSections
 * indexes sections, items and display prerequisites by UUID, and setAnswers supplies the answer
 * map keyed by item id; both trigger a full rebind. Every bind of a section runs
 * evaluatePrerequisites over the whole form. That pass writes computed numbers and texts into item
 * titles and labels, records section results in sumsBySection, and sets section enabled and item
 * visible flags. When an item's answer changes, the listener on each nested SectionItemAdapter
 * re-checks the prerequisites that read from that item, and because the model objects are mutated
 * in place, results from one pass feed the next.
 */
package se.priratia.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.priratia.adapters.forms.SectionItemAdapter;
import se.priratia.clean.presentation.forms.entity.Section;
import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.entities.forms.data.DisplayPrerequisite;
import se.priratia.entities.forms.data.LabelData;
import se.priratia.entities.forms.data.MultiQuestionData;
import se.priratia.entities.forms.data.NumberData;
import se.priratia.entities.forms.data.SingleQuestionData;
import se.priratia.entities.forms.data.TitleData;
import se.priratia.entities.forms.data.VariableData;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.JSONUtil;

/**
 * Adapter whose rows are Section objects. The calculation helpers live on the outer class because
 * they read the shared answers map and lookup tables, while the view holder holds the rebinding
 * and prerequisite logic.
 */
public class FormSectionsAdapter extends RecyclerView.Adapter<FormSectionsAdapter.FormSectionViewHolder> {
    /**
     * Rows in display order; null until setSections is called, in which case getItemCount reports
     * zero.
     */
    private List<Section> sections;
    /**
     * Answers keyed by section item id, each a JSON object that is parsed on demand into the
     * answer class matching the item type (single key, key array or number). The same map is
     * handed to each nested item adapter.
     */
    private Map<UUID, JsonObject> answers;
    /**
     * Computed value of each section calculation, keyed by the source section id. It is emptied in
     * setSections and filled during evaluatePrerequisites, so prerequisites and totals read
     * whatever has been computed so far.
     */
    private Map<java.util.UUID, Double> sumsBySection;
    /**
     * Taken from the parent in onCreateViewHolder before the holder is built, because the holder's
     * constructor uses it for the nested layout manager.
     */
    private Context context;
    /**
     * Last body mass index computed by a "bmi" variable; it stays 0.0 until then, and LabelData
     * items with a BMIValue variable contribute only when it is non-zero.
     */
    private double bmi;
    /**
     * Lookup tables rebuilt in setSections so prerequisites and variables can resolve a source
     * UUID to a section or an item.
     */
    private Map<UUID, Section> sectionsById;
    private Map<UUID, SectionItem> itemsById;
    /**
     * Keyed by the owning section or item id, so an owner with several prerequisites keeps only
     * its last one here; the change listener walks this map, while evaluatePrerequisites reads
     * each owner's full list.
     */
    private Map<UUID, DisplayPrerequisite> prerequisitesById;

    /**
     * Checks a value against optional bounds: with only an upper bound the test is value < upper,
     * with only a lower bound it is value > lower, and with both the range is inclusive. With
     * neither bound it returns false. Example: lower 18.5 and upper 25 accept both 18.5 and 25,
     * while lower 30 alone rejects 30 but accepts 30.1.
     */
    private boolean isInRange(double value, Double lower, Double upper) {
        if (upper != null && lower == null && value < upper) {
            return true;
        } else if (lower != null && upper == null && value > lower) {
            return true;
        } else if (lower != null && upper != null && value >= lower && value <= upper) {
            return true;
        }
        return false;
    }

    /**
     * Looks up a text for a value using two separate variables. The one carrying value ranges
     * decides whether the value is covered at all. From the one carrying text ranges, the first
     * entry with only a minimum, or with a maximum above the value, supplies the text. Returns
     * null when either variable is missing or no value range contains the value.
     */
    private String findTextForValue(double value, List<VariableData> data) {
        VariableData varWithText = null;
        VariableData varWithValue = null;
        // When several variables carry the same kind of ranges, the last one in the list wins.
        for (VariableData var : data) {
            if (var.getValueRanges() != null) {
                varWithValue = var;
            }
            if (var.getTextRanges() != null) {
                varWithText = var;
            }
        }

        if (varWithText != null && varWithValue != null) {
            for (VariableData.ValueRange range : varWithValue.getValueRanges()) {
                if (isInRange(value, range.getMin(), range.getMax())) {
                    for (VariableData.TextRange textRange : varWithText.getTextRanges()) {
                        // Text ranges are scanned in list order and the first hit is returned.
                        // Example: value 27 with text ranges of max 25 and then max 30 returns the
                        // second text.
                        if ((textRange.getMin() != null && textRange.getMax() == null) || (textRange.getMax() > value)) {
                            return textRange.getText().getCurrentText();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the contribution of one item (itemToCalc) to a calculation that the calculating item
     * (item) defines through variable. The item type picks the rule, and unanswered items
     * contribute 0.0. Some branches read ranges from item rather than from itemToCalc, and the
     * textrange branch writes text into item instead of returning a number.
     */
    private double computeItemValue(SectionItem item, SectionItem itemToCalc, VariableData variable) {
        switch (itemToCalc.getItem().getData().getItemType()) {
            case "SingleQuestionData": {
                // A missing answer makes fromJson return null, which the next check treats as no
                // contribution.
                SingleQuestionData.Answer answer = JSONUtil.getInstance().getGson().fromJson(answers.get(itemToCalc.getId()), SingleQuestionData.Answer.class);
                SingleQuestionData sData = (SingleQuestionData) itemToCalc.getItem().getData();
                if (sData.getOptions() != null && answer != null) {
                    double value = 0.0;
                    for (SingleQuestionData.Option option : sData.getOptions()) {
                        // Adds the value of every option whose key equals the chosen key. Example:
                        // options a=0 and b=2 with answer b give 2.0.
                        if (option.getKey().equals(answer.getKey())) {
                            value = value + option.getValue();
                        }
                    }
                    return value;
                }
                return 0.0;
            }
            // A label contributes through its BMIValue variables, each of which maps the BMI
            // stored by a "bmi" calculation through its value ranges; while bmi is still 0.0 the
            // label adds nothing.
            case "LabelData": {
                double value = 0.0;
                VariableData[] labelVariables = itemToCalc.getData() != null ? itemToCalc.getData().getVariables() : null;
                for (VariableData lVariable : labelVariables != null ? labelVariables : new VariableData[0]) {
                    if (lVariable.getName().equals("BMIValue") && getBmi() != 0.0) {
                        value = value + getValueFromRanges(lVariable, getBmi());
                    }
                }
                return value;
            }
            // For multi-select answers the variable's type chooses between counting the selected
            // keys, mapping that count through value ranges, or summing option values; without a
            // typed variable the option values are summed.
            case "MultiQuestionData": {
                MultiQuestionData.Answer sumAnswer = JSONUtil.getInstance().getGson().fromJson(answers.get(itemToCalc.getId()), MultiQuestionData.Answer.class);
                if (sumAnswer != null && sumAnswer.getKeys() != null) {
                    if (variable != null && variable.getType() != null) {
                        double solution = 0.0;
                        if (variable.getType().equals("nrofanswers")) {
                            // With countMultiQuestionAsOne set, any selection of two or more keys
                            // counts as 1, so three ticked boxes give 1.0 instead of 3.0; a
                            // missing flag is read as false.
                            boolean multiple = variable.getSource1().getCountMultiQuestionAsOne() != null ? variable.getSource1().getCountMultiQuestionAsOne() : false;
                            double nrOfAnswers = sumAnswer.getKeys().length;
                            if (!multiple || nrOfAnswers <= 1) {
                                solution += nrOfAnswers;
                            } else {
                                solution += 1;
                            }
                        }

                        // The number of selected keys is mapped through this variable's value
                        // ranges. Example: 2 selections against a range 1..3 worth 5 give 5.0.
                        if (variable.getType().equals("valuerange")) {
                            solution += getValueFromRanges(variable, sumAnswer.getKeys().length);

                        }

                        if (variable.getType().equals("value")) {
                            MultiQuestionData mqData = (MultiQuestionData) itemToCalc.getItem().getData();
                            if (mqData.getOptions() != null) {
                                for (MultiQuestionData.Option option : mqData.getOptions()) {
                                    for (String key : sumAnswer.getKeys()) {
                                        if (key.equals(option.getKey())) {
                                            solution += option.getValue();
                                        }
                                    }
                                }
                            }
                        }
                        return solution;
                    } else {
                        // Untyped variable, or none: the option values of the selected keys are
                        // summed; if the question has no options the method falls through to 0.0.
                        double value = 0.0;
                        MultiQuestionData mqData = (MultiQuestionData) itemToCalc.getItem().getData();
                        if (mqData.getOptions() != null) {
                            for (MultiQuestionData.Option option : mqData.getOptions()) {
                                for (String key : sumAnswer.getKeys()) {
                                    if (key.equals(option.getKey())) {
                                        value += option.getValue();
                                    }
                                }
                            }
                            return value;
                        }
                    }
                }
                return 0.0;
            }

            // Numeric answers are handled per variable type; the switch has no default, so an
            // unknown type yields 0.0.
            case "NumberData": {
                double result = 0.0;
                switch (variable.getType()) {
                    case "value":
                        if (answers.containsKey(itemToCalc.getId())) {
                            double value = JSONUtil.getInstance().getGson().fromJson(answers.get(itemToCalc.getId()), NumberData.Answer.class).getNumber();
                            // When the answered item has a fixed value, the entered number is
                            // either mapped through that item's own value ranges, if it defines
                            // variables, or replaced by the fixed value itself; otherwise the raw
                            // number is added.
                            if (itemToCalc.getData() != null && itemToCalc.getData().getFixedValue() != null) {
                                if (itemToCalc.getData().getVariables() != null) {
                                    result = result+getValueForItem(value, itemToCalc);
                                } else {
                                    result = result+itemToCalc.getData().getFixedValue().getValue();
                                }
                            } else {
                                result = result+value;
                            }
                        }

                        break;
                    case "valuerange":
                        if (answers.containsKey(itemToCalc.getId())) {
                            double compareValue = JSONUtil.getInstance().getGson().fromJson(answers.get(itemToCalc.getId()), NumberData.Answer.class).getNumber();
                            // Here the ranges come from the calculating item, not from the
                            // answered one. Example: entering 72 against a range 70..80 worth 2 on
                            // item adds 2.0.
                            result = result + getValueForItem(compareValue, item);
                        }

                        break;
                    // Writes the text of every matching range into item's title or label as a side
                    // effect, and adds nothing to the result.
                    case "textrange":
                        if (answers.containsKey(itemToCalc.getId())) {
                            double compareValue = JSONUtil.getInstance().getGson().fromJson(answers.get(itemToCalc.getId()), NumberData.Answer.class).getNumber();
                            for (VariableData vd : item.getData().getVariables()) {
                                for (VariableData.TextRange range : vd.getTextRanges()) {
                                    if (isInRange(compareValue, range.getMin(), range.getMax())) {
                                        replaceVariableInItem(range.getText().getCurrentText(), item, vd);
                                    }
                                }
                            }
                        }
                        break;
                    case "nrofanswers":
                        // With a fixed value the answered number itself is counted. Without one,
                        // every item counts as one answer whether or not it was answered, so a
                        // section of four number items gives 4.0.
                        if(itemToCalc.getData() != null && itemToCalc.getData().getFixedValue() != null){
                            if (answers.containsKey(itemToCalc.getId())) {
                                result = result + JSONUtil.getInstance().getGson().fromJson(answers.get(itemToCalc.getId()), NumberData.Answer.class).getNumber();
                            }
                        }else {
                            result = result + 1;
                        }
                        break;
                }

                return result;
            }
        }

        // Item types not handled above, such as titles, fall out of the switch. They return 1
        // under a multiply calculation so the product is unchanged, and 0 otherwise so a sum is
        // unchanged. Example: multiplying over a title and answers worth 2 and 3 gives 1*2*3 = 6.
        if (variable.getType() != null && variable.getType().equalsIgnoreCase("multiply")) {
            return 1;
        }
        return 0;
    }

    /**
     * Renders the first text range that contains the value, with every occurrence of
     * calculationKey (a "{name}" token) replaced by the formatted number; returns an empty string
     * when no range matches. Example: value 4 with a range 3..6 whose text is "Score {total}"
     * gives "Score 4".
     */
    private String replacePlaceholderText(VariableData vd, double accumulatedValue, String calculationKey) {
        for (VariableData.TextRange range : vd.getTextRanges()) {
            if (isInRange(accumulatedValue, range.getMin(), range.getMax())) {
                return range.getText().getCurrentText().replace(calculationKey, formatNumber(accumulatedValue));
            }
        }
        return "";
    }

    /**
     * Builds a label from a list of variables read in order. Each "value" variable loads the
     * numeric answer of its source item and remembers its name. Each following "textrange"
     * variable renders that number into its text under the "{name}" placeholder. Only the last
     * rendered text is kept, and when nothing matched the fixed message "Variable out of bounds"
     * is returned.
     */
    private String buildVariableText(VariableData[] allVars) {
        String result = "";
        double accumulatedValue = 0;
        String calculationLabel = "";
        for (var vd : allVars) {
            switch (vd.getType()) {
                case "value":
                    calculationLabel = vd.getName();
                    // An unanswered source makes fromJson yield null, which leaves the previous
                    // accumulated value in place (0 at the start).
                    NumberData.Answer valueAnswer = JSONUtil.getInstance().getGson().fromJson(answers.get(UUID.fromString(vd.getSource1().getSourceId())), NumberData.Answer.class);
                    if (valueAnswer != null) {
                        accumulatedValue = valueAnswer.getNumber();
                    }
                    break;
                case "textrange":
                    result = replacePlaceholderText(vd, accumulatedValue, "{" + calculationLabel + "}");
                    break;
            }
        }
        if (result.equals("")) {
            return "Variable out of bounds";
        } else {
            return result;
        }
    }

    /**
     * Maps a number through a variable's value ranges, returning the value of the first range that
     * contains it, or 0 when none does. Example: ranges below 18.5 worth 1 and 18.5..25 worth 0
     * map 20 to 0 and 17 to 1.
     */
    private double getValueFromRanges(VariableData vd, double accumulatedValue){
        for (VariableData.ValueRange range : vd.getValueRanges()) {
            if (isInRange(accumulatedValue, range.getMin(), range.getMax())) {
                return range.getValue();
            }
        }
        return 0;
    }

    private String formatNumber(double value) {
        // At most two decimals and no grouping, so 24.6913 becomes "24.69" and 3.0 becomes "3".
        // The comma replacement keeps a dot as the decimal separator in locales that would print a
        // comma.
        DecimalFormat df = new DecimalFormat("#.##");
        // A plain hyphen replaces whatever minus sign the locale would use, so negative numbers
        // start with "-".
        df.setNegativePrefix("-");
        return df.format(value).replace(",", ".");
    }

    private double getBmi() {
        return this.bmi;
    }

    /**
     * Counts how many answered single-choice items in the list selected a given option.
     * compareValue is expected to be a String. If it parses as an integer it is matched against
     * option values; otherwise it is matched against option keys, ignoring case. Example: "2"
     * counts an item whose chosen option has value 2, and "yes" counts an item whose chosen key is
     * "Yes".
     */
    private int countMatchingOptions(List<SectionItem> data, Object compareValue) {
        int counter = 0;

        for (SectionItem innerItem : data) {
            // Items of other types, and unanswered items, are ignored.
            if (answers.containsKey(innerItem.getId()) && innerItem.getItem().getData().getItemType().equalsIgnoreCase("SingleQuestionData")) {
                SingleQuestionData.Answer answer = JSONUtil.getInstance().getGson().fromJson(answers.get(innerItem.getId()), SingleQuestionData.Answer.class);
                SingleQuestionData singleData = (SingleQuestionData) innerItem.getItem().getData();

                if (singleData.getOptions() != null) {
                    for (SingleQuestionData.Option option : singleData.getOptions()) {
                        // The parse is repeated for each option, and only whether it throws
                        // decides which of the two comparisons applies.
                        try {
                            // the compare value is a number
                            int compareNumericValue = Integer.parseInt((String) compareValue);
                            if (option.getKey().equals(answer.getKey()) && (option.getValue() == compareNumericValue)) {
                                counter++;
                            }
                        } catch (NumberFormatException e) {
                            // otherwise the compare value is an option key
                            if (option.getKey().equals(answer.getKey()) && option.getKey().equalsIgnoreCase((String) compareValue)) {
                                counter++;
                            }
                        }
                    }
                }
            }
        }
        return counter;
    }

    /**
     * Maps a number through the value ranges of the item's variables, taken in order, and returns
     * the value of the first matching range or 0. Every variable checked before a match must have
     * value ranges.
     */
    private double getValueForItem(double compareValue, SectionItem item) {
        for (VariableData vd : item.getData().getVariables()) {
            for (VariableData.ValueRange range : vd.getValueRanges()) {
                if (isInRange(compareValue, range.getMin(), range.getMax())) {
                    return range.getValue();
                }
            }
        }
        return 0;
    }

    private void setBmi(double bmi) {
        this.bmi = bmi;
    }

    /**
     * Substitutes value for the variable's "{name}" placeholder in the item's displayed text.
     * Titles are changed in the title. Labels are changed in the label if it contains the
     * placeholder, otherwise in the body text. Other item types are left as they are. The text
     * itself is overwritten, so the placeholder is gone after the first substitution and later
     * passes find nothing to replace in that field.
     */
    private void replaceVariableInItem(String value, SectionItem item, VariableData vd) {
        switch (item.getItem().getData().getItemType()) {
            case "TitleData":
                var titleData = (TitleData) item.getItem().getData();
                titleData.getTitle().setCurrentText(titleData.getTitle().getCurrentText().replace("{" + vd.getName() + "}", value));
                break;
            case "LabelData":
                LabelData labelData = (LabelData) item.getItem().getData();
                if (labelData.getLabel() != null && labelData.getLabel().getCurrentText().contains("{" + vd.getName() + "}")) {
                    labelData.getLabel().setCurrentText(labelData.getLabel().getCurrentText().replace("{" + vd.getName() + "}", value));
                } else if (labelData.getText() != null && labelData.getText().getCurrentText().contains("{" + vd.getName() + "}")) {
                    labelData.getText().setCurrentText(labelData.getText().getCurrentText().replace("{" + vd.getName() + "}", value));
                }
                break;
        }
    }

    /**
     * Numeric variant used by calculations; the number goes through formatNumber, so 6.0 is shown
     * as "6".
     */
    private void replaceVariableWithValue(double value, SectionItem item, VariableData vd) {
        replaceVariableInItem(formatNumber(value), item, vd);
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    public List<Section> getSections() {
        return sections;
    }

    @Override
    public void onBindViewHolder(@NonNull FormSectionViewHolder holder, int position) {
        // Binding a row also re-runs the evaluation of the whole form (see bind and bindItems).
        holder.bind(sections.get(position));
    }

    @NonNull
    @Override
    public FormSectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section_layout, parent, false);
        // The row is inflated without being attached, and context is stored before the holder is
        // created because the holder's constructor needs it.
        context = parent.getContext();
        return new FormSectionViewHolder(view);
    }

    /**
     * Replaces the rows and rebuilds every lookup table from them. Each prerequisite is stamped
     * with its owner's id so the change listener can later find which section or item it controls.
     * Cached section results are discarded, and notifyDataSetChanged triggers the rebinding that
     * recomputes them.
     */
    public void setSections(List<Section> sections) {
        sectionsById = new HashMap<>();
        itemsById = new HashMap<>();
        prerequisitesById = new HashMap<>();
        this.sumsBySection = new HashMap<>();

        for (Section section : sections) {
            sectionsById.put(section.getId(), section);
            if(section.getPrerequisites() != null){
                for (DisplayPrerequisite pre : section.getPrerequisites()) {
                    pre.setPrerequisiteId(section.getId());
                    // put overwrites, so only the last prerequisite of a section stays in
                    // prerequisitesById.
                    prerequisitesById.put(section.getId(), pre);
                }
            }

            for (SectionItem item : section.getItems()) {
                if(item.getPrerequisites() != null){
                    for (DisplayPrerequisite pre : item.getPrerequisites()) {
                        pre.setPrerequisiteId(item.getId());
                        // Both maps key an item by its own id, not by its template id.
                        prerequisitesById.put(item.getId(), pre);
                    }
                }

                itemsById.put(item.getId(), item);
            }
        }
        this.sections = sections;
        notifyDataSetChanged();
    }

    /**
     * Stores the map by reference without copying it, so later changes to it are seen on the next
     * bind; the full rebind re-runs all calculations against the new answers.
     */
    public void setAnswers(Map<UUID, JsonObject> answers) {
        this.answers = answers;
        notifyDataSetChanged();
    }


    /**
     * Holds one section row: a title, an optional description and a nested list of items backed by
     * its own SectionItemAdapter. It uses the outer adapter's maps and answers directly.
     */
    public class FormSectionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView titleView;
        private TextView descriptionView;
        /**
         * Original layout params of the description, restored when a section with a label is bound
         * after the view was collapsed for a section without one.
         */
        private ViewGroup.LayoutParams descriptionLayoutParams;
        private RecyclerView itemsList;
        private SectionItemAdapter itemAdapter;

        public FormSectionViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            titleView = itemView.findViewById(R.id.tvTitle);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            descriptionLayoutParams = descriptionView.getLayoutParams();
            itemsList = itemView.findViewById(R.id.rvSectionItems);
            // Relies on context having been set by onCreateViewHolder just before construction.
            itemsList.setLayoutManager(new LinearLayoutManager(context));
            itemAdapter = new SectionItemAdapter();


            // Called with the item whose answer changed. It finds every stored prerequisite that
            // reads from that item and re-applies it to the section or item that owns it.
            itemAdapter.setOnItemChangedListener(item -> {
                for (DisplayPrerequisite pre : prerequisitesById.values()) {
                    // Template ids are accepted too, so a prerequisite whose source is a template
                    // id still reacts to the item carrying that template id.
                    if (!pre.getValue1().getSourceId().equals(item.getId()) && !pre.getValue1().getSourceId().equals(item.getTemplateId())) {
                        continue;
                    }
                    // Set current Section & Item for the prerequisite.
                    UUID prereq_id = pre.getPrerequisiteId();
                    Section section = null;
                    SectionItem sectionItem = null;
                    // The owner id stamped in setSections resolves to a section or to an item; at
                    // most one of the two locals ends up non-null, and neither does if the id is
                    // unknown.
                    if (sectionsById.containsKey(prereq_id)) {
                        section = sectionsById.get(prereq_id);
                    } else if (itemsById.containsKey(prereq_id)) {
                        sectionItem = itemsById.get(prereq_id);
                    }

                    // Only use the compared answer if its id is not 000000000...
                    JsonObject itemAnswer = null;
                    // The compared value comes from another item's answer only when the second
                    // source is a known, answered item. A source equal to the all-zero UUID, or
                    // any other unresolved id, leaves itemAnswer null, and the static number is
                    // used below.
                    if (!pre.getValue2().getSourceId().equals(UUID.fromString("00000000-0000-0000-0000-000000000000"))
                            && itemsById.containsKey(pre.getValue2().getSourceId())
                            && answers.containsKey(pre.getValue2().getSourceId())) {
                        itemAnswer = answers.get(pre.getValue2().getSourceId());
                    }

                    // A section owner is re-evaluated from all of its own prerequisites, not just
                    // the one that matched. Only section sources produce values here:
                    // selectedValue is that section's stored sum, and comparedValue is the static
                    // number when the second source is the all-zero UUID; otherwise both stay 0.0.
                    // Example: a sum of 7 with ">=" and static 5 enables the section.
                    if (section != null) {
                        for (DisplayPrerequisite sectionPre : section.getPrerequisites()) {
                            var comparedValue = 0.0;
                            var selectedValue = 0.0;
                            if (itemsById.containsKey(sectionPre.getValue1().getSourceId())) {
                                sectionItem = itemsById.get(sectionPre.getValue1().getSourceId());
                            } else if (sectionsById.containsKey(sectionPre.getValue1().getSourceId())) {
                                if (sectionPre.getValue2().getSourceId().equals(UUID.fromString("00000000-0000-0000-0000-000000000000"))) {
                                    comparedValue = sectionPre.getValue2().getStaticNumber();
                                }
                                if (sumsBySection.containsKey(sectionPre.getValue1().getSourceId())) {
                                    selectedValue = sumsBySection.get(sectionPre.getValue1().getSourceId());
                                }
                            }

                            // Each prerequisite's outcome overwrites the previous one, so with
                            // several prerequisites the last one decides; an unknown operator
                            // leaves the state as it was.
                            switch (sectionPre.getOperator()) {

                                case ">":
                                    setEnabledState(section, null, selectedValue > comparedValue);
                                    break;
                                case ">=":
                                    setEnabledState(section, null, selectedValue >= comparedValue);
                                    break;
                                case "<":
                                    setEnabledState(section, null, selectedValue < comparedValue);
                                    break;
                                case "<=":
                                    setEnabledState(section, null, selectedValue <= comparedValue);
                                    break;
                                case "==":
                                    setEnabledState(section, null, selectedValue == comparedValue);
                                    break;
                                case "!=":
                                    setEnabledState(section, null, selectedValue != comparedValue);
                                    break;
                            }
                        }
                        // Section owners are fully handled above; what follows applies to item
                        // owners, or to unresolved owners, for which setting state has no effect.
                        continue;
                    }

                    // The changed item's type decides how its answer is compared.
                    if (answers.containsKey(item.getId())) {
                        JsonObject changedAnswer = answers.get(item.getId());
                        switch (item.getItem().getData().getItemType()) {
                            // The comparison of the chosen key with the static string is
                            // case-sensitive here.
                            case "SingleQuestionData" -> {
                                var currentAnswer = JSONUtil.getInstance().getGson().fromJson(changedAnswer, SingleQuestionData.Answer.class).getKey();
                                if (sectionItem != null) {
                                    // The target is shown only when the answer equals the expected
                                    // key.
                                    var comparedValue = currentAnswer.equals(pre.getValue2().getStaticString());
                                    sectionItem.setVisible(comparedValue);
                                } else if (section != null) {
                                    var comparedValue = currentAnswer.equals(pre.getValue2().getStaticString());
                                    section.setEnabled(comparedValue);
                                }
                            }
                            case "NumberData" -> {
                                NumberData.Answer currentAnswer = JSONUtil.getInstance().getGson().fromJson(changedAnswer, NumberData.Answer.class);
                                NumberData.Answer comparedItemAnswer = null;
                                if (itemAnswer != null) {
                                    comparedItemAnswer = JSONUtil.getInstance().getGson().fromJson(itemAnswer, NumberData.Answer.class);
                                }
                                var currentValue = currentAnswer.getNumber();
                                // Another item's number takes priority over the static number.
                                // Example: current 80, another answer of 75 and ">" make the
                                // target visible.
                                var comparedValue = comparedItemAnswer == null ? pre.getValue2().getStaticNumber() : comparedItemAnswer.getNumber();

                                switch (pre.getOperator()) {
                                    case ">":
                                        setEnabledState(section, sectionItem, currentValue > comparedValue);
                                        break;
                                    case ">=":
                                        setEnabledState(section, sectionItem, currentValue >= comparedValue);
                                        break;
                                    case "<":
                                        setEnabledState(section, sectionItem, currentValue < comparedValue);
                                        break;
                                    case "<=":
                                        setEnabledState(section, sectionItem, currentValue <= comparedValue);
                                        break;
                                    case "==":
                                        // For "==" with a named source variable, equality is
                                        // checked between the two answers that the variable of
                                        // that name on the changed item reads (see getAnswerPair).
                                        // If those answers are missing, it falls back to current
                                        // == comparedValue.
                                        Pair<JsonObject, JsonObject> pair = getAnswerPair(pre, item);
                                        var value1 = true;
                                        if(pre.getValue1().getSourceVariable() != null && pair != null){
                                            var first = JSONUtil.getInstance().getGson().fromJson(pair.first, NumberData.Answer.class);
                                            var sec = JSONUtil.getInstance().getGson().fromJson(pair.second, NumberData.Answer.class);
                                            value1 = !(first.getNumber() != sec.getNumber());
                                        }else {
                                            value1 = currentValue == comparedValue;
                                        }
                                        setEnabledState(section, sectionItem, value1);
                                        break;
                                    case "!=":
                                        setEnabledState(section, sectionItem, currentValue != comparedValue);
                                        break;
                                }
                            }
                            case "MultiQuestionData" -> {
                                var currentAnswer = JSONUtil.getInstance().getGson().fromJson(changedAnswer, MultiQuestionData.Answer.class);
                                // Multi-select: the static string is split on commas and must
                                // equal the selected keys exactly, in the same order and without
                                // spaces. Example: "a,b" matches keys [a, b] but not [b, a] or
                                // [a].
                                String[] values = pre.getValue2().getStaticString().split(",");
                                var comparedValue = Arrays.equals(values, currentAnswer.getKeys());
                                if (sectionItem != null) {
                                    sectionItem.setVisible(comparedValue);
                                } else if (section != null) {
                                    section.setEnabled(comparedValue);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Recomputes the whole form from the current answers, visiting sections and their items in
         * list order. Items with prerequisites get their visibility from them. Items with
         * variables but no prerequisites get computed values or texts written into their titles
         * and labels, and section results are stored in sumsBySection. After a section's items,
         * its own prerequisites set whether the section is enabled. A sum from a section later in
         * the list becomes available only from the next pass.
         */
        private void evaluatePrerequisites() {
            for (var section : sections) {
                for (var item : section.getItems()) {
                    if (item.getPrerequisites() != null) {
                        if (item.getData() != null && item.getData().getVariables() != null) { // Labels & number calculated
                            // Each prerequisite compares the two answers read by the named
                            // variable. With a static number the item is visible when the number
                            // equals first minus second, e.g. static 5 with answers 80 and 75;
                            // without one the two answers must be equal. Prerequisites whose
                            // answers are missing are skipped, and the last evaluated one decides.
                            for (var pre : item.getPrerequisites()) {
                                Pair<JsonObject, JsonObject> pair = getAnswerPair(pre, item);
                                if (pair == null) {
                                    continue;
                                }
                                var value1 = JSONUtil.getInstance().getGson().fromJson(pair.first, NumberData.Answer.class);
                                var value2 = JSONUtil.getInstance().getGson().fromJson(pair.second, NumberData.Answer.class);

                                var comparedValue = pre.getValue2().getStaticNumber() != null ? pre.getValue2().getStaticNumber() == (value1.getNumber() - value2.getNumber()) : value1.getNumber() == value2.getNumber();
                                item.setVisible(comparedValue);
                            }
                        } else { // Number with item comparison.
                            for (var pre : item.getPrerequisites()) {
                                // A prerequisite sourced from the item's own section compares the
                                // sum of all numeric answers in that section with the static
                                // number; every answered item there is read as a number answer.
                                if (pre.getValue1().getSourceId().equals(section.getId())) {
                                    var values = section.getItems();
                                    List<Double> valueList = new ArrayList<>();
                                    for (var sectionItem : values) {
                                        if (answers.containsKey(sectionItem.getId())) {
                                            valueList.add(JSONUtil.getInstance().getGson().fromJson(answers.get(sectionItem.getId()), NumberData.Answer.class).getNumber());
                                        }
                                    }
                                    var result = valueList.stream().mapToDouble(Double::doubleValue).sum();
                                    applyComparison(pre.getOperator(), result, pre.getValue2().getStaticNumber(), null, item);

                                } else if (itemsById.containsKey(pre.getValue1().getSourceId())) {
                                    // A source item that carries variables is compared through the
                                    // stored sum of the section that its single-source variables
                                    // read. The comparison runs once per such variable whose
                                    // section already has a sum.
                                    var foundItem = itemsById.get(pre.getValue1().getSourceId());
                                    if (foundItem.getData() != null && foundItem.getData().getVariables() != null){
                                        for (var foundItemVariable : foundItem.getData().getVariables()) {
                                            // The variable's source id is taken as a section id
                                            // and looked up in the stored sums.
                                            if(foundItemVariable.getSource2() == null){
                                                UUID uuid = UUID.fromString(foundItemVariable.getSource1().getSourceId());

                                                if (sumsBySection.containsKey(uuid)) {
                                                    double value = sumsBySection.get(uuid);
                                                    applyComparison(pre.getOperator(), value, pre.getValue2().getStaticNumber(), null, item);
                                                }
                                            }
                                        }
                                    }else{
                                        // A plain source item is read as a single-choice answer,
                                        // and the item is visible when its key equals the static
                                        // string, ignoring case; a missing key or static string
                                        // leaves visibility unchanged.
                                        if (answers.containsKey(pre.getValue1().getSourceId())) {
                                            var answer = JSONUtil.getInstance().getGson().fromJson(answers.get(pre.getValue1().getSourceId()), SingleQuestionData.Answer.class);
                                            if (pre.getValue2().getStaticString() != null && answer.getKey() != null) {
                                                item.setVisible(answer.getKey().equalsIgnoreCase(pre.getValue2().getStaticString()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (item.getData() != null && item.getData().getVariables() != null && item.getPrerequisites() == null) {

                        // A calculated item without prerequisites. Its variables are processed in
                        // order and can pass state forward: calculationLabel and sumValue remember
                        // the last section result when there are several variables, and
                        // accumulatedValue holds the last "diff". A later variable whose source is
                        // the all-zero UUID can then render that value through text ranges.
                        final var allVars = item.getData().getVariables();
                        var calculationLabel = "";
                        // Null until a "diff" runs; after that it takes precedence over sumValue
                        // in the text rendering below.
                        Double accumulatedValue = null;
                        var sumValue = 0.0;
                        for (var vd : allVars) {
                            // One source: the source id decides whether it names a section, an
                            // item, the all-zero UUID or the enclosing section's template.
                            if (vd.getSource2() == null) {
                                var uuid = UUID.fromString(vd.getSource1().getSourceId());
                                if (sectionsById.containsKey(uuid)) {
                                    var foundSection = sectionsById.get(uuid);
                                    var calculationResult = 0.0;
                                    // nrofspecificanswers counts the answered single-choice items
                                    // in the source section that picked the specific answer (see
                                    // countMatchingOptions).
                                    if (vd.getType() != null && vd.getType().equalsIgnoreCase("nrofspecificanswers")) {
                                        var compareValue = vd.getSpecificAnswer();

                                        calculationResult += countMatchingOptions(foundSection.getItems(), compareValue);
                                    } else {
                                        var calculationKey = "";
                                        if (vd.getType() != null) {
                                            calculationKey = vd.getType();
                                            // A multiply calculation starts from 1 so the product
                                            // over the section's items does not collapse to zero;
                                            // other types start from 0 and add.
                                            if(calculationKey.equalsIgnoreCase("multiply")){
                                                calculationResult = 1.0;
                                            }
                                        }
                                        for (var innerItem : foundSection.getItems()) {
                                            if(calculationKey != null && calculationKey.equalsIgnoreCase("multiply")){
                                                calculationResult *= computeItemValue(item, innerItem, vd);
                                            }else {
                                                calculationResult += computeItemValue(item, innerItem, vd);
                                            }
                                        }
                                    }
                                    // With several variables, the result is remembered under this
                                    // variable's name for a following text-range variable.
                                    if (allVars.length > 1) {
                                        calculationLabel = vd.getName();
                                        sumValue = calculationResult;
                                    }
                                    // The value is written into the item's text and cached by
                                    // section id for prerequisites and grand totals. Example: a
                                    // sum over answers worth 1, 2 and 0 writes "3" in place of
                                    // "{name}" and stores 3.0.
                                    replaceVariableWithValue(calculationResult, item, vd);
                                    sumsBySection.put(foundSection.getId(), calculationResult);
                                } else if (itemsById.containsKey(uuid)) {
                                    var innerItem = itemsById.get(uuid);
                                    // A single variable on an item source writes that item's
                                    // computed value. With several variables, a label item is
                                    // instead rebuilt by buildVariableText, which overwrites the
                                    // whole label text rather than substituting a placeholder.
                                    if (allVars.length == 1) {
                                        var calculationResult = computeItemValue(item, innerItem, vd);
                                        replaceVariableWithValue(calculationResult, item, vd);
                                    } else {
                                        if (item.getItem() != null && item.getItem().getData() != null) {
                                            if (item.getItem().getData().getItemType().equals("LabelData")) {
                                                LabelData labelData = (LabelData) item.getItem().getData();
                                                labelData.getLabel().setCurrentText(buildVariableText(allVars));
                                            }
                                        }
                                    }
                                } else if (uuid.equals(UUID.fromString("00000000-0000-0000-0000-000000000000"))) {
                                    // Text-only variable: renders the remembered result under the
                                    // remembered name, and does nothing unless an earlier variable
                                    // of this item set calculationLabel.
                                    if (vd.getTextRanges() != null && !calculationLabel.equals("")) {
                                        if (accumulatedValue != null) {
                                            final var result = replacePlaceholderText(vd, accumulatedValue, "{" + calculationLabel + "}");
                                            replaceVariableInItem(result, item, vd);
                                        } else {
                                            final var result = replacePlaceholderText(vd, sumValue, "{" + calculationLabel + "}");
                                            replaceVariableInItem(result, item, vd);
                                        }
                                    }
                                } else if (section.getTemplateId().equals(uuid) && UUID.fromString(vd.getSource1().getSourceId()).equals(uuid)) {
                                    // Total of all calculated section values.
                                    var totalValue = 0.0;
                                    // Grand total: the sum of every section result stored so far,
                                    // including results from earlier passes for sections not yet
                                    // recomputed in this one.
                                    for (Double sectionValue : sumsBySection.values()) {
                                        totalValue += sectionValue;
                                    }
                                    // Without text ranges the raw total is written with
                                    // String.valueOf, so 12.0 appears as "12.0" rather than going
                                    // through formatNumber.
                                    if (vd.getTextRanges() != null) {
                                        final var result = replacePlaceholderText(vd, totalValue, "{" + vd.getName() + "}");
                                        replaceVariableInItem(result, item, vd);
                                    } else {
                                        replaceVariableInItem(String.valueOf(totalValue), item, vd);
                                    }
                                }
                            } else {
                                // Two sources: both must be answered numbers, otherwise this
                                // variable is skipped.
                                var uuid = UUID.fromString(vd.getSource1().getSourceId());
                                var secondUuid = UUID.fromString(vd.getSource2().getSourceId());
                                if (answers.containsKey(uuid) && answers.containsKey(secondUuid)) {
                                    var val1 = answers.get(uuid);
                                    var val2 = answers.get(secondUuid);
                                    switch (vd.getType()) {
                                        case "bmi" -> {
                                            var double1 = JSONUtil.getInstance().getGson().fromJson(val1, NumberData.Answer.class).getNumber();
                                            var double2 = JSONUtil.getInstance().getGson().fromJson(val2, NumberData.Answer.class).getNumber();
                                            // The first answer is divided twice by the second and
                                            // multiplied by 10000, which is the BMI formula for a
                                            // weight in kilograms and a height in centimetres; for
                                            // example, 80 and 180 give 24.69. The result is also
                                            // stored for BMIValue labels.
                                            var bmiValue = (double1 / double2 / double2) * 10000;
                                            setBmi(bmiValue);
                                            // With other variables present, the BMI is turned into
                                            // a category text through them (see findTextForValue)
                                            // and written to the label's body text; alone, it
                                            // replaces the "{name}" placeholder in the label.
                                            if (allVars.length > 1) {
                                                List<VariableData> varList = new ArrayList<>(Arrays.asList(allVars));
                                                varList.remove(vd);
                                                // The bmi variable itself is removed, so only the
                                                // remaining variables supply ranges.
                                                var foundText = findTextForValue(bmiValue, varList);
                                                if (foundText != null) {
                                                    LabelData labelData = (LabelData) item.getItem().getData();
                                                    labelData.getText().setCurrentText(foundText);
                                                }
                                            } else {
                                                LabelData labelData = (LabelData) item.getItem().getData();
                                                labelData.getLabel().setCurrentText(labelData.getLabel().getCurrentText().replace("{" + vd.getName() + "}", formatNumber(bmiValue)));
                                            }
                                        }
                                        // First answer minus second. Alone, the difference is
                                        // written directly; with other variables it is kept for a
                                        // later text-range variable. Example: 82 and 78 give 4.
                                        case "diff" -> {
                                            var double1 = JSONUtil.getInstance().getGson().fromJson(val1, NumberData.Answer.class).getNumber();
                                            var double2 = JSONUtil.getInstance().getGson().fromJson(val2, NumberData.Answer.class).getNumber();
                                            if (allVars.length > 1) {
                                                calculationLabel = vd.getName();
                                                accumulatedValue = double1 - double2;
                                            } else {
                                                replaceVariableInItem(formatNumber(double1 - double2), item, vd);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                // Section-level prerequisites set the enabled flag for this section after its
                // items have been processed, so sums computed just above are already available.
                if (section.getPrerequisites() != null) {
                    for (var pre : section.getPrerequisites()) {
                        if (pre.getValue1() != null) {
                            // Source is a section: only a "value" comparison with a static number
                            // is applied, using the stored sum; if that section has no sum yet,
                            // the state is left as it was.
                            if(sectionsById.containsKey(pre.getValue1().getSourceId())){
                                if (pre.getValue1().getType().equalsIgnoreCase("value") && pre.getValue2().getStaticNumber() != null) {
                                    final var result = sumsBySection.get(pre.getValue1().getSourceId());
                                    if (result != null) {
                                        applyComparison(pre.getOperator(), result, pre.getValue2().getStaticNumber(), section, null);
                                    }
                                }

                            }else {
                                // Otherwise the source is matched against the underlying form item
                                // id (getItem().getId()) of every known section item, so several
                                // section items sharing one form item are all checked.
                                for (var item : itemsById.values()) {
                                        if (item.getItem().getId().equals(pre.getValue1().getSourceId())) {
                                            if (item.getItem().getData().getItemType().equals("MultiQuestionData")) {

                                                if (answers.containsKey(item.getId())) {
                                                    var answer = JSONUtil.getInstance().getGson().fromJson(answers.get(item.getId()), MultiQuestionData.Answer.class);
                                                    if (pre.getValue2().getStaticString() != null && answer.getKeys() != null) {
                                                        // Visibility is set per selected value until one
                                                        // matches the expected value. An empty
                                                        // selection leaves it unchanged.
                                                        for (String value : answer.getKeys()) {
                                                            section.setEnabled(value.equalsIgnoreCase(pre.getValue2().getStaticString()));
                                                            if (value.equalsIgnoreCase(pre.getValue2().getStaticString())) break;
                                                        }
                                                    } else {
                                                        // A missing static string or an answer without keys
                                                        // disables the section, and so does an unanswered
                                                        // multi-select.
                                                        section.setEnabled(false);
                                                    }
                                                } else {
                                                    section.setEnabled(false);
                                                }
                                            } else if (item.getItem().getData().getItemType().equals("SingleQuestionData")) {
                                                // Verify the prerequisites.

                                                if (answers.containsKey(item.getId())) {
                                                    var answer = JSONUtil.getInstance().getGson().fromJson(answers.get(item.getId()), SingleQuestionData.Answer.class);
                                                    // By key, the section is enabled when the chosen key
                                                    // equals the static string, case-sensitive. By
                                                    // number, the chosen option's value is compared with
                                                    // the static number using the operator; for example,
                                                    // option value 3 with "<" and 5 enables the section.
                                                    if (pre.getValue1().getType().equals("key") && pre.getValue2().getStaticString() != null) {


                                                        setEnabledState(section,null, answer.getKey().equals(pre.getValue2().getStaticString()));

                                                    } else if (pre.getValue2().getStaticNumber() != null) {
                                                        var comparedValue = pre.getValue2().getStaticNumber();
                                                        var options = ((SingleQuestionData) item.getItem().getData()).getOptions();
                                                        var optionValue = 0.0;
                                                        // If no option key matches the answer, the option
                                                        // value stays 0.0.
                                                        for (SingleQuestionData.Option option : options) {
                                                            if (option.getKey().equals(answer.getKey())) {
                                                                optionValue = option.getValue();
                                                            }
                                                        }

                                                        applyComparison(pre.getOperator(), optionValue, comparedValue, section, null);
                                                    }
                                                } else {
                                                    // An unanswered source question disables the
                                                    // section.
                                                    section.setEnabled(false);
                                                }
                                            }
                                        }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Finds the variable that the prerequisite's first value names on the given item and
         * returns the raw answers of its two sources, first then second. Returns null when no
         * source variable is named, the item has no variable of that name, or either source is
         * unanswered.
         */
        private Pair<JsonObject,JsonObject> getAnswerPair(DisplayPrerequisite pre, SectionItem item){
            if (pre.getValue1().getSourceVariable() != null) {
                var valName = pre.getValue1().getSourceVariable();
                if(item.getData().getVariables() != null){
                    for(VariableData vd: item.getData().getVariables()) {
                        if(vd.getName().equals(valName)){

                            var uuid = UUID.fromString(vd.getSource1().getSourceId());
                            var secondUuid = UUID.fromString(vd.getSource2().getSourceId());
                            if (answers.containsKey(uuid) && answers.containsKey(secondUuid)) {
                                var val1 = answers.get(uuid);
                                var val2 = answers.get(secondUuid);
                                return new Pair<>(val1, val2);
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Applies a result to its target, preferring the item: it sets visibility when an item is
         * given, otherwise the section's enabled flag, and does nothing when neither is given.
         */
        private void setEnabledState(Section section, SectionItem item, boolean enabled){
            if(item != null){
                item.setVisible(enabled);
            }else if(section != null){
                section.setEnabled(enabled);
            }
        }

        /**
         * The order matters: items and answers go to the nested adapter first, then the whole form
         * is re-evaluated, so visibility and texts are updated before the adapter is attached to
         * the list.
         */
        private void bindItems(List<SectionItem> items) {
            itemAdapter.setItems(items, answers);
            evaluatePrerequisites();
            itemsList.setAdapter(itemAdapter);
        }

        /**
         * Shared operator dispatch for evaluatePrerequisites; an unrecognised operator leaves the
         * target unchanged. Example: value 7 with ">=" and compare value 7 sets the target enabled
         * or visible.
         */
        private void applyComparison(String operator, double value, double compareValue, Section section, SectionItem item) {
            switch (operator) {
                case ">":
                    setEnabledState(section, item, value > compareValue);
                    break;
                case ">=":
                    setEnabledState(section, item, value >= compareValue);
                    break;
                case "<":
                    setEnabledState(section, item, value < compareValue);
                    break;
                case "<=":
                    setEnabledState(section, item, value <= compareValue);
                    break;
                case "==":
                    setEnabledState(section, item, value == compareValue);
                    break;
                case "!=":
                    setEnabledState(section, item, value != compareValue);
                    break;
            }
        }

        /**
         * Shows or collapses the row according to the section's enabled flag, fills the title and
         * optional description, then rebinds the items, which re-runs evaluation for the whole
         * form.
         */
        public void bind(Section section) {
            // A disabled section is both set to GONE and given zero size, so the list leaves no
            // empty slot for it.
            if (section.isEnabled()) {
                container.setVisibility(View.VISIBLE);
                container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                container.setVisibility(View.GONE);
                container.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }

            titleView.setText(section.getTitle());

            if (section.getLabel() == null) {
                descriptionView.setVisibility(View.GONE);
                // The description is collapsed the same way when the section has no label.
                descriptionView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setLayoutParams(descriptionLayoutParams);
                descriptionView.setText(section.getLabel());
            }

            bindItems(section.getItems());
        }
    }
}
