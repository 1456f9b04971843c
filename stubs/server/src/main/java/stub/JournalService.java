package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import static stub.CareService.find;
import static stub.CareService.intOf;
import static stub.CareService.isNull;
import static stub.CareService.list;
import static stub.CareService.msDate;
import static stub.CareService.ok;
import static stub.CareService.text;

/**
 * Stands in for the journal part of the app's REST backend (the reads of a client's notes, journal
 * types and note templates are CareService's): a note template subject's search words, a group's
 * phrase texts, and the writes of a note (create, sign, edit, delete, flag, cross out) and its
 * attachments. The company's "journalNotes", "journalTypes", "journalTemplates",
 * "journalSearchWords" (by template subject id), "phraseTexts" and "journalFiles" (a file's text
 * "Content", or its bytes as "ContentBase64") in data.json are the state. A new note is built as the server shows notes (NoteViewDto): its subjects get their
 * names from the template and their search words from the subject's tree.
 */
class JournalService implements CareService.Area
{
    private int nextId = 30000;

    @Override
    public CareService.Answer route(String method, String path, String body, JsonObject user, JsonObject company)
    {
        String[] p = path.split("/");
        String route = method + " " + path;

        if (route.matches("GET journal/templatesubject/\\d+/searchwords"))
        {
            JsonObject words = company.getAsJsonObject("journalSearchWords");
            JsonElement tree = words == null ? null : words.get(p[2]);
            return ok(tree == null ? new JsonArray() : tree);
        }
        if (route.matches("GET group/\\d+/phrasetexts"))
            return ok(list(company, "phraseTexts"));
        if (route.matches("POST client/\\d+/journal/notes(/signed)?"))
            return ok(createNote(JsonParser.parseString(body).getAsJsonObject(), p.length == 5, user, company));
        if (route.matches("GET file/\\d+"))
        {
            JsonObject file = find(list(company, "journalFiles"), "FileID", new JsonPrimitive(Integer.parseInt(p[1])));
            if (file != null && file.has("ContentBase64"))
                return new CareService.Answer(200, java.util.Base64.getDecoder().decode(text(file, "ContentBase64")));
            return file == null ? new CareService.Answer(404, "No such file") : new CareService.Answer(200, text(file, "Content"));
        }
        if (!path.matches("journal/notes/\\d+(/signed|/flag|/crossout)?"))
            return null;

        JsonArray notes = list(company, "journalNotes");
        JsonObject note = find(notes, "ID", new JsonPrimitive(Integer.parseInt(p[2])));
        if (note == null)
            return new CareService.Answer(404, "No such note: " + p[2]);
        boolean signed = !isNull(note, "Signed");
        String part = p.length > 3 ? p[3] : "";
        JsonObject sent = body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();

        switch (method + " " + part)
        {
            case "DELETE ":
                if (signed)
                    return new CareService.Answer(409, "A signed note is not deleted");
                notes.remove(note);
                return ok("");
            case "PUT ":
            case "PUT signed":
            {
                if (signed)
                    return new CareService.Answer(409, "A signed note is not edited");
                JsonObject edited = createNote(sent, part.equals("signed"), user, company);
                notes.remove(edited);
                for (String key : new String[]{"Occurred", "Data", "Signed"})
                    note.add(key, edited.get(key));
                return ok(note);
            }
            case "PUT flag":
                note.add("IsFlagged", sent.get("Flagged"));
                return ok("");
            case "PUT crossout":
            {
                String reason = text(sent, "Reason");
                if (!signed || reason == null || reason.trim().isEmpty())
                    return new CareService.Answer(400, "A signed note and a reason are needed");
                note.addProperty("CrossedOut", msDate(System.currentTimeMillis()));
                note.addProperty("CrossedOutReason", reason);
                return ok("");
            }
            default:
                return new CareService.Answer(405, "No such note endpoint: " + method + " " + part);
        }
    }

    /**
     * The note as the server keeps and shows it, added to the notes.
     */
    private JsonObject createNote(JsonObject sent, boolean sign, JsonObject user, JsonObject company)
    {
        JsonObject entity = user.getAsJsonObject("entity");
        long now = System.currentTimeMillis();
        JsonObject note = new JsonObject();
        note.addProperty("ID", nextId++);
        note.add("ClientId", sent.get("ClientId"));
        note.add("GroupId", sent.get("GroupId"));
        note.add("TemplateId", sent.get("TemplateId"));
        note.add("ParentId", sent.get("ParentId"));
        note.add("Occurred", sent.has("Occurred") ? sent.get("Occurred") : new JsonPrimitive(msDate(now)));
        note.addProperty("Created", msDate(now));
        if (sign)
            note.addProperty("Signed", msDate(now));
        note.add("CreatedById", entity.get("ID"));
        note.addProperty("CreatedByName", text(entity, "FirstName") + " " + text(entity, "LastName"));
        note.addProperty("CreatedByTitle", text(entity, "Profession"));
        note.addProperty("IsFlagged", false);
        note.add("ConnectedFiles", new JsonArray());

        JsonObject group = find(list(company, "groups"), "ID", sent.get("GroupId"));
        if (group != null)
            note.add("GroupName", group.get("Name"));
        JsonObject type = find(list(company, "journalTypes"), "ID", sent.get("ClientTypeId"));
        if (type != null)
        {
            note.add("TypeId", type.get("TypeId"));
            note.add("LawId", type.get("LawId"));
            note.add("LawName", type.get("LawName"));
        }

        JsonObject template = findTemplate(list(company, "journalTemplates"), intOf(sent, "TemplateId"));
        JsonArray data = new JsonArray();
        if (template != null)
        {
            note.add("TemplateName", template.get("Name"));
            note.add("TemplateType", template.get("Type"));
            for (JsonElement element : sent.getAsJsonArray("Subjects"))
            {
                JsonObject subject = element.getAsJsonObject();
                JsonObject templateSubject = find(template.getAsJsonArray("Subjects"), "ID", subject.get("TemplateSubjectId"));
                if (templateSubject == null)
                    continue;
                JsonObject row = new JsonObject();
                JsonObject subjectDto = templateSubject.getAsJsonObject("Subject");
                row.add("Title", subjectDto.get("Name"));
                row.add("Type", subjectDto.get("Type"));
                row.add("OrderId", templateSubject.get("Order"));
                row.add("Data", subject.get("Data"));
                row.add("Subject", subjectDto);
                row.add("SearchWords", searchWords(company, subject));
                data.add(row);
            }
        }
        note.add("Data", data);
        list(company, "journalNotes").add(note);
        return note;
    }

    private static JsonObject findTemplate(JsonArray templates, int id)
    {
        for (JsonElement element : templates)
        {
            JsonObject template = element.getAsJsonObject();
            if (intOf(template, "ID") == id)
                return template;
            if (template.has("Children") && template.get("Children").isJsonArray())
            {
                JsonObject child = findTemplate(template.getAsJsonArray("Children"), id);
                if (child != null)
                    return child;
            }
        }
        return null;
    }

    /**
     * The chosen search words of a subject as a note shows them (ID, Code, Title, Path, Unit,
     * Type).
     */
    private static JsonArray searchWords(JsonObject company, JsonObject subject)
    {
        JsonArray result = new JsonArray();
        JsonObject trees = company.getAsJsonObject("journalSearchWords");
        JsonElement tree = trees == null ? null : trees.get(subject.get("TemplateSubjectId").getAsString());
        if (tree == null || !subject.has("SearchWordIds") || subject.get("SearchWordIds").isJsonNull())
            return result;
        for (JsonElement id : subject.getAsJsonArray("SearchWordIds"))
        {
            JsonObject word = findWord(tree.getAsJsonArray(), id.getAsInt(), "");
            if (word != null)
                result.add(word);
        }
        return result;
    }

    private static JsonObject findWord(JsonArray words, int id, String path)
    {
        for (JsonElement element : words)
        {
            JsonObject word = element.getAsJsonObject();
            String here = path.isEmpty() ? text(word, "Name") : path + " / " + text(word, "Name");
            if (intOf(word, "ID") == id)
            {
                JsonObject shown = new JsonObject();
                shown.add("ID", word.get("ID"));
                shown.add("Code", word.get("Code"));
                shown.add("Title", word.get("Name"));
                shown.addProperty("Path", here);
                shown.add("Unit", word.get("Unit"));
                shown.add("Type", word.get("Type"));
                return shown;
            }
            if (word.has("Children") && word.get("Children").isJsonArray())
            {
                JsonObject found = findWord(word.getAsJsonArray("Children"), id, here);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
