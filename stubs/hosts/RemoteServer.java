package stubs.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the remote server the app signs in to (accounts, installations, account changes,
 * weather and the relay WebSocket to an installation's controller); a plain stand-in, not the
 * service's own software. Accounts, installations, their users and the weather come from a data
 * file (stubs/server.json); each installation gets its own {@link Controller} state seeded from
 * stubs/controller.json plus the installation's overrides. HTTP and the WebSocket share one port
 * (the app derives the socket URL from its base URL): POST /login, GET /api/installations,
 * POST /Api/Account/ChangePassword, /Api/Account/ChangeUserName, /Api/Account/RemoveInstallation/,
 * GET /api/WeatherForecast, /api/WeatherCurrentConditions and /api/websocket/{propertyUUID}
 * (Bearer token), which relays to that installation's controller and answers the user commands
 * (GETUSERLIST, INVITEUSER, EDITUSER, DELETEUSER) itself. Runs on 127.0.0.1, plain HTTP.
 * Usage: {@code RemoteServer [port] [server.json]} (or -Dserver.port / -Dserver.data; default 8080).
 */
public class RemoteServer {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s\"\\\\]+@[^@\\s\"\\\\]+\\.[A-Za-z]{2,}$");

    private final Server server;
    private final JsonObject data;
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // token -> {username, expiry s}
    private final Map<String, Controller> controllers = new LinkedHashMap<>();
    private final long tokenSeconds;
    private final List<String> notices = new ArrayList<>();

    public RemoteServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        tokenSeconds = data.has("tokenSeconds") ? data.get("tokenSeconds").getAsLong() : 86400;
        Path base = dataFile.toAbsolutePath().getParent();
        Path controllerData = base.resolve(data.has("controllerData") ? data.get("controllerData").getAsString() : "controller.json");
        for (JsonElement e : data.getAsJsonArray("installations")) {
            JsonObject inst = e.getAsJsonObject();
            Controller controller = Controller.load(controllerData);
            if (inst.has("controller")) {
                for (Map.Entry<String, JsonElement> o : inst.getAsJsonObject("controller").entrySet()) {
                    controller.override(o.getKey(), o.getValue().getAsJsonObject());
                }
            }
            controllers.put(inst.get("propertyUUID").getAsString(), controller);
        }
        server = new Server();
        HttpConfiguration config = new HttpConfiguration();
        // the app joins its base URL ("http://host:port/") and "/api/websocket/…" into a "//" path
        config.setUriCompliance(UriCompliance.LEGACY);
        ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        WebSocketUpgradeHandler upgrades = WebSocketUpgradeHandler.from(server);
        upgrades.setHandler(new Routes(upgrades));
        server.setHandler(upgrades);
    }

    public void start() throws Exception {
        server.start();
        System.out.println("remote-server stand-in listening on http://127.0.0.1:" + getPort() + "/");
    }

    public void stop() throws Exception {
        server.stop();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The e-mails of removed users who were sent a removal notice, in order. */
    public synchronized List<String> getNotices() {
        return new ArrayList<>(notices);
    }

    /** A copy of an account ({username, password, installations}), or null. */
    public synchronized JsonObject getAccount(String username) {
        JsonObject account = findAccount(username);
        return account == null ? null : account.deepCopy();
    }

    /** A copy of one user of an installation ({email, status, securityLevel}), or null. */
    public synchronized JsonObject getUser(String propertyUUID, String email) {
        for (JsonElement u : Controller.array(installation(propertyUUID), "users")) {
            if (Controller.text(u.getAsJsonObject(), "email").equalsIgnoreCase(email)) return u.getAsJsonObject().deepCopy();
        }
        return null;
    }

    /** Answers one user command (GETUSERLIST, INVITEUSER, EDITUSER, DELETEUSER) as if another app of the account sent it. */
    public synchronized String userCommand(String propertyUUID, String username, String json) {
        JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
        return users(propertyUUID, username, Controller.text(msg, "command").toUpperCase(Locale.ROOT), msg);
    }

    /** Adds an installation (keys as in server.json's installations) to an account, as signing up a new pool does. */
    public synchronized void addInstallation(String username, JsonObject installation) {
        data.getAsJsonArray("installations").add(installation);
        findAccount(username).getAsJsonArray("installations").add(installation.get("propertyUUID").getAsString());
    }

    public Controller getController(String propertyUUID) {
        return controllers.get(propertyUUID);
    }

    // ---------------------------------------------------------------- HTTP

    private final class Routes extends Handler.Abstract {
        private final WebSocketUpgradeHandler upgrades;

        Routes(WebSocketUpgradeHandler upgrades) {
            this.upgrades = upgrades;
        }

        @Override
        public boolean handle(Request request, Response response, Callback callback) throws Exception {
            String path = request.getHttpURI().getDecodedPath().replaceAll("/{2,}", "/").trim(); // the app asks for "…/ChangePassword "
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String lower = path.toLowerCase(Locale.ROOT);
            Map<String, String> query = decode(request.getHttpURI().getQuery());
            String method = request.getMethod();
            String[] reply;
            synchronized (RemoteServer.this) {
                if (lower.startsWith("/api/websocket/")) {
                    return upgrade(path.substring("/api/websocket/".length()), request, response, callback);
                } else if (lower.equals("/login") && method.equals("POST")) {
                    reply = login(decode(Content.Source.asString(request)));
                } else if (lower.equals("/api/installations") && method.equals("GET")) {
                    reply = installations(account(request), query);
                } else if (lower.equals("/api/account/changepassword") && method.equals("POST")) {
                    reply = changePassword(account(request), body(request));
                } else if (lower.equals("/api/account/changeusername") && method.equals("POST")) {
                    reply = changeUserName(account(request), body(request));
                } else if (lower.equals("/api/account/removeinstallation") && method.equals("POST")) {
                    reply = removeInstallation(account(request), decode(Content.Source.asString(request)));
                } else if (lower.equals("/api/weatherforecast") && method.equals("GET")) {
                    reply = forecast(account(request), query.get("zip"));
                } else if (lower.equals("/api/weathercurrentconditions") && method.equals("GET")) {
                    reply = current(account(request), query.get("zip"));
                } else {
                    reply = error(404, "No route for " + method + " " + path);
                }
            }
            response.setStatus(Integer.parseInt(reply[0]));
            response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json; charset=utf-8");
            Content.Sink.write(response, true, reply[1], callback);
            return true;
        }

        private boolean upgrade(String property, Request request, Response response, Callback callback) {
            JsonObject account = account(request);
            Controller controller = controllers.get(property);
            int refusal = account == null ? 401 : controller == null || !owns(account, property) ? 404 : 0;
            if (refusal != 0) {
                response.setStatus(refusal);
                Content.Sink.write(response, true, "", callback);
                return true;
            }
            String user = account.get("username").getAsString();
            boolean upgraded = upgrades.getServerWebSocketContainer().upgrade(
                    (rq, rs, cb) -> new Relay(property, user, controller), request, response, callback);
            if (!upgraded) {
                response.setStatus(400);
                Content.Sink.write(response, true, "", callback);
            }
            return true;
        }
    }

    /** One app connected through the relay to one installation's controller (public: Jetty looks its methods up). */
    public final class Relay implements Session.Listener.AutoDemanding {
        private final String property;
        private final String user;
        private final Controller controller;
        private Session session;
        private final Controller.Link link = text -> {
            Session s = session;
            if (s != null && s.isOpen()) s.sendText(text, org.eclipse.jetty.websocket.api.Callback.NOOP);
        };

        Relay(String property, String user, Controller controller) {
            this.property = property;
            this.user = user;
            this.controller = controller;
        }

        @Override
        public void onWebSocketOpen(Session session) {
            this.session = session;
            controller.attach(link);
        }

        @Override
        public void onWebSocketText(String text) {
            String reply = null;
            Controller.Link to = link;
            try {
                JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
                String command = Controller.text(msg, "command").toUpperCase(Locale.ROOT);
                if (command.equals("GETUSERLIST") || command.equals("INVITEUSER") || command.equals("EDITUSER") || command.equals("DELETEUSER")) {
                    synchronized (RemoteServer.this) {
                        reply = users(property, user, command, msg);
                    }
                } else if (command.equals("GETPARAMLIST") && Controller.toJson(msg.get("objectList")).contains("\"UFFFE\"")) {
                    to = this::withAccount;
                }
            } catch (RuntimeException e) {
                // not JSON (e.g. "ping"): the controller answers it
            }
            if (reply != null) {
                // the service answers account commands after a round trip through its database
                String answer = reply;
                java.util.concurrent.CompletableFuture.runAsync(() -> link.send(answer),
                        java.util.concurrent.CompletableFuture.delayedExecutor(300, java.util.concurrent.TimeUnit.MILLISECONDS));
            } else {
                controller.handle(text, to);
            }
        }

        /**
         * The reply to the admin security object, with the signed-in account beside it: an object
         * named by its e-mail whose security param names its role's PERMIT object.
         */
        private void withAccount(String answer) {
            JsonObject reply = JsonParser.parseString(answer).getAsJsonObject();
            JsonObject params = new JsonObject();
            params.addProperty("security", Controller.text(getUser(property, user), "securityLevel"));
            JsonObject account = new JsonObject();
            account.addProperty("objnam", user);
            account.add("params", params);
            Controller.array(reply, "objectList").add(account);
            link.send(Controller.toJson(reply));
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason, org.eclipse.jetty.websocket.api.Callback callback) {
            controller.detach(link);
            callback.succeed();
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            controller.detach(link);
        }
    }

    // ---------------------------------------------------------------- accounts

    private String[] login(Map<String, String> form) {
        JsonObject account = findAccount(form.get("username"));
        if (!"password".equals(form.get("grant_type"))) return error(400, "unsupported_grant_type");
        if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
            JsonObject e = new JsonObject();
            e.addProperty("error", "invalid_grant");
            e.addProperty("error_description", "The user name or password is incorrect.");
            return new String[]{"400", Controller.toJson(e)};
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[]{account.get("username").getAsString(), String.valueOf(now() + tokenSeconds)});
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("token_type", "bearer");
        out.addProperty("expires_in", tokenSeconds);
        out.addProperty("userName", account.get("username").getAsString());
        return new String[]{"200", Controller.toJson(out)};
    }

    /** The account of the request's Bearer token, or null. */
    private JsonObject account(Request request) {
        String header = request.getHeaders().get(HttpHeader.AUTHORIZATION);
        if (header == null || !header.startsWith("Bearer ")) return null;
        String[] entry = tokens.get(header.substring(7).trim());
        if (entry == null || Long.parseLong(entry[1]) < now()) return null;
        return findAccount(entry[0]);
    }

    private JsonObject findAccount(String username) {
        if (username == null) return null;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean owns(JsonObject account, String property) {
        for (JsonElement e : account.getAsJsonArray("installations")) if (e.getAsString().equals(property)) return true;
        return false;
    }

    private String[] changePassword(JsonObject account, JsonObject body) {
        if (account == null) return error(401, "Authorization has been denied for this request.");
        if (body == null) return error(400, "A JSON body is required.");
        String old = Controller.text(body, "OldPassword");
        String fresh = Controller.text(body, "NewPassword");
        if (!account.get("password").getAsString().equals(old)) return error(400, "Incorrect password.");
        if (!fresh.equals(Controller.text(body, "ConfirmPassword"))) return error(400, "The new password and confirmation password do not match.");
        if (fresh.length() < 6) return error(400, "The new password must be at least 6 characters long.");
        account.addProperty("password", fresh);
        return ok();
    }

    private String[] changeUserName(JsonObject account, JsonObject body) {
        if (account == null) return error(401, "Authorization has been denied for this request.");
        if (body == null) return error(400, "A JSON body is required.");
        String username = account.get("username").getAsString();
        String fresh = Controller.text(body, "NewEmail").trim();
        if (!username.equalsIgnoreCase(Controller.text(body, "OldEmail").trim())) return error(400, "The current e-mail does not match the account.");
        if (!account.get("password").getAsString().equals(Controller.text(body, "Password"))) return error(400, "Incorrect password.");
        if (!fresh.equalsIgnoreCase(Controller.text(body, "ConfirmEmail").trim())) return error(400, "The e-mails do not match.");
        if (!EMAIL.matcher(fresh).matches()) return error(400, "The new e-mail is not valid.");
        if (findAccount(fresh) != null) return error(400, "The new e-mail is already in use.");
        account.addProperty("username", fresh);
        for (String[] t : tokens.values()) if (t[0].equalsIgnoreCase(username)) t[0] = fresh;
        for (JsonElement i : data.getAsJsonArray("installations")) {
            for (JsonElement u : Controller.array(i.getAsJsonObject(), "users")) {
                if (Controller.text(u.getAsJsonObject(), "email").equalsIgnoreCase(username)) u.getAsJsonObject().addProperty("email", fresh);
            }
        }
        return ok();
    }

    private String[] removeInstallation(JsonObject account, Map<String, String> form) {
        if (account == null) return error(401, "Authorization has been denied for this request.");
        String property = form.get("PropertyId");
        JsonArray list = account.getAsJsonArray("installations");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsString().equals(property)) {
                list.remove(i);
                return ok();
            }
        }
        return error(404, "The installation is not on this account.");
    }

    // ---------------------------------------------------------------- installations

    private JsonObject installation(String property) {
        for (JsonElement e : data.getAsJsonArray("installations")) {
            if (e.getAsJsonObject().get("propertyUUID").getAsString().equals(property)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The account's installations, filtered (all / Connected / Off-line), searched (term) and paged (page from 1, pageSize). */
    private String[] installations(JsonObject account, Map<String, String> query) {
        if (account == null) return error(401, "Authorization has been denied for this request.");
        String filter = query.getOrDefault("filter", "all");
        String term = query.getOrDefault("term", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement p : account.getAsJsonArray("installations")) {
            JsonObject inst = installation(p.getAsString());
            if (inst == null) continue;
            boolean connected = !inst.has("connected") || inst.get("connected").getAsBoolean();
            if (filter.equalsIgnoreCase("Connected") && !connected) continue;
            if (filter.equalsIgnoreCase("Off-line") && connected) continue;
            if (!term.isEmpty()) {
                String text = String.join(" ", Controller.text(inst, "name"), Controller.text(inst, "address"), Controller.text(inst, "city"),
                        Controller.text(inst, "state"), Controller.text(inst, "zip"), Controller.text(inst, "ownerName"), Controller.text(inst, "email")).toLowerCase(Locale.ROOT);
                if (!text.contains(term)) continue;
            }
            matching.add(inst);
        }
        int size = parse(query.get("pageSize"), matching.size());
        int page = Math.max(1, parse(query.get("page"), 1));
        JsonArray out = new JsonArray();
        String username = account.get("username").getAsString();
        for (int i = (page - 1) * size; i < Math.min(matching.size(), page * size); i++) {
            JsonObject inst = matching.get(i);
            JsonObject item = new JsonObject();
            for (String key : new String[]{"propertyUUID", "name", "address", "city", "state", "zip", "ownerName", "phone", "email", "timeZone"}) {
                item.addProperty(key, Controller.text(inst, key));
            }
            item.addProperty("connected", !inst.has("connected") || inst.get("connected").getAsBoolean());
            int admins = 0;
            String level = "";
            for (JsonElement u : Controller.array(inst, "users")) {
                JsonObject user = u.getAsJsonObject();
                if (Controller.text(user, "securityLevel").equals("UFFFE")) admins++;
                if (Controller.text(user, "email").equalsIgnoreCase(username)) level = Controller.text(user, "securityLevel");
            }
            item.addProperty("totalAdmins", admins);
            item.addProperty("accessToken", level);
            item.addProperty("totalCount", matching.size());
            out.add(item);
        }
        return new String[]{"200", Controller.toJson(out)};
    }

    // ---------------------------------------------------------------- users (relay socket)

    private String users(String property, String me, String command, JsonObject msg) {
        JsonObject inst = installation(property);
        JsonArray users = inst.has("users") ? inst.getAsJsonArray("users") : new JsonArray();
        inst.add("users", users);
        JsonObject params = msg.has("params") && msg.get("params").isJsonObject() ? msg.getAsJsonObject("params") : new JsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("command", command);
        reply.addProperty("messageID", Controller.str(msg, "messageID"));
        String email = Controller.text(params, "EMAIL").trim();
        JsonObject user = null;
        for (JsonElement u : users) if (Controller.text(u.getAsJsonObject(), "email").equalsIgnoreCase(email)) user = u.getAsJsonObject();
        String group = Controller.text(params, "PERMISSIONGROUP");
        switch (command) {
            case "GETUSERLIST": {
                String filter = Controller.text(params, "FILTER");
                String term = Controller.text(params, "SEARCHTERM").trim().toLowerCase(Locale.ROOT);
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement u : users) {
                    JsonObject one = u.getAsJsonObject();
                    if (!filter.isEmpty() && !filter.equalsIgnoreCase("all") && !Controller.text(one, "status").equalsIgnoreCase(filter)) continue;
                    if (!term.isEmpty() && !Controller.text(one, "email").toLowerCase(Locale.ROOT).contains(term)) continue;
                    list.add(one);
                }
                String field = Controller.text(params, "SORTFIELD").isEmpty() ? "email" : Controller.text(params, "SORTFIELD");
                Comparator<JsonObject> order = Comparator.comparing(u -> Controller.text(u, field).toLowerCase(Locale.ROOT));
                list.sort("desc".equalsIgnoreCase(Controller.text(params, "SORTDIRECTION")) ? order.reversed() : order);
                JsonArray out = new JsonArray();
                for (JsonObject one : list) {
                    JsonObject details = new JsonObject();
                    details.addProperty("status", Controller.text(one, "status").toUpperCase(Locale.ROOT));
                    // the app shows and matches the permission group by its name
                    details.addProperty("securityLevel", controllers.get(property).param(Controller.text(one, "securityLevel"), "SNAME"));
                    details.addProperty("installationId", property);
                    details.addProperty("poolName", Controller.text(inst, "name"));
                    for (String key : new String[]{"ownerName", "phone", "email", "address", "city", "state", "zip"}) {
                        details.addProperty(key, Controller.text(inst, key));
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("userName", Controller.text(one, "email"));
                    entry.add("details", details);
                    out.add(entry);
                }
                reply.addProperty("response", "200");
                reply.addProperty("totalCount", list.size());
                reply.add("userList", out);
                break;
            }
            case "INVITEUSER":
                if (!EMAIL.matcher(email).matches() || user != null || !isPermit(property, group)) {
                    reply.addProperty("response", user != null ? "409" : "400");
                    break;
                }
                JsonObject invited = new JsonObject();
                invited.addProperty("email", email);
                invited.addProperty("status", "noresponse");
                invited.addProperty("securityLevel", group);
                users.add(invited);
                reply.addProperty("response", "200");
                break;
            case "EDITUSER":
                if (user == null || !isPermit(property, group)) {
                    reply.addProperty("response", user == null ? "404" : "400");
                    break;
                }
                user.addProperty("securityLevel", group);
                reply.addProperty("response", "200");
                break;
            default: // DELETEUSER
                if (user == null || email.equalsIgnoreCase(me)) {
                    reply.addProperty("response", user == null ? "404" : "400");
                    break;
                }
                users.remove(user);
                if (params.has("NOTIFY") && params.get("NOTIFY").getAsBoolean()) {
                    System.out.println("remote-server stand-in: " + email + " is told they were removed from " + Controller.text(inst, "name"));
                    notices.add(email);
                }
                reply.addProperty("response", "200");
        }
        return Controller.toJson(reply);
    }

    /** A permission group is one of the controller's PERMIT objects. */
    private boolean isPermit(String property, String group) {
        return controllers.get(property).hasObject(group, "PERMIT");
    }

    // ---------------------------------------------------------------- weather

    private JsonObject climate(String zip) {
        JsonObject weather = data.getAsJsonObject("weather");
        return zip != null && weather.has(zip.trim()) ? weather.getAsJsonObject(zip.trim()) : null;
    }

    /** Forecast periods from today on, each from the zip's climate data for that day. */
    private String[] forecast(JsonObject account, String zip) {
        if (account == null) return error(401, "Authorization has been denied for this request.");
        JsonObject climate = climate(zip);
        JsonObject out = new JsonObject();
        JsonArray forecasts = new JsonArray();
        out.addProperty("success", climate != null);
        if (climate == null) {
            out.add("error", message("invalid_location", "The requested location was not found."));
            out.add("response", forecasts);
            return new String[]{"200", Controller.toJson(out)};
        }
        int offset = climate.has("utcOffset") ? climate.get("utcOffset").getAsInt() : 0;
        ZoneOffset zone = ZoneOffset.ofHours(offset);
        LocalDate day = LocalDate.now(zone);
        JsonArray days = climate.getAsJsonArray("days");
        JsonArray periods = new JsonArray();
        for (int i = 0; i < days.size(); i++, day = day.plusDays(1)) {
            JsonObject d = days.get(i).getAsJsonObject();
            int max = d.get("maxTempF").getAsInt();
            int min = d.get("minTempF").getAsInt();
            double precipIn = d.get("precipIN").getAsDouble();
            JsonObject p = new JsonObject();
            p.addProperty("maxTempF", max);
            p.addProperty("minTempF", min);
            p.addProperty("avgTempF", (max + min) / 2);
            p.addProperty("maxTempC", Math.round((max - 32) * 5 / 9f));
            p.addProperty("minTempC", Math.round((min - 32) * 5 / 9f));
            p.addProperty("avgTempC", Math.round(((max + min) / 2f - 32) * 5 / 9f));
            p.addProperty("precipIN", precipIn);
            p.addProperty("precipMM", Math.round(precipIn * 25.4 * 100) / 100.0);
            p.addProperty("sky", d.get("sky").getAsInt());
            p.addProperty("uvi", d.get("uvi").getAsInt());
            p.addProperty("icon", d.get("icon").getAsString());
            p.addProperty("weatherPrimary", d.get("weatherPrimary").getAsString());
            p.addProperty("windDir", d.get("windDir").getAsString());
            String zoneText = String.format(Locale.ROOT, "%+03d00", offset); // "-0600": read by SimpleDateFormat "ZZZZZ" on the device and on the JVM
            p.addProperty("sunriseISO", day + "T" + climate.get("sunrise").getAsString() + zoneText);
            p.addProperty("sunsetISO", day + "T" + climate.get("sunset").getAsString() + zoneText);
            periods.add(p);
        }
        JsonObject forecast = new JsonObject();
        forecast.add("periods", periods);
        forecasts.add(forecast);
        out.add("response", forecasts);
        return new String[]{"200", Controller.toJson(out)};
    }

    /** Current conditions of the zip: its observation, with the metric values worked out. */
    private String[] current(JsonObject account, String zip) {
        if (account == null) return error(401, "Authorization has been denied for this request.");
        JsonObject climate = climate(zip);
        if (climate == null) return error(404, "The requested location was not found.");
        JsonObject c = climate.getAsJsonObject("current");
        JsonObject ob = new JsonObject();
        double tempF = c.get("tempF").getAsDouble();
        double dewF = c.get("dewpointF").getAsDouble();
        double feelsF = c.get("feelslikeF").getAsDouble();
        double precipIn = c.get("precipIN").getAsDouble();
        double pressureIn = c.get("pressureIN").getAsDouble();
        int windMph = c.get("windSpeedMPH").getAsInt();
        ob.addProperty("icon", c.get("icon").getAsString());
        ob.addProperty("weather", c.get("weather").getAsString());
        ob.addProperty("tempF", tempF);
        ob.addProperty("tempC", Math.round((tempF - 32) * 50 / 9) / 10.0);
        ob.addProperty("dewpointF", dewF);
        ob.addProperty("dewpointC", Math.round((dewF - 32) * 50 / 9) / 10.0);
        ob.addProperty("feelslikeF", (int) Math.round(feelsF));
        ob.addProperty("feelslikeC", (int) Math.round((feelsF - 32) * 5 / 9));
        ob.addProperty("precipIN", precipIn);
        ob.addProperty("precipMM", Math.round(precipIn * 2540) / 100.0);
        ob.addProperty("humidity", c.get("humidity").getAsInt());
        ob.addProperty("uvi", c.get("uvi").getAsInt());
        ob.addProperty("pressureIN", pressureIn);
        ob.addProperty("pressureMB", (int) Math.round(pressureIn * 33.8639));
        ob.addProperty("windSpeedMPH", windMph);
        ob.addProperty("windSpeedKPH", (int) Math.round(windMph * 1.609344));
        ob.addProperty("windDir", c.get("windDir").getAsString());
        JsonObject response = new JsonObject();
        response.add("ob", ob);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("response", response);
        return new String[]{"200", Controller.toJson(out)};
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject body(Request request) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(Content.Source.asString(request));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The "OK" the account calls look for, as the JSON string the app's converter reads. */
    private static String[] ok() {
        return new String[]{"200", "\"OK\""};
    }

    private static JsonObject message(String code, String description) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("description", description);
        return e;
    }

    private static String[] error(int status, String text) {
        JsonObject e = new JsonObject();
        e.addProperty("Message", text);
        return new String[]{String.valueOf(status), Controller.toJson(e)};
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8080);
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty("server.data", "stubs/server.json"));
        new RemoteServer(port, data).start();
    }
}
