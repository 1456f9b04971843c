package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the chat (Megafon) part of the app's REST backend that CareService does not serve:
 * the chat users behind the contacts (api/v1/users/fill), the caller's conversation overview, the
 * messages between two users and the typing notices (kept as the company's "chatTyping"). The
 * messages are the company's "chatMessages", which CareService writes (send, read); a user's chat
 * id is CareService.chatId(user id). Seeded messages name "FromUser"/"ToUser" by user id and
 * "minutesFromNow"; they become From, Recipients and Sent.
 */
class ChatService implements CareService.Area
{
    private final CareService care;

    ChatService(JsonObject data, CareService care)
    {
        this.care = care;
        for (JsonElement company : data.getAsJsonArray("companies"))
        {
            for (JsonElement element : CareService.list(company.getAsJsonObject(), "chatMessages"))
            {
                JsonObject message = element.getAsJsonObject();
                if (!message.has("FromUser"))
                    continue;
                message.addProperty("From", CareService.chatId(message.get("FromUser").getAsInt()).toString());
                JsonArray recipients = new JsonArray();
                JsonObject recipient = new JsonObject();
                recipient.addProperty("ID", CareService.chatId(message.get("ToUser").getAsInt()).toString());
                recipients.add(recipient);
                message.add("Recipients", recipients);
                message.addProperty("Sent", CareService.msDate(System.currentTimeMillis() + message.get("minutesFromNow").getAsLong() * 60 * 1000));
            }
        }
    }

    @Override
    public CareService.Answer route(String method, String path, String body, JsonObject user, JsonObject company)
    {
        int userId = user.getAsJsonObject("entity").get("ID").getAsInt();
        String me = CareService.chatId(userId).toString();
        String[] p = path.split("/");
        String route = method + " " + path;

        if (route.equals("POST api/v1/users/fill"))
            return CareService.ok(users(JsonParser.parseString(body).getAsJsonArray(), userId));
        if (route.equals("GET api/v1/conversations/overview"))
            return CareService.ok(overview(company, me));
        if (p.length == 5 && route.matches("PUT api/v1/conversations/[^/]+/typing"))
        {
            JsonObject notice = new JsonObject();
            notice.addProperty("From", me);
            notice.addProperty("To", p[3]);
            notice.addProperty("At", CareService.msDate(System.currentTimeMillis()));
            CareService.list(company, "chatTyping").add(notice);
            return CareService.ok("");
        }
        if (route.equals("GET api/v1/messages"))
        {
            if (!me.equals(care.query.get("from")))
                return new CareService.Answer(403, "Not the caller's messages");
            return CareService.ok(messages(company, me, care.query.get("to"), Integer.parseInt(care.query.get("pageCount"))));
        }
        return null;
    }

    /**
     * The chat users of the posted resources, the caller left out.
     */
    private JsonArray users(JsonArray resources, int userId)
    {
        JsonArray users = new JsonArray();
        for (JsonElement element : resources)
        {
            JsonObject resource = element.getAsJsonObject();
            int id = CareService.intOf(resource, "ResourceID");
            if (id == userId)
                continue;
            JsonObject chatUser = new JsonObject();
            chatUser.addProperty("Id", CareService.chatId(id).toString());
            chatUser.addProperty("Name", CareService.text(resource, "FirstName") + " " + CareService.text(resource, "LastName"));
            chatUser.addProperty("WorkTime", CareService.text(resource, "WorkTime"));
            users.add(chatUser);
        }
        return users;
    }

    /**
     * One entry per user the caller has exchanged messages with: the last message's date, the
     * messages to the caller not yet read, and the overview id (the position of the last message).
     */
    private JsonArray overview(JsonObject company, String me)
    {
        Map<String, JsonObject> conversations = new LinkedHashMap<>();
        JsonArray all = CareService.list(company, "chatMessages");
        for (int i = 0; i < all.size(); i++)
        {
            JsonObject message = all.get(i).getAsJsonObject();
            for (String other : otherParties(message, me))
            {
                JsonObject conversation = conversations.get(other);
                if (conversation == null)
                {
                    conversation = new JsonObject();
                    conversation.addProperty("OtherUserId", other);
                    conversation.addProperty("OtherUserName", nameOf(company, other));
                    conversation.addProperty("UnreadCount", 0);
                    conversations.put(other, conversation);
                }
                conversation.add("LastMessageDate", message.get("Sent"));
                conversation.addProperty("OverviewId", i + 1);
                if (other.equals(CareService.text(message, "From")) && !isRead(message))
                    conversation.addProperty("UnreadCount", conversation.get("UnreadCount").getAsInt() + 1);
            }
        }
        JsonArray overview = new JsonArray();
        conversations.values().forEach(overview::add);
        return overview;
    }

    /**
     * The newest count messages between the caller and the other user, oldest first.
     */
    private JsonArray messages(JsonObject company, String me, String other, int count)
    {
        List<JsonElement> between = new ArrayList<>();
        for (JsonElement element : CareService.list(company, "chatMessages"))
        {
            if (otherParties(element.getAsJsonObject(), me).contains(other))
                between.add(element);
        }
        JsonArray messages = new JsonArray();
        between.subList(Math.max(0, between.size() - count), between.size()).forEach(messages::add);
        return messages;
    }

    /**
     * The other users of a message the caller sent (each recipient) or received (the sender);
     * none for messages of others.
     */
    private static List<String> otherParties(JsonObject message, String me)
    {
        String from = CareService.text(message, "From");
        List<String> to = new ArrayList<>();
        if (message.has("Recipients") && message.get("Recipients").isJsonArray())
        {
            for (JsonElement recipient : message.getAsJsonArray("Recipients"))
                to.add(CareService.text(recipient.getAsJsonObject(), "ID"));
        }
        if (from.equals(me))
            return to;
        return to.contains(me) ? List.of(from) : List.of();
    }

    private static boolean isRead(JsonObject message)
    {
        return !CareService.isNull(message, "Read") && message.get("Read").getAsBoolean();
    }

    private static String nameOf(JsonObject company, String chatId)
    {
        for (JsonElement element : CareService.list(company, "resources"))
        {
            JsonObject resource = element.getAsJsonObject();
            if (CareService.chatId(CareService.intOf(resource, "ResourceID")).equals(UUID.fromString(chatId)))
                return CareService.text(resource, "FirstName") + " " + CareService.text(resource, "LastName");
        }
        return "";
    }
}
