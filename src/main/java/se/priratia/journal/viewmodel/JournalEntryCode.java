/*
 * Describes one search word (code) attached to a journal subject: its id, code, title, unit, type
 * and a readable path through its ancestors. It is built either by looking the id up in a
 * subject's search-word tree, or directly from a server search-word view that already carries the
 * path.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;
import java.util.List;

import se.priratia.journal.entities.NoteSearchWordViewDto;
import se.priratia.utils.FPUtils;
import se.priratia.utils.Utils;

public class JournalEntryCode implements Serializable
{
    private int searchWordId;
    private String code;
    private String title;
    private String path;
    private String unit;
    private String type;

    public JournalEntryCode(int searchWordId, List<JournalSearchWord> source) {
        // Only enabled words are searched, so the id is expected to match an enabled word in the
        // flattened tree.
        List<JournalSearchWord> flat = JournalSearchWord.flatten(source);
        JournalSearchWord sw = FPUtils.findFirst(flat, new FPUtils.PredicateFunction<JournalSearchWord>() {
            @Override
            public boolean test(JournalSearchWord o) {
                return o.getWordId() == searchWordId;
            }
        });
        this.searchWordId = sw.getWordId();
        this.code = sw.getCode();
        this.title = sw.getName();
        this.unit = sw.getUnit();
        this.type = sw.getType();
        this.path = buildPath(sw);
    }

    /**
     * Recurses up to the root, which is left out, and joins each ancestor's code and name.
     * Example: root, then "12 Hygiene", then "12.3 Shower" yields "12 Hygiene > 12.3 Shower" for
     * the shower word.
     */
    private String buildPath(JournalSearchWord sw) {
        // Path does not contain the root item.
        if (sw==null || sw.isRoot()) return "";
        String partialPath = buildPath(sw.getParent());
        String us = Utils.join(" ", sw.getCode(), sw.getName());
        if (partialPath.isEmpty()) return us;
        return Utils.join(" > ", partialPath, us);
    }

    public String getCode() {
        return code;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getSearchWordId() {
        return searchWordId;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }


    public JournalEntryCode(NoteSearchWordViewDto dto) {
        this.searchWordId = dto.getID();
        this.code = dto.getCode();
        this.title = dto.getTitle();
        this.path = dto.getPath();
        this.unit = dto.getUnit();
        this.type = dto.getType();
    }
}
