/*
 * Models one subject of a note template as shown in the editor: its search-word tree, the ids the
 * user has selected, the min/max limits on how many may be chosen and a requirement code that ties
 * the selection to a value. The template constructor builds the tree and preselects required
 * words. getSelectionType classifies the limits, isWithinSearchWordLimits checks the current
 * selection against that class, and isValid combines the result with hasValue according to the
 * requirement.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.priratia.journal.entities.SearchWordDto;
import se.priratia.journal.entities.TemplateSubjectDto;
import se.priratia.journal.enums.ValueAndSearchwordRequirement;
import se.priratia.utils.FPUtils;

public class JournalSubject
    extends JournalSubjectTypeWithDataOwner
    implements Serializable
{
    public enum SearchWordSelectionType {
        MIN_MAX_UNBOUND,
        MAX_UNBOUND,
        DISABLED,
        MAX_BOUND,
        MIN_MAX_SAME,
        MIN_MAX_BOUND
    }
    private List<JournalSearchWord> selectedSearchWords;
    /**
     * Starts as an empty set in both constructors, so checks on its size work before any
     * selection.
     */
    private Set<Integer> selectedIds;
    private List<JournalSearchWord> searchWords;
    private String name;
    private int subjectId;
    private int templateSubjectId;
    private int minSearchWords;
    /**
     * Null means there is no upper limit.
     */
    private Integer maxSearchWords;
    private boolean required;
    private boolean deleted;
    private int valueAndSearchWordRequirement;
    private String label;
    private String buttonText;
    private String helpText;
    private int valueMin;
    private int valueMax;

    /**
     * Preselection takes only enabled words flagged required; an id found at several places in the
     * tree is counted once because flatten already removes duplicates.
     */
    private Set<Integer> collectSelectedIds() {
        Set<Integer> result = new HashSet<>();
        List<JournalSearchWord> tmp = JournalSearchWord.flatten(searchWords);
        for (JournalSearchWord w: tmp) {
            if (w.isRequired()) result.add(w.getWordId());
        }
        return result;
    }

    public String getHelpText() {
        return helpText;
    }

    public List<JournalSearchWord> getSelectedSearchWords() {
        return selectedSearchWords;
    }

    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTemplateSubjectId() {
        return templateSubjectId;
    }

    public int getValueAndSearchWordRequirement() {
        return valueAndSearchWordRequirement;
    }

    public boolean isDeleted2() {
        return deleted;
    }

    /**
     * True only when at most one word may be chosen: min 0 and max 1 (MAX_BOUND), or min 1 and max
     * 1 (MIN_MAX_SAME).
     */
    public boolean isSingleSelection() {
        SearchWordSelectionType t = getSelectionType();
        return (t == SearchWordSelectionType.MAX_BOUND || t == SearchWordSelectionType.MIN_MAX_SAME) && getMaxSearchWords() == 1;
    }

    /**
     * Example with min 2 and max 4 (MIN_MAX_BOUND): 1 selected fails, 3 passes, 5 fails.
     * MAX_UNBOUND checks only the minimum, and DISABLED accepts only an empty selection.
     */
    public boolean isWithinSearchWordLimits() {
        switch (getSelectionType()) {
            case MIN_MAX_UNBOUND:
                return true;
            case MAX_UNBOUND:
                return selectedIds.size() >= minSearchWords;
            case DISABLED:
                return selectedIds.isEmpty();
            case MAX_BOUND:
                return selectedIds.size() <= maxSearchWords;
            case MIN_MAX_SAME:
                return selectedIds.size() == minSearchWords;
            case MIN_MAX_BOUND:
                return selectedIds.size() >= minSearchWords && selectedIds.size() <= maxSearchWords;
        }
        return false;
    }

    /**
     * Requirement codes not handled below fall through to true.
     */
    public boolean isValid() {
        ValueAndSearchwordRequirement requirement = ValueAndSearchwordRequirement.fromInt(getValueAndSearchWordRequirement());
        switch (requirement) {
            case RequireValueAlways: // means that we need a value + valid number of searchwords
                return hasValue() && isWithinSearchWordLimits();
            // Without a value, any selection is accepted.
            case RequireSearchwordIfValue:
                if (hasValue()) {
                    return isWithinSearchWordLimits();
                }
                else {
                    return true;
                }
            // Only a selection that is non-empty and within limits demands a value; every other
            // case, including one outside the limits, returns true.
            case RequireValueIfSearchword:
                if (selectedIds.size()>0) {
                    if (isWithinSearchWordLimits()) return hasValue();
                }
                return true;
            // Trace with min 2 and max 4: no selection passes; 3 selected passes only with a
            // value; 1 selected is outside the limits and passes only without a value, since with
            // a value the last check repeats the failing limit test.
            case RequireEither:
                if (selectedIds.size() == 0 && isWithinSearchWordLimits()) return true;
                if (selectedIds.size() > 0 && isWithinSearchWordLimits()) return hasValue();
                if (hasValue()) return (selectedIds.size() > 0) && isWithinSearchWordLimits();
                return true;
        }
        return true;
    }

    public void setValueMin(int valueMin) {
        this.valueMin = valueMin;
    }

    public void setValueMax(int valueMax) {
        this.valueMax = valueMax;
    }

    public void setSelectedSearchWords(List<JournalSearchWord> selectedSearchWords) {
        this.selectedSearchWords = selectedSearchWords;
    }

    public void setSelectedIds(Set<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<JournalSearchWord> getSearchWords() {
        return searchWords;
    }

    public String getName2() {
        return name;
    }

    public Integer getMaxSearchWords() {
        return maxSearchWords;
    }

    public int getMinSearchWords() {
        return minSearchWords;
    }

    public int getValueMin() {
        return valueMin;
    }

    public int getValueMax() {
        return valueMax;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Checked in this order, for example min 0 and max null gives MIN_MAX_UNBOUND, min 2 and max
     * null gives MAX_UNBOUND, 0 and 0 gives DISABLED, 0 and 3 gives MAX_BOUND, 2 and 2 gives
     * MIN_MAX_SAME, 1 and 3 gives MIN_MAX_BOUND. Because of the order, 0 and 0 is DISABLED, never
     * MIN_MAX_SAME.
     */
    public SearchWordSelectionType getSelectionType() {
        if (maxSearchWords == null) {
            if (minSearchWords == 0) // no max bound
                return SearchWordSelectionType.MIN_MAX_UNBOUND;
            else
                return SearchWordSelectionType.MAX_UNBOUND;
        }
        if (maxSearchWords == 0 && minSearchWords == 0)
            return SearchWordSelectionType.DISABLED;
        if (maxSearchWords > 0 && minSearchWords == 0)
            return SearchWordSelectionType.MAX_BOUND;
        if (maxSearchWords == minSearchWords) return SearchWordSelectionType.MIN_MAX_SAME;
        return SearchWordSelectionType.MIN_MAX_BOUND;
    }

    public JournalSubject()
    {
        selectedIds = new HashSet<>();
    }

    /**
     * Calls this() first so that selectedIds exists, then builds one root JournalSearchWord per
     * dto in sw; collectSelectedIds must run after searchWords is assigned because it flattens
     * that list.
     */
    public JournalSubject(TemplateSubjectDto dto, final List<SearchWordDto> sw) {
        this();
        this.name = dto.getSubject().getName();
        this.helpText = dto.getSubject().getSearchwordHelpText();
        this.buttonText = dto.getSubject().getSearchwordButtonText();
        this.label = dto.getSubject().getSearchwordLabel();
        this.subjectId = dto.getSubjectId();
        this.templateSubjectId = dto.getID();
        this.minSearchWords = dto.getMinSW();
        this.maxSearchWords = dto.getMaxSW();
        this.required = dto.isRequired();
        this.deleted = dto.getSubject().isDeleted();
        this.valueAndSearchWordRequirement = dto.getValueAndSearchwordRequired();
        this.searchWords = FPUtils.map(sw, new FPUtils.MapFunction<SearchWordDto, JournalSearchWord>() {
            @Override
            public JournalSearchWord apply(SearchWordDto o) {
                return new JournalSearchWord(o);
            }
        });
        this.selectedIds = collectSelectedIds(); // preselect all search words that are "required"
        setType(dto.getSubject().getType());
        setSubjectData(dto.getSubject().getData());
    }
}
