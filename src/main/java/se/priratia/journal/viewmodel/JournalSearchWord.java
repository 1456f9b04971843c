/*
 * A node in a tree of search words that a subject offers for selection, built recursively from a
 * SearchWordDto tree with each node pointing back at its parent. Roots are always disabled and act
 * only as containers, deleted words are disabled too, and flatten turns a forest into a list of
 * distinct enabled words that other classes search by id.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;

import se.priratia.journal.entities.SearchWordDto;
import se.priratia.utils.FPUtils;

public class JournalSearchWord
    implements Serializable
{

    private int wordId;
    private String name;
    private String title;
    private String description;
    private String alias;
    private String code;
    private boolean required;
    private String type;
    private String unit;
    private boolean selected;
    private boolean enabled;
    private boolean expanded;
    private List<JournalSearchWord> children;
    private JournalSearchWord parent;

    public List<JournalSearchWord> getChildren() {
        return children;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getAlias() {
        return alias;
    }

    public int getWordId() {
        return wordId;
    }

    public String getTitle() {
        return title;
    }

    public JournalSearchWord getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    // this flattens the hierarchy into a list of the enabled search words, without duplicates
    public static List<JournalSearchWord> flatten(List<JournalSearchWord> sw) {
        List<JournalSearchWord> result = new ArrayList<>();
        // keep track of the values we added, as a single code may be a leef on several places in
        // the tree.
        HashSet<Integer> test = new HashSet<>();
        // pop takes from the head while addAll appends at the tail, so the deque acts as a queue
        // and words come out level by level; for a duplicated id the occurrence nearest a root is
        // kept.
        Deque<JournalSearchWord> stack = new ArrayDeque<>(sw);
        while (!stack.isEmpty()) {
            JournalSearchWord c = stack.pop();
            // Disabled words (roots and deleted ones) are left out, but their children are still
            // visited.
            if (c.isEnabled()) {
                if (!test.contains(c.getWordId())) {
                    result.add(c);
                    test.add(c.getWordId());
                }
            }
            stack.addAll(c.getChildren());
        }
        return result;
    }

    public JournalSearchWord(SearchWordDto dto) {
        // A word built this way has no parent, so it is a disabled root.
        this(null, dto);
    }

    public JournalSearchWord(JournalSearchWord parent, SearchWordDto dto) {
        this.wordId = dto.getID();
        this.selected = false;
        this.expanded = false;
        // A deleted word is disabled even when it has a parent.
        this.enabled = parent != null && !dto.getDeleted(); // We make the root element disabled, it only contain the subitems!
        this.code = dto.getCode();
        this.name = dto.getName();
        this.description = dto.getDescription();
        this.required = dto.getRequired();
        this.unit = dto.getUnit();
        this.type = dto.getType();
        this.parent = parent;
        // Each child gets this node as its parent, so JournalEntryCode.buildPath can walk up
        // through getParent to the root.
        this.children = FPUtils.map(dto.getChildren(), new FPUtils.MapFunction<SearchWordDto, JournalSearchWord>() {
            @Override
            public JournalSearchWord apply(SearchWordDto o) {
                return new JournalSearchWord(JournalSearchWord.this, o);
            }
        });
    }
}
