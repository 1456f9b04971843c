package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import static stub.CareService.filter;
import static stub.CareService.find;
import static stub.CareService.intOf;
import static stub.CareService.list;
import static stub.CareService.millis;
import static stub.CareService.msDate;
import static stub.CareService.ok;
import static stub.CareService.seedTime;
import static stub.CareService.startOfToday;

/**
 * Stands in for the digital signage part of the app's REST backend: a client's signing lists
 * (signsets) for a day range, its when-needed templates, signing (an effort added to a signset, or
 * for a when-needed template a new signed occasion), and the delegations a staff member holds.
 * The company's "signsets", "whenNeededSignsets" and "delegations" in data.json are the state.
 * Seed times: a signset's "dayOffset"/"time" become TimeMid and OriginalTime (an effort's
 * "minutesAfter" its TimeSigned); a template's
 * "validFromDays"/"validToDays" (days from today) its WhenNeededStartTime/EndTime.
 */
class SignageService implements CareService.Area
{
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final CareService care;
    private int nextId = 70000;

    SignageService(JsonObject data, CareService care)
    {
        this.care = care;
        for (JsonElement company : data.getAsJsonArray("companies"))
        {
            for (JsonElement element : list(company.getAsJsonObject(), "signsets"))
            {
                JsonObject signset = element.getAsJsonObject();
                long time = seedTime(signset, "time");
                signset.addProperty("TimeMid", msDate(time));
                signset.addProperty("OriginalTime", msDate(time));
                for (JsonElement effort : list(signset, "Efforts"))
                    effort.getAsJsonObject().addProperty("TimeSigned", msDate(time + intOf(effort.getAsJsonObject(), "minutesAfter") * 60_000L));
            }
            for (JsonElement element : list(company.getAsJsonObject(), "whenNeededSignsets"))
            {
                JsonObject template = element.getAsJsonObject();
                template.addProperty("WhenNeededStartTime", msDate(startOfToday() + intOf(template, "validFromDays") * DAY));
                template.addProperty("WhenNeededEndTime", msDate(startOfToday() + intOf(template, "validToDays") * DAY));
            }
        }
    }

    @Override
    public CareService.Answer route(String method, String path, String body, JsonObject user, JsonObject company)
    {
        String route = method + " " + path;
        if (route.equals("GET signsets/read"))
        {
            int clientId = Integer.parseInt(care.query.get("clientId"));
            long start = parse(care.query.get("start"), false);
            long end = parse(care.query.get("end"), true);
            return ok(filter(list(company, "signsets"), s -> intOf(s, "ClientID") == clientId
                    && millis(s.get("TimeMid")) >= start && millis(s.get("TimeMid")) < end));
        }
        if (route.equals("GET signsets/when-needed"))
        {
            int clientId = Integer.parseInt(care.query.get("clientId"));
            return ok(filter(list(company, "whenNeededSignsets"), s -> intOf(s, "ClientID") == clientId));
        }
        if (route.equals("POST signsets/sign"))
            return sign(JsonParser.parseString(body).getAsJsonObject(), user, company);
        if (method.equals("GET") && path.matches("resource/\\d+/delegations/?"))
        {
            int resourceId = Integer.parseInt(path.split("/")[1]);
            JsonArray ids = new JsonArray();
            for (JsonElement delegation : filter(list(company, "delegations"), d -> intOf(d, "resource") == resourceId))
                ids.add(delegation.getAsJsonObject().get("DelegationID"));
            return ok(ids);
        }
        return null;
    }

    /**
     * The effort goes first in the signset's Efforts. A when-needed template is not signed itself:
     * a new occasion of it, signed at the effort's time, joins the client's signsets.
     */
    private CareService.Answer sign(JsonObject effort, JsonObject user, JsonObject company)
    {
        JsonElement signsetId = effort.remove("SignsetID");
        JsonElement time = effort.remove("Time");
        effort.remove("SignsetTemplateID");
        effort.addProperty("ID", nextId++);
        effort.add("SignedByID", user.getAsJsonObject("entity").get("ID"));

        JsonObject signset = find(list(company, "signsets"), "ID", signsetId);
        if (signset == null)
        {
            JsonObject template = find(list(company, "whenNeededSignsets"), "ID", signsetId);
            if (template == null)
                return new CareService.Answer(404, "No such signset: " + signsetId);
            signset = template.deepCopy();
            signset.addProperty("ID", nextId++);
            signset.addProperty("SignsetOccasionID", signset.get("ID").getAsInt());
            signset.add("TimeMid", time);
            signset.add("OriginalTime", time);
            signset.add("Efforts", new JsonArray());
            list(company, "signsets").add(signset);
        }
        effort.addProperty("SignsetID", signset.get("ID").getAsInt());
        JsonArray efforts = new JsonArray();
        efforts.add(effort);
        efforts.addAll(list(signset, "Efforts"));
        signset.add("Efforts", efforts);
        return ok(signset);
    }

    /**
     * "yyyy-MM-dd" (an end day counts whole) or "yyyy-MM-ddHH:mm".
     */
    private static long parse(String value, boolean end)
    {
        try
        {
            if (value.length() == 10)
                return new SimpleDateFormat("yyyy-MM-dd").parse(value).getTime() + (end ? DAY : 0);
            return new SimpleDateFormat("yyyy-MM-ddHH:mm").parse(value).getTime();
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Bad date: " + value, e);
        }
    }
}
