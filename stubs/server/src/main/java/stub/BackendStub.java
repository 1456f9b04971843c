/*
 * An in-memory HTTP server on the loopback address answers the app's requests under /api/, and its
 * handle method is synchronized, so requests run one at a time over the shared data, sessions and
 * token maps. Each request is routed in three stages: first the open endpoints (company lookup,
 * login, SSO and OpenID pages, log posting), then a session check from the Token or Bearer header,
 * and finally everything else, which goes to CareService. Single sign-on and OpenID logins each
 * issue a one-time auth token. POST login consumes that token, removing it from the map, and
 * returns a new session token.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the app's REST backend: the server behind RequestUtil.getBaseUrl() (login,
 * company lookups, public configs, SAML ticket, tag registration, logs; the care endpoints, tasks,
 * clients, notes and the rest, are in CareService),
 * the SSO pages SSOFragment opens (saml/start, saml/assertion), the BankID/OpenID Connect service
 * (magneto/settings, login/can-use-bankid, oidc/connect/authorize, oidc/Validate).
 *
 * It listens on the loopback address; every path is under /api/ (doubled slashes are ignored).
 * State lives in memory, seeded from stubs/server/data.json (or the file given). Requests after
 * login carry the user's token in the "Token" header or as "Authorization: Bearer".
 *
 * LoginMethod in the login answer: 0 password, 1 single sign-on, 2 BankID, 3 tag and PIN.
 *
 * Run: javac -d target/stub -cp gson.jar stubs/server/src/main/java/stub/*.java
 *      java -cp target/stub:gson.jar stub.BackendStub [port] [data.json]
 */
public class BackendStub
{
    private static final String DEFAULT_DATA = "stubs/server/data.json";


    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject data;

    /** Token of a logged-in session to its user. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** One-time token from single sign-on or BankID to {user, login method}. */
    private final Map<String, Object[]> authTokens = new HashMap<>();
    /** OpenID authorization code to {user, code_challenge}. */
    private final Map<String, Object[]> oidcCodes = new HashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final CareService care;

    /** Requests whose path starts with failurePath are answered failureStatus (tests). */
    private String failurePath;
    private int failureStatus;

    private BackendStub(int port, Path dataFile) throws IOException
    {
        data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        care = new CareService(data);
        server.createContext("/api/", this::handle);
    }

    /**
     * Starts on the loopback address; port 0 takes a free port.
     */
    public static BackendStub start(int port) throws IOException
    {
        return start(port, Paths.get(System.getProperty("stub.data", DEFAULT_DATA)));
    }

    public static BackendStub start(int port, Path dataFile) throws IOException
    {
        BackendStub stub = new BackendStub(port, dataFile);
        stub.server.start();
        return stub;
    }

    /**
     * The address the app uses as its base URL, ending in "/api/".
     */
    public String getBaseUrl()
    {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api/";
    }

    public void stop()
    {
        server.stop(0);
    }

    /**
     * The log entries the app posted (log/mobile) and the LogMobile part of each login.
     */
    public synchronized List<JsonObject> getLogs()
    {
        return new ArrayList<>(logs);
    }

    /**
     * The company's current state (a copy): its clients, tasks, notes, todos, chat messages,
     * audit log and so on, as data.json names them.
     */
    public synchronized JsonObject getCompanyData(String companyCode)
    {
        return findCompany(companyCode).deepCopy();
    }

    /**
     * The users as data.json has them, with the tags and PINs registered since (a copy).
     */
    public synchronized JsonArray getUsers()
    {
        return data.getAsJsonArray("users").deepCopy();
    }

    /**
     * Answers every request whose path (after /api/) starts with pathPrefix with the status; null
     * ends it.
     */
    public synchronized void failWith(String pathPrefix, int status)
    {
        failurePath = pathPrefix;
        failureStatus = status;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStub stub = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Backend stand-in at " + stub.getBaseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring("/api/".length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String body = readBody(exchange.getRequestBody());

            if (failurePath != null && path.startsWith(failurePath))
                send(exchange, failureStatus, "text/plain", "Failure set by the test");
            else
                route(exchange, method, path, query, body);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
        finally
        {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> query, String body) throws Exception
    {
        String companyCode = query.get("companyCode");

        switch (method + " " + path)
        {
            case "GET company":
            case "GET loginurl":
                // The company's server: this one
                if (findCompany(companyCode) == null)
                    send(ex, 404, "text/plain", "Unknown company");
                else
                    send(ex, 200, "text/plain", baseUrlSeenBy(ex));
                return;

            case "GET publicConfigs":
            {
                JsonObject company = findCompany(companyCode);
                if (company == null)
                    send(ex, 404, "text/plain", "Unknown company");
                else
                    sendJson(ex, company.get("publicConfigs"));
                return;
            }

            case "POST login":
                logIn(ex, JsonParser.parseString(body).getAsJsonObject());
                return;

            case "GET magneto/settings":
            {
                JsonObject settings = new JsonObject();
                settings.addProperty("AlfaIdentityClientId", "mobilomsorg");
                settings.addProperty("AlfaIdentityBankIdUrl", baseUrlSeenBy(ex) + "oidc/");
                sendJson(ex, settings);
                return;
            }

            case "GET login/can-use-bankid":
            {
                JsonObject company = findCompany(companyCode);
                if (company == null)
                    send(ex, 404, "text/plain", "Unknown company");
                else
                    send(ex, 200, "application/json", String.valueOf(company.has("bankId") && company.get("bankId").getAsBoolean()));
                return;
            }

            case "GET oidc/connect/authorize":
                authorize(ex, query);
                return;

            case "GET oidc/Validate":
                validate(ex, query);
                return;

            case "GET saml/start":
                if (findCompany(companyCode) == null)
                    send(ex, 404, "text/html", "<html><body>Unknown company</body></html>");
                else
                    send(ex, 200, "text/html", "<html><body><form method=\"get\" action=\"assertion\">"
                            + "<input type=\"hidden\" name=\"companyCode\" value=\"" + html(companyCode) + "\"/>"
                            + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                            + "<button type=\"submit\">Logga in</button></form></body></html>");
                return;

            case "GET saml/assertion":
                samlAssertion(ex, query);
                return;

            case "POST log/mobile":
                logs.add(JsonParser.parseString(body).getAsJsonObject());
                send(ex, 200, "text/plain", "");
                return;
        }

        // The rest belongs to a logged-in user
        JsonObject user = sessionUser(ex);
        if (user == null)
        {
            send(ex, 401, "text/plain", "Not logged in");
            return;
        }
        JsonObject company = findCompany(user.get("company").getAsString());

        switch (method + " " + path)
        {
            case "GET samlticket":
                samlTicket(ex, user, query.get("recipient"));
                return;

            case "POST resource/rfid":
                registerTag(ex, user, JsonParser.parseString(body).getAsJsonObject());
                return;
        }

        care.query = query;
        CareService.Answer answer = care.route(method, path, body, user, company);
        if (answer == null)
            send(ex, 404, "text/plain", "No such endpoint: " + method + " " + path);
        else if (answer.body instanceof JsonElement)
            send(ex, answer.status, "application/json", gson.toJson((JsonElement) answer.body));
        else if (answer.body instanceof byte[])
            send(ex, answer.status, "application/octet-stream", (byte[]) answer.body);
        else
            send(ex, answer.status, "text/plain", String.valueOf(answer.body));
    }

    /**
     * Body {UserName, Password, CompanyCode, ChatToken, AuthToken, LogMobile}. A user logs in with
     * a one-time token from SSO/BankID, with user name and password, or with tag and PIN.
     */
    private void logIn(HttpExchange ex, JsonObject request) throws IOException
    {
        String companyCode = text(request, "CompanyCode");
        String userName = text(request, "UserName");
        String password = text(request, "Password");
        String authToken = text(request, "AuthToken");

        if (request.has("LogMobile") && request.get("LogMobile").isJsonObject())
            logs.add(request.getAsJsonObject("LogMobile"));

        if (findCompany(companyCode) == null)
        {
            send(ex, 404, "text/plain", "Unknown company");
            return;
        }

        JsonObject user = null;
        int loginMethod = 0;
        if (authToken != null && !authToken.isEmpty())
        {
            Object[] grant = authTokens.remove(authToken);
            user = grant == null ? null : (JsonObject) grant[0];
            loginMethod = grant == null ? 0 : (Integer) grant[1];
        }
        else
        {
            for (JsonElement element : data.getAsJsonArray("users"))
            {
                JsonObject candidate = element.getAsJsonObject();
                if (!companyCode.equalsIgnoreCase(text(candidate, "company")) || password == null)
                    continue;

                if (userName != null && userName.equalsIgnoreCase(text(candidate, "userName")) && password.equals(text(candidate, "password")))
                {
                    user = candidate;
                    loginMethod = 0;
                    break;
                }
                if (userName != null && userName.equalsIgnoreCase(text(candidate, "tag")) && password.equals(text(candidate, "pin")))
                {
                    user = candidate;
                    loginMethod = 3;
                    break;
                }
            }
        }

        if (user == null || !companyCode.equalsIgnoreCase(text(user, "company")))
        {
            send(ex, 401, "text/plain", "Wrong user name or password");
            return;
        }

        String token = UUID.randomUUID().toString();
        sessions.put(token, user);

        JsonObject answer = user.getAsJsonObject("entity").deepCopy();
        answer.addProperty("Token", token);
        answer.addProperty("LoginMethod", loginMethod);
        answer.addProperty("RfidTag", text(user, "tag"));
        answer.addProperty("ServerTimeZone", TimeZone.getDefault().getID());
        answer.addProperty("ServerDateTimeString", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        sendJson(ex, answer);
    }

    /**
     * Body {Tag, Pin}: gives the logged-in user that tag. 409 when another user has it.
     */
    private void registerTag(HttpExchange ex, JsonObject user, JsonObject request) throws IOException
    {
        String tag = text(request, "Tag");
        String pin = text(request, "Pin");
        if (tag == null || tag.isEmpty() || pin == null || pin.isEmpty())
        {
            send(ex, 400, "text/plain", "Tag and Pin are needed");
            return;
        }

        for (JsonElement element : data.getAsJsonArray("users"))
        {
            if (element != user && tag.equalsIgnoreCase(text(element.getAsJsonObject(), "tag")))
            {
                send(ex, 409, "text/plain", "The tag is in use");
                return;
            }
        }

        user.addProperty("tag", tag);
        user.addProperty("pin", pin);
        send(ex, 200, "text/plain", "");
    }

    /**
     * {"Ticket": Base64 SAML XML naming the user's InternalUserId, "NotOnOrAfter": 10 minutes on}.
     */
    private void samlTicket(HttpExchange ex, JsonObject user, String recipient) throws IOException
    {
        long notOnOrAfter = System.currentTimeMillis() + 10 * 60 * 1000;
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                + "<saml:Assertion><saml:Conditions><saml:AudienceRestriction><saml:Audience>" + html(recipient) + "</saml:Audience>"
                + "</saml:AudienceRestriction></saml:Conditions><saml:AttributeStatement>"
                + "<saml:Attribute Name=\"InternalUserId\"><saml:AttributeValue>" + user.getAsJsonObject("entity").get("ID").getAsInt()
                + "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement></saml:Assertion></samlp:Response>";

        JsonObject ticket = new JsonObject();
        ticket.addProperty("Ticket", Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
        ticket.addProperty("NotOnOrAfter", "/Date(" + notOnOrAfter + ")/");
        sendJson(ex, ticket);
    }

    /**
     * The identity provider's login: with the user's name and password it answers the page whose
     * getSAMLResponse() gives {"data":{companyCode, authToken, username}}.
     */
    private void samlAssertion(HttpExchange ex, Map<String, String> query) throws IOException
    {
        String companyCode = query.get("companyCode");
        JsonObject user = findUser(companyCode, query.get("username"));
        if (user == null || !text(user, "password").equals(query.get("password")))
        {
            send(ex, 401, "text/html", "<html><body>Fel användarnamn eller lösenord</body></html>");
            return;
        }

        JsonObject response = new JsonObject();
        JsonObject samlUser = new JsonObject();
        samlUser.addProperty("companyCode", text(user, "company"));
        samlUser.addProperty("authToken", issueAuthToken(user, 1));
        samlUser.addProperty("username", text(user, "userName"));
        response.add("data", samlUser);

        // A company that signs in through the browser gets the result as a link back to the app.
        if (usesAppDeepLink(findCompany(companyCode)))
        {
            ex.getResponseHeaders().add("Location", "mobilomsorg://saml?auth_token=" + url(text(samlUser, "authToken"))
                    + "&userName=" + url(text(samlUser, "username")) + "&companyCode=" + url(text(samlUser, "companyCode")));
            send(ex, 302, "text/plain", "");
            return;
        }

        send(ex, 200, "text/html", "<html><head><script>function getSAMLResponse() { return "
                + gson.toJson(gson.toJson(response)) + "; }</script></head><body>Inloggad</body></html>");
    }

    private static boolean usesAppDeepLink(JsonObject company)
    {
        for (JsonElement config : company.getAsJsonArray("publicConfigs"))
            if ("SamlSingleSignOnUseAppDeepLink".equals(text(config.getAsJsonObject(), "ConfigName")))
                return "True".equals(text(config.getAsJsonObject(), "Value"));
        return false;
    }

    private static String url(String value)
    {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * OpenID Connect authorization (the BankID identification). Without "username" it shows the
     * form; with a known user it redirects to redirect_uri with a code.
     */
    private void authorize(HttpExchange ex, Map<String, String> query) throws IOException
    {
        String userName = query.get("username");
        if (userName == null)
        {
            StringBuilder form = new StringBuilder("<html><body><form method=\"get\" action=\"authorize\">");
            for (Map.Entry<String, String> entry : query.entrySet())
                form.append("<input type=\"hidden\" name=\"").append(html(entry.getKey())).append("\" value=\"").append(html(entry.getValue())).append("\"/>");
            form.append("<input name=\"username\"/><button type=\"submit\">Legitimera</button></form></body></html>");
            send(ex, 200, "text/html", form.toString());
            return;
        }

        JsonObject user = findUser(null, userName);
        String redirectUri = query.get("redirect_uri");
        if (user == null || redirectUri == null)
        {
            send(ex, 401, "text/html", "<html><body>Okänd användare</body></html>");
            return;
        }

        String code = UUID.randomUUID().toString();
        oidcCodes.put(code, new Object[]{user, query.get("code_challenge")});

        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                + (query.containsKey("state") ? "&state=" + java.net.URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8) : "");
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/plain", "");
    }

    /**
     * Exchanges the code (checked against the PKCE verifier) for a one-time login token.
     */
    private void validate(HttpExchange ex, Map<String, String> query) throws Exception
    {
        Object[] grant = oidcCodes.remove(query.get("code"));
        JsonObject user = grant == null ? null : (JsonObject) grant[0];
        String challenge = grant == null ? null : (String) grant[1];
        String verifier = query.get("verifier");

        boolean verified = challenge == null || (verifier != null && challenge.equals(Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)))));
        if (user == null || !verified || !text(user, "company").equalsIgnoreCase(query.get("companyCode")))
        {
            send(ex, 401, "text/plain", "Invalid code");
            return;
        }

        JsonObject response = new JsonObject();
        response.addProperty("UserName", text(user, "userName"));
        response.addProperty("AuthToken", issueAuthToken(user, 2));

        JsonObject answer = new JsonObject();
        answer.addProperty("Status", 1);
        answer.addProperty("Message", "OK");
        answer.add("Response", response);
        sendJson(ex, answer);
    }

    private String issueAuthToken(JsonObject user, int loginMethod)
    {
        String token = UUID.randomUUID().toString();
        authTokens.put(token, new Object[]{user, loginMethod});
        return token;
    }

    private JsonObject sessionUser(HttpExchange ex)
    {
        String token = ex.getRequestHeaders().getFirst("Token");
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if ((token == null || token.isEmpty()) && authorization != null && authorization.startsWith("Bearer "))
            token = authorization.substring("Bearer ".length());

        return token == null ? null : sessions.get(token);
    }

    private JsonObject findCompany(String code)
    {
        for (JsonElement element : data.getAsJsonArray("companies"))
        {
            if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code))
                return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * companyCode null matches any company.
     */
    private JsonObject findUser(String companyCode, String userName)
    {
        for (JsonElement element : data.getAsJsonArray("users"))
        {
            JsonObject user = element.getAsJsonObject();
            if ((companyCode == null || companyCode.equalsIgnoreCase(text(user, "company"))) && text(user, "userName").equalsIgnoreCase(userName))
                return user;
        }
        return null;
    }

    /**
     * This server's /api/ address as the client reached it.
     */
    private String baseUrlSeenBy(HttpExchange ex)
    {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? getBaseUrl() : "http://" + host + "/api/";
    }

    private static String text(JsonObject object, String key)
    {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String html(String text)
    {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;

        for (String pair : rawQuery.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException
    {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private void sendJson(HttpExchange ex, JsonElement json) throws IOException
    {
        send(ex, 200, "application/json", gson.toJson(json == null ? new JsonArray() : json));
    }

    private static void send(HttpExchange ex, int status, String contentType, String text) throws IOException
    {
        send(ex, status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
        {
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(bytes);
            }
        }
    }
}
