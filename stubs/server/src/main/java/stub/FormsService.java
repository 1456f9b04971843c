package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stub.CareService.filter;
import static stub.CareService.intOf;
import static stub.CareService.list;
import static stub.CareService.ok;
import static stub.CareService.text;

/**
 * Stands in for the forms part of the app's REST backend (FormsRequestUtil's requests): a
 * client's forms, the form templates, and one form's answers. The company's "forms" (each with
 * Id, ClientId, Name, QuestionnaireId, Created, Finalized and Data, its answers by item id) and
 * "formTemplates" (each with Id, Category, Name, Description and Sections) in data.json are the
 * state.
 *
 * The list requests send the ids the app already holds and answer every form or template there is,
 * keyed by id; a sent id that is missing from the answer is one the app deletes. A negative form
 * id (-n) is a new form of the n-th template by name: its answers are empty.
 */
class FormsService implements CareService.Area
{
    @Override
    public CareService.Answer route(String method, String path, String body, JsonObject user, JsonObject company)
    {
        String[] p = path.split("/");
        String route = method + " " + path;

        if (route.matches("POST forms/client/\\d+"))
        {
            int clientId = Integer.parseInt(p[2]);
            JsonObject forms = new JsonObject();
            for (JsonElement element : filter(list(company, "forms"), form -> intOf(form, "ClientId") == clientId))
            {
                JsonObject form = element.getAsJsonObject();
                JsonObject lite = new JsonObject();
                for (String key : new String[]{"Id", "Name", "Created", "Finalized"})
                {
                    if (form.has(key))
                        lite.add(key, form.get(key));
                }
                forms.add(form.get("Id").getAsString(), lite);
            }
            return ok(forms);
        }
        if (route.equals("POST forms/templates"))
        {
            JsonObject templates = new JsonObject();
            for (JsonElement template : list(company, "formTemplates"))
                templates.add(template.getAsJsonObject().get("Id").getAsString(), template);
            return ok(templates);
        }
        if (route.matches("GET forms/client/\\d+/data/-?\\d+"))
            return formData(company, Integer.parseInt(p[2]), Integer.parseInt(p[4]));
        return null;
    }

    private static CareService.Answer formData(JsonObject company, int clientId, int formId)
    {
        if (formId < 0)
        {
            List<JsonObject> templates = new ArrayList<>();
            list(company, "formTemplates").forEach(template -> templates.add(template.getAsJsonObject()));
            templates.sort(Comparator.comparing(template -> text(template, "Name")));
            if (-formId > templates.size())
                return new CareService.Answer(404, "No such template: " + formId);
            JsonObject form = new JsonObject();
            form.addProperty("Id", formId);
            form.addProperty("ClientId", clientId);
            form.add("QuestionnaireId", templates.get(-formId - 1).get("Id"));
            form.add("Data", new JsonObject());
            return ok(form);
        }
        JsonArray forms = filter(list(company, "forms"), form -> intOf(form, "ClientId") == clientId && intOf(form, "Id") == formId);
        if (forms.size() == 0)
            return new CareService.Answer(404, "No such form: " + formId);
        JsonObject form = forms.get(0).getAsJsonObject().deepCopy();
        form.remove("Name");
        return ok(form);
    }
}
