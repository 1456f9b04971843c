/*
 * Reads and writes the forms store through Room: inserts and deletes return Completables that run
 * when subscribed, Observable queries emit the current rows and again whenever their table
 * changes, and the two section queries return plain lists at once. A template is read on its own;
 * its sections are then fetched by its id, and each section's items by the section's id.
 */
package se.priratia.clean.local.forms.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.local.forms.database.model.LocalForm;
import se.priratia.clean.local.forms.database.model.LocalProtocolData;
import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.clean.local.forms.database.model.LocalSectionItem;

/**
 * Room data access for forms, templates, their sections and items, and protocol data. Every insert
 * replaces the row with the same id.
 */
@Dao
public interface FormsDAO {
    /**
     * Matches on both keys, so a protocol id stored under another client yields no row.
     */
    @Query("SELECT * FROM LocalProtocolData WHERE id = :protocolDataId AND clientId = :clientId")
    Observable<LocalProtocolData> getProtocolData(int clientId, int protocolDataId);

    /**
     * REPLACE removes the row with the same primary key and inserts the new one, so every column,
     * not just the changed ones, comes from the passed object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertTemplates(List<LocalQuestionaireTemplate> templates);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertSections(List<LocalSection> sections);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertForm(LocalForm form);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertProtocolData(LocalProtocolData data);

    /**
     * An empty id list matches no row, so nothing is deleted.
     */
    @Query("DELETE FROM LocalForm WHERE id IN (:formIds)")
    Completable deleteForms(List<Integer> formIds);

    @Query("SELECT * FROM LocalForm WHERE clientId = :clientId")
    Observable<List<LocalForm>> getForms(int clientId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertForms(List<LocalForm> forms);

    @Query("DELETE FROM LocalQuestionaireTemplate WHERE id IN (:templateIds)")
    Completable deleteTemplates(List<UUID> templateIds);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertSectionItems(List<LocalSectionItem> items);

    @Query("SELECT * FROM LocalQuestionaireTemplate")
    Observable<List<LocalQuestionaireTemplate>> getTemplates();

    /**
     * Synchronous: it returns the rows directly, so Room refuses to run it on the main thread
     * unless the database allows that.
     */
    @Query("SELECT * FROM LocalSection WHERE questionnaireId = :questionaireId")
    List<LocalSection> getSections(UUID questionaireId);

    @Query("SELECT * FROM LocalSectionItem WHERE sectionId = :sectionId")
    List<LocalSectionItem> getSectionItems(UUID sectionId);

    @Query("SELECT * FROM LocalQuestionaireTemplate WHERE id = :templateId")
    Observable<LocalQuestionaireTemplate> getTemplate(UUID templateId);
}
