package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.CareService.intOf;
import static stub.CareService.list;
import static stub.CareService.ok;

/**
 * Stands in for the client page's reads of the app's REST backend: a client's contacts (god men,
 * next of kin, other contacts) and a client's files. The company's "clientContacts" (by client id)
 * in data.json holds the contacts; the files are the company's "journalFiles" whose ClientID is the
 * client's (the ones JournalService hands out by file/{id}), listed without their content.
 */
class ClientPageService implements CareService.Area
{
    @Override
    public CareService.Answer route(String method, String path, String body, JsonObject user, JsonObject company)
    {
        if (!method.equals("GET") || !path.matches("client/\\d+/(contacts|files)"))
            return null;
        String[] p = path.split("/");
        int clientId = Integer.parseInt(p[1]);

        if (p[2].equals("contacts"))
        {
            JsonObject contacts = company.getAsJsonObject("clientContacts");
            JsonElement client = contacts == null ? null : contacts.get(p[1]);
            return ok(client == null ? new JsonObject() : client);
        }
        JsonArray files = new JsonArray();
        for (JsonElement element : list(company, "journalFiles"))
        {
            JsonObject file = element.getAsJsonObject();
            if (intOf(file, "ClientID") != clientId)
                continue;
            JsonObject info = file.deepCopy();
            info.remove("Content");
            info.remove("ContentBase64");
            info.add("ID", file.get("FileID"));
            files.add(info);
        }
        return ok(files);
    }
}
