/*
 * Room entity for one form template; its sections point back to it through
 * LocalSection.questionnaireId, and FormsDAO.getTemplate finds it by id.
 */
package se.priratia.clean.local.forms.database.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

/**
 * A form template (questionnaire) as stored locally; its sections are stored apart.
 */
@Entity
public class LocalQuestionaireTemplate {
    @PrimaryKey
    @NonNull
    private UUID id;
    private String category;
    private String name;
    /**
     * Stored under the column name Description rather than the field name.
     */
    @ColumnInfo(name = "Description")
    private String description;

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(@NonNull UUID id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
