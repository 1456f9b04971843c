/*
 * Builds the answer list once from the owner's settings. The selection is kept only as the owner's
 * data text and is found by text match on each call. Settings may be a bare array or an object
 * with an Answers array. Each item may be a plain string or an object with Text.
 */
package se.priratia.journal.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import se.priratia.journal.viewmodel.JournalSubjectTypeWithDataOwner;

/**
 * A single-question subject: the answers come from the subject's settings
 * ({"Answers":[{"Text":"Ja"},...]}), the data entered is the chosen answer's text.
 */
public class JournalSubjectDataSingleQuestion {

    public static class Answer {
        private final String text;

        public Answer(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final JournalSubjectTypeWithDataOwner owner;
    private final List<Answer> answers = new ArrayList<>();

    public JournalSubjectDataSingleQuestion(JournalSubjectTypeWithDataOwner owner) {
        this.owner = owner;
        String settings = owner.getSubjectData();
        if (settings == null || settings.trim().isEmpty())
            return;
        try {
            JsonElement parsed = JsonParser.parseString(settings);
            // A bare array is used as it is; otherwise the Answers array of the object is used.
            JsonArray list = parsed.isJsonArray() ? parsed.getAsJsonArray() : parsed.getAsJsonObject().getAsJsonArray("Answers");
            for (JsonElement answer : list) {
                JsonObject o = answer.isJsonObject() ? answer.getAsJsonObject() : null;
                // Any malformed item, such as an object without Text, empties the whole list
                // rather than skipping that item.
                answers.add(new Answer(o == null ? answer.getAsString() : o.get("Text").getAsString()));
            }
        } catch (RuntimeException e) {
            answers.clear();
        }
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    /**
     * The index of the chosen answer, -1 when none is chosen.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < answers.size(); i++) {
            // Exact text match: the first answer wins when two share a text, and data differing
            // only in case or spacing matches none.
            if (answers.get(i).getText().equals(owner.getData()))
                return i;
        }
        return -1;
    }

    public void setSelectedIndex(int index) {
        // An index outside the list, such as -1, clears the data to null.
        owner.setData(index >= 0 && index < answers.size() ? answers.get(index).getText() : null);
    }

    public String getSelectedText() {
        // Data that matches no answer reads as null here, though the owner still holds it.
        return getSelectedIndex() < 0 ? null : owner.getData();
    }
}
