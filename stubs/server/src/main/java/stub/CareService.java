package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the care part of the app's REST backend, the endpoints of the app's network layer
 * (RequestUtil, the request classes and the WorkerRequest writes) for a logged-in user: tasks and
 * visits, clients and their notes, colleagues and groups, registered times, user statistics, the
 * audit log, chat, todos, and the journal and delegation reads. State lives in the company's part of data.json and changes with each
 * write; the next read returns it.
 *
 * Seed dates are relative to today: "dayOffset" (days) and "time" ("HH:mm"), or "minutesFromNow",
 * become the entity's date fields ("/Date(ms)/"), as the app's JSON has them.
 */
class CareService
{
    /** An answer: HTTP status and body (a JSON element, or a plain string). */
    static final class Answer
    {
        final int status;
        final Object body;

        Answer(int status, Object body)
        {
            this.status = status;
            this.body = body;
        }
    }

    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    /** The stand-ins for the app's other areas (journal, forms, signing lists, ...): each answers its paths, else null. */
    interface Area
    {
        Answer route(String method, String path, String body, JsonObject user, JsonObject company);
    }

    private final JsonObject data;
    private final List<Area> areas = new ArrayList<>();
    private int nextId = 20000;
    /** The query of the request being answered (e.g. clientId=...), for the areas. */
    java.util.Map<String, String> query = java.util.Collections.emptyMap();

    CareService(JsonObject data)
    {
        this.data = data;
        for (JsonElement company : data.getAsJsonArray("companies"))
            seedDates(company.getAsJsonObject());
        areas.add(new PlanService());
        areas.add(new JournalService());
        areas.add(new FormsService());
        areas.add(new SignageService(data, this));
        areas.add(new ChatService(data, this));
        areas.add(new ClientPageService());
    }

    /**
     * The answer for a care endpoint, or null when the path is none of them.
     */
    Answer route(String method, String path, String body, JsonObject user, JsonObject company)
    {
        int userId = user.getAsJsonObject("entity").get("ID").getAsInt();
        String[] p = path.split("/");
        String route = method + " " + path;

        switch (route)
        {
            case "GET resource/tasks":
                return ok(filter(list(company, "tasks"), t -> isResource(t, userId) && isCurrent(t)));
            case "GET resource/taskshistory":
                return ok(filter(list(company, "tasks"), t -> isResource(t, userId)));
            case "POST resource/tasks":
            {
                JsonObject task = JsonParser.parseString(body).getAsJsonObject();
                task.addProperty("ID", nextId++);
                list(company, "tasks").add(task);
                return ok(task);
            }
            case "GET resource/clients":
                return ok(list(company, "clients"));
            case "GET keywords":
                return ok(list(company, "keywords"));
            case "GET resource/groups":
                return ok(list(company, "groups"));
            case "GET resource/scheduled/":
                return ok(list(company, "resources"));
            case "GET resource/status":
                return ok(colleagueStatus(company));
            case "POST resource/registeredtimes":
                return ok(registeredTimes(company, userId, JsonParser.parseString(body).getAsJsonObject()));
            case "POST activity":
            {
                JsonObject task = JsonParser.parseString(body).getAsJsonObject();
                task.addProperty("ID", nextId);
                task.addProperty("TaskID", nextId++);
                asListed(task);
                list(company, "tasks").add(task);
                return ok(task);
            }
            case "POST log/audit":
                list(company, "auditLog").add(JsonParser.parseString(body));
                return ok("");
            case "GET todo/v2/todos":
                return ok(list(company, "todos"));
            case "PUT todo/v2/update":
            {
                JsonObject todo = JsonParser.parseString(body).getAsJsonObject();
                JsonArray todos = list(company, "todos");
                JsonObject old = find(todos, "ID", todo.get("ID"));
                if (old != null)
                    todos.remove(old);
                todos.add(todo);
                return ok("");
            }
            case "GET api/v1/users/whoami":
                return ok(new JsonPrimitive(chatId(userId).toString()));
            case "POST api/v1/messages/send":
            {
                JsonObject message = JsonParser.parseString(body).getAsJsonObject();
                message.addProperty("ID", UUID.randomUUID().toString());
                message.addProperty("From", chatId(userId).toString());
                message.addProperty("Read", false);
                message.addProperty("Sent", msDate(System.currentTimeMillis()));
                list(company, "chatMessages").add(message);
                return ok("");
            }
            case "GET journal/notes/unsigned":
                return ok(filter(list(company, "journalNotes"), n -> intOf(n, "CreatedById") == userId
                        && isNull(n, "Signed")));
            case "GET resource/delegationresolutions":
                return ok(filter(list(company, "delegationResolutions"), d -> intOf(d, "resource") == userId));
        }

        // Paths with ids
        if (p.length == 4 && route.matches("GET resource/any/tasks/\\d+"))
        {
            int clientId = Integer.parseInt(p[3]);
            return ok(filter(list(company, "tasks"), t -> intOf(t, "ClientID") == clientId));
        }
        if (p.length == 4 && route.matches("GET resource/group/\\d+/tasks(history)?"))
        {
            int groupId = Integer.parseInt(p[2]);
            boolean history = p[3].equals("taskshistory");
            return ok(filter(list(company, "tasks"), t -> intOf(t, "GroupID") == groupId && (history || isCurrent(t))));
        }
        if (p.length == 4 && route.matches("POST resource/delegationresolutions/\\d+/sign"))
        {
            JsonObject resolution = find(list(company, "delegationResolutions"), "ID", new JsonPrimitive(Integer.parseInt(p[2])));
            if (resolution == null || intOf(resolution, "resource") != userId)
                return new Answer(404, "No such delegation resolution");
            resolution.addProperty("Signed", true);
            resolution.addProperty("SignedDate", msDate(System.currentTimeMillis()));
            return ok(resolution);
        }
        if (p.length == 3 && route.matches("GET resource/userstats/\\d+"))
            return ok(userStats(company, Integer.parseInt(p[2])));
        if (p.length >= 3 && route.matches("GET resource/megafoncontacts/.*"))
            return ok(list(company, "resources"));
        if (p.length == 2 && route.matches("GET resource/\\d+"))
        {
            JsonObject resource = find(list(company, "resources"), "ResourceID", new JsonPrimitive(Integer.parseInt(p[1])));
            return resource == null ? new Answer(404, "No such resource") : ok(resource);
        }
        if (p.length >= 3 && p[0].equals("resource") && p[1].equals("tasks") && p[2].matches("-?\\d+"))
            return taskWrite(method, p, body, company);
        if (p.length == 3 && p[0].equals("client") && p[1].matches("\\d+"))
        {
            Answer answer = clientRoute(method, Integer.parseInt(p[1]), p[2], body, user, company);
            // Client endpoints of the other areas (e.g. client/{id}/healthplans) are theirs to answer.
            if (answer != null)
                return answer;
        }
        if (p.length == 4 && route.matches("GET client/\\d+/journal/(notes|templates|types)"))
        {
            int clientId = Integer.parseInt(p[1]);
            switch (p[3])
            {
                case "notes":
                    return ok(filter(list(company, "journalNotes"), n -> intOf(n, "ClientId") == clientId));
                case "types":
                    return ok(filter(list(company, "journalTypes"), t -> intOf(t, "ClientId") == clientId));
                default:
                    return ok(list(company, "journalTemplates"));
            }
        }
        if (p.length == 2 && route.matches("PUT activity/\\d+"))
        {
            JsonObject task = find(list(company, "tasks"), "ID", new JsonPrimitive(Integer.parseInt(p[1])));
            if (task == null)
                return new Answer(404, "No such activity");
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            for (String key : sent.keySet())
                task.add(key, sent.get(key));
            task.addProperty("ID", Integer.parseInt(p[1]));
            asListed(task);
            return ok(task);
        }
        if (p.length == 3 && route.matches("DELETE todo/delete/.+"))
        {
            JsonArray todos = list(company, "todos");
            JsonObject todo = find(todos, "ID", new JsonPrimitive(p[2]));
            if (todo == null)
                return new Answer(404, "No such todo");
            todos.remove(todo);
            return ok("");
        }
        if (p.length == 5 && route.matches("PUT api/v1/messages/[^/]+/read"))
        {
            JsonObject message = find(list(company, "chatMessages"), "MessageId", new JsonPrimitive(p[3]));
            if (message == null)
                message = find(list(company, "chatMessages"), "ID", new JsonPrimitive(p[3]));
            if (message == null)
                return new Answer(404, "No such message");
            message.addProperty("Read", true);
            return ok("");
        }
        for (Area area : areas)
        {
            Answer answer = area.route(method, path, body, user, company);
            if (answer != null)
                return answer;
        }
        return null;
    }

    /**
     * resource/tasks/{id}: PUT the whole task (answers the task as saved; a new one is stored), or one part of it:
     * bind, unbind, title, participants, steps, signedsteps, unbook/{reason}.
     */
    private Answer taskWrite(String method, String[] p, String body, JsonObject company)
    {
        int id = Integer.parseInt(p[2]);
        JsonObject task = find(list(company, "tasks"), "ID", new JsonPrimitive(id));
        if (task == null && id <= 0 && method.equals("PUT") && p.length == 3)
        {
            // A visit made on the phone (its id is its own, 0 or less): stored as a new task with a new id.
            task = new JsonObject();
            list(company, "tasks").add(task);
            id = nextId++;
        }
        if (task == null)
            return new Answer(404, "No such task: " + id);
        if (!method.equals("PUT"))
            return new Answer(405, "PUT only");

        String part = p.length > 3 ? p[3] : "";
        JsonObject sent = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (part)
        {
            case "":
                for (String key : sent.keySet())
                    task.add(key, sent.get(key));
                task.addProperty("ID", id);
                task.addProperty("IsQuickTask", false);
                return ok(task);
            case "bind":
                task.add("ResourceID", sent.get("ResourceID"));
                return ok("");
            case "unbind":
                // Only from the resource it names: a move's bind to the colleague may come first.
                if (java.util.Objects.equals(sent.get("ResourceID"), task.get("ResourceID")))
                    task.add("ResourceID", JsonNull.INSTANCE);
                return ok("");
            case "title":
                task.add("Title", sent.get("Title"));
                return ok("");
            case "participants":
                task.add("Participants", sent.get("Participants"));
                return ok("");
            case "steps":
                task.add("TaskSteps", sent.get("TaskSteps"));
                task.add("Keywords", sent.get("Keywords"));
                return ok("");
            case "signedsteps":
                task.add("TaskSteps", sent.get("TaskSteps"));
                task.add("Efforts", sent.get("Efforts"));
                return ok("");
            case "unbook":
                if (p.length < 5)
                    return new Answer(400, "No reason");
                task.addProperty("Unbooked", true);
                task.addProperty("UnbookReason", Integer.parseInt(p[4]));
                return ok("");
            default:
                return new Answer(404, "No such task part: " + part);
        }
    }

    /**
     * client/{id}/notes (GET, POST) and client/{id}/rfid (POST {Tag}).
     */
    private Answer clientRoute(String method, int clientId, String part, String body, JsonObject user, JsonObject company)
    {
        JsonObject client = find(list(company, "clients"), "ID", new JsonPrimitive(clientId));
        if (client == null)
            return new Answer(404, "No such client: " + clientId);

        switch (method + " " + part)
        {
            case "GET notes":
                return ok(filter(list(company, "notes"), n -> intOf(n, "ClientID") == clientId));
            case "POST notes":
            {
                JsonObject note = JsonParser.parseString(body).getAsJsonObject();
                JsonObject entity = user.getAsJsonObject("entity");
                note.addProperty("ID", nextId++);
                note.addProperty("ClientID", clientId);
                note.add("AuthorID", entity.get("ID"));
                note.addProperty("Personal", entity.get("FirstName").getAsString() + " " + entity.get("LastName").getAsString());
                if (!note.has("Datum") || note.get("Datum").isJsonNull())
                    note.addProperty("Datum", msDate(System.currentTimeMillis()));
                list(company, "notes").add(note);
                return ok("");
            }
            case "POST rfid":
            {
                JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
                client.add("RFIDTag", sent.get("Tag"));
                return ok("");
            }
            case "GET mutualgroups":
                return ok(list(company, "groups"));
            case "POST addFile":
                list(company, "clientFiles").add(new JsonPrimitive(clientId));
                return ok("");
            default:
                return null;
        }
    }

    /**
     * A running visit (started, not stopped) of each colleague: who, at which client.
     */
    private JsonArray colleagueStatus(JsonObject company)
    {
        JsonArray status = new JsonArray();
        for (JsonElement element : list(company, "tasks"))
        {
            JsonObject task = element.getAsJsonObject();
            if (isNull(task, "DoneStart") || !isNull(task, "DoneLength") || isNull(task, "ResourceID"))
                continue;

            JsonObject resource = find(list(company, "resources"), "ResourceID", task.get("ResourceID"));
            JsonObject client = find(list(company, "clients"), "ID", task.get("ClientID"));
            JsonObject entry = new JsonObject();
            entry.add("ID", task.get("ID"));
            entry.add("ResourceID", task.get("ResourceID"));
            if (resource != null)
            {
                entry.add("ResourceFirstName", resource.get("FirstName"));
                entry.add("ResourceLastName", resource.get("LastName"));
                entry.add("CurCellPhone", resource.get("CellPhone"));
            }
            if (client != null)
            {
                entry.add("FirstName", client.get("FirstName"));
                entry.add("LastName", client.get("LastName"));
                entry.add("PersonID", client.get("PersonID"));
                entry.addProperty("Address", text(client, "Street") + ", " + text(client, "City"));
            }
            status.add(entry);
        }
        return status;
    }

    /**
     * The user's registered times that start within {StartDate, EndDate}, or within the days
     * {StartDateString, EndDateString} ("yyyy-MM-dd", both included) as My page sends them.
     */
    private JsonArray registeredTimes(JsonObject company, int userId, JsonObject span)
    {
        boolean days = span.has("StartDateString");
        long start = days ? day(span.get("StartDateString")) : millis(span.get("StartDate"));
        long end = days ? day(span.get("EndDateString")) + 24L * 60 * 60 * 1000 - 1 : millis(span.get("EndDate"));
        return filter(list(company, "registeredTimes"), r -> intOf(r, "resource") == userId
                && millis(r.get("Start")) >= start && millis(r.get("Start")) <= end);
    }

    /**
     * Today's minutes of the user: scheduled (seeded), planned (the tasks' planned lengths) and
     * visited (the done lengths).
     */
    private JsonObject userStats(JsonObject company, int userId)
    {
        JsonObject seeded = find(list(company, "userStats"), "resource", new JsonPrimitive(userId));
        int planned = 0;
        int visited = 0;
        for (JsonElement element : filter(list(company, "tasks"), t -> isResource(t, userId) && isToday(t)))
        {
            planned += intOf(element.getAsJsonObject(), "PlannedLength");
            visited += intOf(element.getAsJsonObject(), "DoneLength");
        }

        JsonObject stats = new JsonObject();
        stats.addProperty("Date", msDate(startOfToday()));
        stats.addProperty("ScheduledTime", seeded == null ? 480 : intOf(seeded, "ScheduledTime"));
        stats.addProperty("PlannedTime", planned);
        stats.addProperty("VisitedTime", visited);
        return stats;
    }

    static UUID chatId(int userId)
    {
        return UUID.nameUUIDFromBytes(("chat" + userId).getBytes());
    }

    static boolean isResource(JsonObject task, int userId)
    {
        return !isNull(task, "ResourceID") && task.get("ResourceID").getAsInt() == userId;
    }

    /**
     * Planned today or later, or not yet stopped.
     */
    static boolean isCurrent(JsonObject task)
    {
        return millis(task.get("PlannedStart")) >= startOfToday() || isNull(task, "DoneLength");
    }

    /**
     * An activity as the app sends it, stored as the task list serves it: its type as the title,
     * planned from its release time to its deadline, its one effort as an object, its lists.
     */
    private static void asListed(JsonObject task)
    {
        long start = millis(task.get("ReleaseTime"));
        task.add("Title", task.get("TaskType"));
        task.add("PlannedStart", task.get("ReleaseTime"));
        task.addProperty("PlannedStartString", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)));
        task.addProperty("PlannedLength", (millis(task.get("Deadline")) - start) / 60000);
        if (task.get("Efforts") instanceof JsonArray)
            task.add("Efforts", task.getAsJsonArray("Efforts").isEmpty() ? JsonNull.INSTANCE : task.getAsJsonArray("Efforts").get(0));
        for (String list : new String[]{"TaskSteps", "Participants"})
            if (!task.has(list))
                task.add(list, new JsonArray());
    }

    private static boolean isToday(JsonObject task)
    {
        long planned = millis(task.get("PlannedStart"));
        return planned >= startOfToday() && planned < startOfToday() + 24L * 60 * 60 * 1000;
    }

    /**
     * Turns the seed's "dayOffset"/"time" into the date fields of tasks, notes and registered
     * times.
     */
    private static void seedDates(JsonObject company)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement element : list(company, "tasks"))
        {
            JsonObject task = element.getAsJsonObject();
            long start = seedTime(task, "time");
            task.addProperty("PlannedStart", msDate(start));
            task.addProperty("PlannedStartString", format.format(new Date(start)));
            if (task.has("doneTime"))
                task.addProperty("DoneStart", msDate(seedTime(task, "doneTime")));
        }
        for (JsonElement element : list(company, "notes"))
            element.getAsJsonObject().addProperty("Datum", msDate(seedTime(element.getAsJsonObject(), "time")));
        for (JsonElement element : list(company, "registeredTimes"))
        {
            JsonObject time = element.getAsJsonObject();
            time.addProperty("Start", msDate(seedTime(time, "start")));
            time.addProperty("End", msDate(seedTime(time, "end")));
            time.add("PlannedStart", time.get("Start"));
            time.add("PlannedEnd", time.get("End"));
        }
    }

    private static long day(JsonElement value)
    {
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.getAsString()).getTime();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    static long seedTime(JsonObject object, String timeKey)
    {
        if (object.has("minutesFromNow"))
            return System.currentTimeMillis() + object.get("minutesFromNow").getAsLong() * 60 * 1000;
        String[] hm = object.has(timeKey) ? object.get(timeKey).getAsString().split(":") : new String[]{"0", "0"};
        int days = object.has("dayOffset") ? object.get("dayOffset").getAsInt() : 0;
        return startOfToday() + days * 24L * 60 * 60 * 1000 + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60 * 1000;
    }

    static long startOfToday()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static String msDate(long millis)
    {
        return "/Date(" + millis + ")/";
    }

    /**
     * A "/Date(ms±zone)/" value; 0 when missing.
     */
    static long millis(JsonElement value)
    {
        if (value == null || value.isJsonNull())
            return 0;
        Matcher matcher = MS_DATE.matcher(value.getAsString());
        return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
    }

    static JsonArray list(JsonObject company, String key)
    {
        if (!company.has(key) || !company.get(key).isJsonArray())
            company.add(key, new JsonArray());
        return company.getAsJsonArray(key);
    }

    static JsonObject find(JsonArray array, String key, JsonElement value)
    {
        for (JsonElement element : array)
        {
            if (element.isJsonObject() && value != null && value.equals(element.getAsJsonObject().get(key)))
                return element.getAsJsonObject();
        }
        return null;
    }

    static JsonArray filter(JsonArray array, Predicate<JsonObject> test)
    {
        JsonArray result = new JsonArray();
        List<JsonElement> elements = new ArrayList<>();
        array.forEach(elements::add);
        for (JsonElement element : elements)
        {
            if (test.test(element.getAsJsonObject()))
                result.add(element);
        }
        return result;
    }

    static boolean isNull(JsonObject object, String key)
    {
        return !object.has(key) || object.get(key).isJsonNull();
    }

    static int intOf(JsonObject object, String key)
    {
        return isNull(object, key) ? 0 : object.get(key).getAsInt();
    }

    static String text(JsonObject object, String key)
    {
        return isNull(object, key) ? "" : object.get(key).getAsString();
    }

    static Answer ok(Object body)
    {
        return new Answer(200, body);
    }
}
