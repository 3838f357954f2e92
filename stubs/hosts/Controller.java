package stubs.hosts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the pool controller, the device the app drives over its WebSocket (a plain
 * stand-in, not the device's own software). It keeps the controller objects in memory (objnam,
 * OBJTYP, SUBTYP and the other params; children are objects whose PARENT names their owner),
 * seeded from a data file (stubs/controller.json), and answers the app's JSON messages from that
 * state: GETPARAMLIST / REQUESTPARAMLIST, SETPARAMLIST (+ NOTIFYLIST to every connected app),
 * CREATEOBJECT (+ OBJECTCREATED), SETCOMMAND methods, GETQUERY queries (answered as SENDQUERY),
 * GETHISTORYMESSAGE (answered as WRITEHISTORYMESSAGE from the recorded param changes) and "ping".
 * Replies keep the request's messageID. Transport-free: {@link ControllerServer} and the
 * remote-server stand-in feed it text and hand it a {@link Link} to answer on.
 */
public class Controller {

    /** One connected app: where replies and pushes go. */
    public interface Link {
        void send(String text);
    }

    /** Children of an object travel nested in this param, e.g. a pump's PMPCIRC objects. */
    static final String CHILDREN = "OBJLIST";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Params whose change is kept for history requests. */
    private static final Set<String> HISTORY_PARAMS = new LinkedHashSet<>(Arrays.asList(
            "TEMP", "STATUS", "PROBE", "PHVAL", "ORPVAL", "PHFED", "ORPFED"));

    /** Ends light group sequences (SWIM, SET, SYNC) a moment after they start. */
    private static final ScheduledExecutorService SEQUENCES = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "controller-sequences");
        t.setDaemon(true);
        return t;
    });

    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    private final List<String[]> history = new ArrayList<>(); // objnam, param, value, epoch seconds
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private JsonObject messageFlags = new JsonObject();
    private long clockOffsetSeconds;

    /** Reads a data file: {"objects":[{objnam, params{..., OBJLIST:[children]}}], "messageFlags":{}, "historyDays":n}. */
    public static Controller load(Path file) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        Controller controller = new Controller();
        for (JsonElement e : data.getAsJsonArray("objects")) {
            controller.addTree(e.getAsJsonObject(), null);
        }
        if (data.has("messageFlags")) controller.messageFlags = data.getAsJsonObject("messageFlags");
        int days = data.has("historyDays") ? data.get("historyDays").getAsInt() : 0;
        controller.seedHistory(days, System.currentTimeMillis() / 1000);
        return controller;
    }

    private void addTree(JsonObject entry, String parent) {
        String name = entry.get("objnam").getAsString();
        JsonObject params = entry.has("params") ? entry.getAsJsonObject("params").deepCopy() : new JsonObject();
        if (entry.has("objtyp") && !params.has("OBJTYP")) params.addProperty("OBJTYP", entry.get("objtyp").getAsString());
        JsonElement kids = params.remove(CHILDREN);
        if (parent != null) params.addProperty("PARENT", parent);
        objects.put(name, params);
        if (kids != null && kids.isJsonArray()) {
            for (JsonElement kid : kids.getAsJsonArray()) addTree(kid.getAsJsonObject(), name);
        }
    }

    /** Sets params of one object (an installation's own name, address, ...), adding the object if new. */
    public synchronized void override(String objnam, JsonObject params) {
        JsonObject target = objects.computeIfAbsent(objnam, n -> new JsonObject());
        for (Map.Entry<String, JsonElement> p : params.entrySet()) target.add(p.getKey(), p.getValue().deepCopy());
    }

    public synchronized boolean hasObject(String objnam, String type) {
        return objnam != null && objects.containsKey(objnam) && text(objects.get(objnam), "OBJTYP").equals(type);
    }

    /** One param of one object, "" when either is missing. */
    public synchronized String param(String objnam, String key) {
        return text(objects.get(objnam), key);
    }

    /** The status-message flags of one group (CIRCUIT, PUMP, ICHLOR, ICHEM, ULTRA), "" when unset. */
    public synchronized String messageFlag(String group) {
        return text(messageFlags, group);
    }

    public void attach(Link link) {
        links.add(link);
    }

    public void detach(Link link) {
        links.remove(link);
    }

    /** Handles one text frame from an app; replies go to {@code from}, pushes to every attached app. */
    public void handle(String text, Link from) {
        List<String[]> pushes = new ArrayList<>();
        String reply;
        synchronized (this) {
            reply = answer(text, pushes);
        }
        if (reply != null) from.send(reply);
        for (String[] push : pushes) {
            if (push[0] == null) {
                for (Link link : links) link.send(push[1]);
            } else {
                from.send(push[1]);
            }
        }
    }

    /** Reply to one message; pushes get {null, text} (every app) or {"self", text}. */
    private String answer(String text, List<String[]> pushes) {
        if (text.trim().equalsIgnoreCase("ping")) return "pong";
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        String command = str(msg, "command");
        String id = str(msg, "messageID");
        switch (command == null ? "" : command.toUpperCase(Locale.ROOT)) {
            case "GETPARAMLIST":
            case "REQUESTPARAMLIST":
                return getParamList(msg, command, id);
            case "SETPARAMLIST":
                return setParamList(msg, id, pushes);
            case "CREATEOBJECT":
                return createObjects(msg, id, pushes);
            case "SETCOMMAND":
                return setCommand(msg, id, pushes);
            case "GETQUERY":
                return query(msg, id);
            case "GETHISTORYMESSAGE":
                return historyReply(msg, id);
            default:
                return toJson(reply(command, id, "400"));
        }
    }

    // ---------------------------------------------------------------- params

    private String getParamList(JsonObject msg, String command, String id) {
        String condition = str(msg, "condition");
        JsonArray out = new JsonArray();
        boolean unknown = false;
        for (JsonElement e : array(msg, "objectList")) {
            JsonObject request = e.getAsJsonObject();
            String name = str(request, "OBJNAM");
            if (name == null) name = str(request, "objnam");
            List<String> keys = keys(request);
            if (name == null || name.equals("ALL") || name.equals("INCR")) {
                // INCR nests children with the same keys; an asked OBJLIST nests them whole
                boolean nested = "INCR".equals(name) || keys.contains(CHILDREN);
                for (String objnam : new ArrayList<>(objects.keySet())) {
                    JsonObject params = objects.get(objnam);
                    if (!matches(params, condition)) continue;
                    if (nested && params.has("PARENT") && matches(objects.get(params.get("PARENT").getAsString()), condition)) continue;
                    out.add(view(objnam, keys, nested));
                }
            } else if (objects.containsKey(name)) {
                out.add(view(name, keys, keys.contains(CHILDREN)));
            } else {
                unknown = true;
            }
        }
        JsonObject reply = reply(command, id, unknown && out.size() == 0 ? "404" : "200");
        reply.add("objectList", out);
        return toJson(reply);
    }

    private String setParamList(JsonObject msg, String id, List<String[]> pushes) {
        Map<String, JsonObject> changes = new LinkedHashMap<>();
        boolean known = false;
        for (JsonElement e : array(msg, "objectList")) {
            JsonObject entity = e.getAsJsonObject();
            String name = str(entity, "objnam");
            if (name == null || !objects.containsKey(name)) continue;
            known = true;
            JsonObject params = entity.has("params") ? entity.getAsJsonObject("params") : new JsonObject();
            for (Map.Entry<String, JsonElement> p : params.entrySet()) {
                if (p.getKey().equals("OBJNAM") || p.getKey().equals("OBJTYP") || p.getKey().equals("PARENT")) continue;
                change(name, p.getKey(), p.getValue(), changes);
            }
        }
        notifyChanges(changes, pushes);
        return toJson(reply("SETPARAMLIST", id, known ? "200" : "404"));
    }

    /** Sets one param, records it, applies what the controller itself does on that change. */
    private void change(String name, String key, JsonElement value, Map<String, JsonObject> changes) {
        JsonObject params = objects.get(name);
        if (params == null || value == null || value.isJsonNull()) return;
        JsonElement old = params.get(key);
        if (old != null && !old.isJsonPrimitive() && value.isJsonPrimitive()) {
            // an array/object param (e.g. a remote's BUTTONS) is only replaced by structured JSON
            try {
                value = JsonParser.parseString(value.getAsString());
            } catch (RuntimeException ex) {
                return;
            }
            if (value.isJsonPrimitive()) return;
        }
        if (value.isJsonPrimitive() && !value.getAsJsonPrimitive().isString()) value = new JsonPrimitive(value.getAsString());
        if (value.equals(old)) return;
        if (name.equals("_C10C") && (key.equals("DAY") || key.equals("MIN"))) {
            setClock(key, value.getAsString());
        } else {
            params.add(key, value);
        }
        changes.computeIfAbsent(name, n -> new JsonObject()).add(key, computed(name, key));
        if (HISTORY_PARAMS.contains(key)) record(name, key, value.getAsString(), System.currentTimeMillis() / 1000);
        effects(name, key, value.isJsonPrimitive() ? value.getAsString() : "", changes);
    }

    private void effects(String name, String key, String value, Map<String, JsonObject> changes) {
        JsonObject params = objects.get(name);
        String type = text(params, "OBJTYP");
        String subtype = text(params, "SUBTYP");
        if (type.equals("CIRCUIT") && key.equals("STATUS")) {
            // a body's circuit runs the body; a shared pool and spa never run at once
            if ((subtype.equals("POOL") || subtype.equals("SPA")) && objects.containsKey(text(params, "BODY"))) {
                change(text(params, "BODY"), "STATUS", new JsonPrimitive(value), changes);
            }
            // a group switches its members, each as its ACT says
            if (subtype.equals("CIRCGRP") || subtype.equals("LITSHO")) {
                for (String child : children(name)) {
                    JsonObject member = objects.get(child);
                    String circuit = text(member, "CIRCUIT");
                    String act = text(member, "ACT");
                    if (!objects.containsKey(circuit)) continue;
                    String state = value.equals("ON") ? (act.equals("OFF") ? "OFF" : act.equals("IGNORE") ? null : "ON") : (act.equals("IGNORE") ? null : "OFF");
                    if (state != null) change(circuit, "STATUS", new JsonPrimitive(state), changes);
                }
            }
        }
        if (type.equals("SENSE") && key.equals("CALIB")) {
            // a calibration offset moves the reading: PROBE = SOURCE + CALIB
            try {
                String probe = String.valueOf(Math.round(number(params, "SOURCE") + Double.parseDouble(value)));
                change(name, "PROBE", new JsonPrimitive(probe), changes);
            } catch (NumberFormatException e) {
                // a calibration that is no number leaves the reading
            }
        }
        if (type.equals("BODY") && key.equals("STATUS")) {
            for (Map.Entry<String, JsonObject> e : objects.entrySet()) {
                JsonObject c = e.getValue();
                if (text(c, "OBJTYP").equals("CIRCUIT") && text(c, "BODY").equals(name)
                        && (text(c, "SUBTYP").equals("POOL") || text(c, "SUBTYP").equals("SPA"))) {
                    change(e.getKey(), "STATUS", new JsonPrimitive(value), changes);
                }
            }
            String share = text(params, "SHARE");
            if (value.equals("ON") && objects.containsKey(share)) change(share, "STATUS", new JsonPrimitive("OFF"), changes);
            if (value.equals("OFF") && params.has("TEMP")) change(name, "LSTTMP", params.get("TEMP"), changes);
        }
        if (type.equals("BODY") && key.equals("HEATER")) {
            // the chosen heater becomes the body's heat source
            change(name, "HTSRC", new JsonPrimitive(value), changes);
        }
        if (type.equals("CIRCUIT") && Arrays.asList("SWIM", "SET", "SYNC").contains(key) && value.equals("ON")) {
            // a light group's sequence runs for a moment, then the group reports it done
            SEQUENCES.schedule(() -> endSequence(name, key), 1500, TimeUnit.MILLISECONDS);
        }
        if (type.equals("CIRCUIT") && key.equals("ACT") && params.has("USE") && !value.isEmpty()) {
            // a light mode command: the light (and a light group's members) take that mode
            if (!Arrays.asList("RESET", "HOLD", "RECALL", "STOP", "MODE").contains(value)) {
                change(name, "USE", new JsonPrimitive(value), changes);
                change(name, "STATUS", new JsonPrimitive("ON"), changes);
                for (String child : children(name)) {
                    String circuit = text(objects.get(child), "CIRCUIT");
                    if (objects.containsKey(circuit) && objects.get(circuit).has("USE")) change(circuit, "ACT", new JsonPrimitive(value), changes);
                }
            }
        }
    }

    private void endSequence(String name, String key) {
        Map<String, JsonObject> changes = new LinkedHashMap<>();
        List<String[]> pushes = new ArrayList<>();
        synchronized (this) {
            if (!objects.containsKey(name)) return;
            change(name, key, new JsonPrimitive("OFF"), changes);
            notifyChanges(changes, pushes);
        }
        for (String[] push : pushes) for (Link link : links) link.send(push[1]);
    }

    private void notifyChanges(Map<String, JsonObject> changes, List<String[]> pushes) {
        if (changes.isEmpty()) return;
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> c : changes.entrySet()) {
            if (!objects.containsKey(c.getKey())) continue;
            list.add(entity(c.getKey(), c.getValue()));
        }
        JsonObject notify = reply("NOTIFYLIST", UUID.randomUUID().toString(), null);
        notify.add("objectList", list);
        pushes.add(new String[]{null, toJson(notify)});
    }

    // ---------------------------------------------------------------- objects

    private String createObjects(JsonObject msg, String id, List<String[]> pushes) {
        JsonArray created = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonElement e : array(msg, "objectList")) {
            JsonObject entity = e.getAsJsonObject();
            JsonObject params = entity.has("params") ? entity.getAsJsonObject("params").deepCopy() : new JsonObject();
            String type = str(entity, "objtyp");
            if (type == null) type = text(params, "OBJTYP");
            if (type.isEmpty()) continue;
            String name = create(type, params);
            names.add(name);
            created.add(view(name, List.of(), true));
        }
        JsonObject reply = reply("CREATEOBJECT", id, names.isEmpty() ? "400" : "200");
        reply.add("objectList", created);
        for (String name : names) {
            JsonObject note = reply("OBJECTCREATED", UUID.randomUUID().toString(), "200");
            note.addProperty("objnam", name);
            pushes.add(new String[]{null, toJson(note)});
        }
        return toJson(reply);
    }

    /** Adds an object of the given type with a fresh name of the prefix the app maps back to that type. */
    private String create(String type, JsonObject params) {
        if (type.equals("SYSTEM") && !objects.containsKey("_5451")) {
            params.addProperty("OBJTYP", type);
            objects.put("_5451", params);
            return "_5451";
        }
        String prefix;
        switch (type) {
            case "PUMP": prefix = "PM"; break;
            case "CIRCUIT": prefix = "C0"; break;
            case "SCHED": prefix = "SC"; break;
            case "CHEM": prefix = "CH"; break;
            case "HEATER": prefix = "H0"; break;
            case "PERMIT": prefix = "U0"; break;
            case "REMOTE": prefix = "RM"; break;
            case "PMPCIRC": prefix = "PC"; break;
            case "CIRCGRP": prefix = "CG"; break;
            case "CHILD": prefix = "CV"; break;
            case "STATUS": prefix = "SM"; break;
            default: prefix = (type + "XX").substring(0, 2);
        }
        String name;
        int n = 1;
        do {
            name = String.format(Locale.ROOT, "%s%03d", prefix, n++);
        } while (objects.containsKey(name));
        params.remove("OBJNAM");
        params.addProperty("OBJTYP", type);
        boolean member = params.has("PARENT");
        // a schedule is named after the circuit it runs, as the app names one when it saves it
        if (type.equals("SCHED") && !params.has("SNAME") && objects.containsKey(text(params, "CIRCUIT"))) {
            params.addProperty("SNAME", text(objects.get(text(params, "CIRCUIT")), "SNAME"));
        }
        if (!params.has("SNAME") && !member) {
            params.addProperty("SNAME", type.charAt(0) + type.substring(1).toLowerCase(Locale.ROOT) + " " + name.substring(2).replaceFirst("^0+", ""));
        }
        if (!params.has("STATUS") && !type.equals("PERMIT") && !member) params.addProperty("STATUS", "OFF");
        // a new circuit (a feature) is on no body; new chemistry is plumbed into the first body
        if (type.equals("CIRCUIT") && !member && !params.has("BODY")) params.addProperty("BODY", "00000");
        if (type.equals("CHEM") && !params.has("BODY")) params.addProperty("BODY", firstBody());
        if (!params.has("LISTORD")) {
            int order = 1;
            for (JsonObject o : objects.values()) if (text(o, "OBJTYP").equals(type)) order++;
            params.addProperty("LISTORD", String.valueOf(order));
        }
        for (Map.Entry<String, JsonElement> p : new ArrayList<>(params.entrySet())) {
            if (p.getValue().isJsonPrimitive()) params.addProperty(p.getKey(), p.getValue().getAsString());
        }
        objects.put(name, params);
        return name;
    }

    /** Removes an object, its children, and the children of others that point at it. */
    private void delete(String name, Set<String> deleted) {
        if (objects.remove(name) == null) return;
        deleted.add(name);
        for (String child : children(name)) delete(child, deleted);
        for (Map.Entry<String, JsonObject> e : new ArrayList<>(objects.entrySet())) {
            if (e.getValue().has("PARENT") && name.equals(text(e.getValue(), "CIRCUIT"))) delete(e.getKey(), deleted);
        }
    }

    private List<String> children(String name) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : objects.entrySet()) {
            // a status message's PARENT is the object it is about, not its owner
            if (name.equals(text(e.getValue(), "PARENT")) && !text(e.getValue(), "OBJTYP").equals("STATUS")) list.add(e.getKey());
        }
        if (text(objects.get(name), "OBJTYP").equals("BODY")) {
            // a body's heaters and chemistry are those plumbed into it (their BODY names it)
            for (Map.Entry<String, JsonObject> e : objects.entrySet()) {
                String type = text(e.getValue(), "OBJTYP");
                if ((type.equals("HEATER") || type.equals("CHEM"))
                        && Arrays.asList(text(e.getValue(), "BODY").split(" ")).contains(name)) list.add(e.getKey());
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- SETCOMMAND

    private String setCommand(JsonObject msg, String id, List<String[]> pushes) {
        String method = str(msg, "method");
        JsonElement args = msg.get("arguments");
        if (args != null && args.isJsonPrimitive()) {
            try {
                args = JsonParser.parseString(args.getAsString());
            } catch (RuntimeException e) {
                // a plain text argument
            }
        }
        List<JsonElement> list = new ArrayList<>();
        if (args != null && args.isJsonArray()) args.getAsJsonArray().forEach(list::add);
        else if (args != null && !args.isJsonNull()) list.add(args);
        Set<String> deleted = new LinkedHashSet<>();
        List<String> created = new ArrayList<>();
        List<String> changed = new ArrayList<>();
        Map<String, JsonObject> changes = new LinkedHashMap<>();
        switch (method == null ? "" : method.toUpperCase(Locale.ROOT)) {
            case "DELETEOBJECT":
            case "DELETEREMOTE":
                for (JsonElement a : list) {
                    String name = a.isJsonObject() ? str(a.getAsJsonObject(), "objnam") : a.getAsString();
                    if (name != null) delete(name, deleted);
                }
                if (deleted.isEmpty()) return toJson(reply("SETCOMMAND", id, "404"));
                return writeParamList(id, deleted, created, changed);
            case "SETBODYSTATE": {
                String body = list.size() > 0 ? list.get(0).getAsString() : "";
                if (!objects.containsKey(body) || list.size() < 2) return toJson(reply("SETCOMMAND", id, "404"));
                change(body, "STATUS", list.get(1), changes);
                notifyChanges(changes, pushes);
                return toJson(reply("SETCOMMAND", id, "200"));
            }
            case "CREATEGROUP":
            case "EDITGROUP":
            case "CREATEOBJECTAFFECT":
            case "CREATEREMOTE":
            case "EDITREMOTE":
                for (JsonElement a : list) {
                    if (!a.isJsonObject()) continue;
                    String name = editWithMembers(method.toUpperCase(Locale.ROOT), a.getAsJsonObject(), deleted, created, changes);
                    if (name == null) return toJson(reply("SETCOMMAND", id, "404"));
                }
                for (String name : changes.keySet()) if (!created.contains(name) && objects.containsKey(name)) changed.add(name);
                return writeParamList(id, deleted, created, changed);
            case "SETSTATUSMESSAGEFLAGS":
                if (list.size() != 1 || !list.get(0).isJsonObject()) return toJson(reply("SETCOMMAND", id, "400"));
                for (Map.Entry<String, JsonElement> f : list.get(0).getAsJsonObject().entrySet()) messageFlags.add(f.getKey(), f.getValue());
                return toJson(reply("SETCOMMAND", id, "200"));
            default:
                return toJson(reply("SETCOMMAND", id, "400"));
        }
    }

    /**
     * Groups, remotes and pump/cover affects: an object (new or named) with its params and, in
     * OBJLIST, its members, which replace its current children. Returns the object's name.
     */
    private String editWithMembers(String method, JsonObject arg, Set<String> deleted, List<String> created, Map<String, JsonObject> changes) {
        JsonObject params = arg.has("params") && arg.get("params").isJsonObject() ? arg.getAsJsonObject("params").deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : arg.entrySet()) {
            // keys written beside objnam (e.g. name, TIME) count as params too
            if (!e.getKey().equals("params") && !e.getKey().equals("objnam") && !e.getKey().equals("objtyp")) {
                params.add(e.getKey().equals("name") ? "SNAME" : e.getKey(), e.getValue());
            }
        }
        JsonElement members = params.remove(CHILDREN);
        if (members == null) members = params.remove("objects");
        String name = str(arg, "objnam");
        String type = str(arg, "objtyp");
        if (method.startsWith("CREATE") && !method.equals("CREATEOBJECTAFFECT")) {
            JsonObject fresh = new JsonObject();
            if (method.equals("CREATEREMOTE")) {
                fresh.addProperty("SUBTYP", type == null ? text(params, "SUBTYP") : type);
                fresh.addProperty("ENABLE", "ON");
                fresh.addProperty("BODY", firstBody());
                fresh.addProperty("PUMP", "00000");
                // a new remote takes the first bus address (1-4) no other remote uses
                Set<String> used = new LinkedHashSet<>();
                for (JsonObject o : objects.values()) if (text(o, "OBJTYP").equals("REMOTE")) used.add(text(o, "COMUART"));
                int address = 1;
                while (address < 4 && used.contains(String.valueOf(address))) address++;
                fresh.addProperty("COMUART", String.valueOf(address));
                fresh.add("BUTTONS", new JsonArray());
                type = "REMOTE";
            } else if ("HCOMBO".equals(type) || "HEATER".equals(type)) {
                fresh.addProperty("SUBTYP", "HCOMBO");
                type = "HEATER";
            } else {
                fresh.addProperty("SUBTYP", type == null || type.equals("CIRCUIT") ? "CIRCGRP" : type);
                type = "CIRCUIT";
            }
            name = create(type, fresh);
            created.add(name);
            if (method.equals("CREATEREMOTE")) {
                // a new remote has its buttons, each on no circuit yet
                int count = Arrays.asList("IS10", "SPACMD").contains(text(fresh, "SUBTYP")) ? 10 : 4;
                JsonArray buttons = new JsonArray();
                for (int i = 1; i <= count; i++) {
                    JsonObject b = new JsonObject();
                    b.addProperty("PARENT", name);
                    b.addProperty("OBJNAM", name + "B" + i);
                    b.addProperty("LISTORD", String.valueOf(i));
                    b.addProperty("CIRCUIT", "00000");
                    buttons.add(b);
                }
                objects.get(name).add("BUTTONS", buttonList(buttons));
            }
        }
        if (params.has("BUTTONS") && params.get("BUTTONS").isJsonArray()) {
            params.add("BUTTONS", buttonList(params.getAsJsonArray("BUTTONS")));
        }
        if (name == null || !objects.containsKey(name)) return null;
        for (Map.Entry<String, JsonElement> p : params.entrySet()) {
            if (!p.getKey().equals("OBJNAM") && !p.getKey().equals("OBJTYP")) change(name, p.getKey(), p.getValue(), changes);
        }
        if (members != null && members.isJsonArray()) {
            String parentType = text(objects.get(name), "OBJTYP");
            // a cover's affect adds its circuit; other members lists replace the current ones
            for (String child : parentType.equals("EXTINSTR") ? List.<String>of() : children(name)) {
                if (name.equals(text(objects.get(child), "PARENT"))) delete(child, deleted);
            }
            String childType = parentType.equals("PUMP") ? "PMPCIRC" : parentType.equals("EXTINSTR") ? "CHILD"
                    : parentType.equals("HEATER") ? "HCOMBO" : "CIRCGRP";
            int order = 1;
            for (JsonElement m : members.getAsJsonArray()) {
                if (!m.isJsonObject()) continue;
                JsonObject member = m.getAsJsonObject();
                JsonObject memberParams = member.has("params") && member.get("params").isJsonObject() ? member.getAsJsonObject("params").deepCopy() : member.deepCopy();
                // a member given as an entity names its circuit (or heater) in objnam
                String ref = member.has("params") ? str(member, "objnam") : null;
                if (ref != null && objects.containsKey(ref) && !memberParams.has("CIRCUIT")) {
                    memberParams.addProperty(childType.equals("HCOMBO") ? "HEATER" : "CIRCUIT", ref);
                }
                memberParams.remove("objnam");
                memberParams.remove("objtyp");
                memberParams.addProperty("PARENT", name);
                if (!memberParams.has("LISTORD")) memberParams.addProperty("LISTORD", String.valueOf(order));
                order++;
                created.add(create(childType, memberParams));
            }
            changes.computeIfAbsent(name, n -> new JsonObject());
        }
        if (!created.contains(name)) changes.computeIfAbsent(name, n -> new JsonObject());
        return name;
    }

    /** A remote's buttons as the app reads them: {objnam, params{PARENT, LISTORD, CIRCUIT}}; the app sends them flat. */
    private static JsonArray buttonList(JsonArray buttons) {
        JsonArray list = new JsonArray();
        for (JsonElement e : buttons) {
            if (!e.isJsonObject() || e.getAsJsonObject().has("params")) {
                list.add(e);
                continue;
            }
            JsonObject flat = e.getAsJsonObject().deepCopy();
            JsonElement objnam = flat.remove("OBJNAM");
            JsonObject button = new JsonObject();
            if (objnam != null) button.add("objnam", objnam);
            button.add("params", flat);
            list.add(button);
        }
        return list;
    }

    private String firstBody() {
        for (Map.Entry<String, JsonObject> e : objects.entrySet()) {
            if (text(e.getValue(), "OBJTYP").equals("BODY")) return e.getKey();
        }
        return "00000";
    }

    /** The reply the app reads for structural changes: objectList[0] = {deleted, created, changes}. */
    private String writeParamList(String id, Set<String> deleted, List<String> created, List<String> changed) {
        JsonObject result = new JsonObject();
        JsonArray d = new JsonArray();
        deleted.forEach(d::add);
        JsonArray c = new JsonArray();
        for (String name : created) if (objects.containsKey(name)) c.add(view(name, List.of(), true));
        JsonArray ch = new JsonArray();
        for (String name : changed) ch.add(view(name, List.of(), true));
        result.add("deleted", d);
        result.add("created", c);
        result.add("changes", ch);
        JsonObject reply = reply("WRITEPARAMLIST", id, "200");
        JsonArray list = new JsonArray();
        list.add(result);
        reply.add("objectList", list);
        return toJson(reply);
    }

    // ---------------------------------------------------------------- queries and history

    private String query(JsonObject msg, String id) {
        String name = str(msg, "queryName");
        JsonObject reply = reply("SENDQUERY", id, "200");
        reply.addProperty("queryName", name);
        if ("GETSTATUSMESSAGEFLAGS".equals(name)) {
            reply.add("object", messageFlags.deepCopy());
            return toJson(reply);
        }
        List<String> types;
        if ("GETCONFIGURATION".equals(name)) {
            types = Arrays.asList("BODY", "CIRCUIT", "PUMP", "HEATER", "CHEM", "VALVE", "SENSE", "EXTINSTR", "SCHED");
        } else if ("GETHARDWAREDEFINITION".equals(name)) {
            types = Arrays.asList("SYSTEM", "PANEL", "CLOCK", "PREF", "ALERT", "SENSE");
        } else if ("GETREMOTES".equals(name)) {
            types = List.of("REMOTE");
        } else if ("GETACTIVESTATUSMESSAGES".equals(name)) {
            types = List.of("STATUS");
        } else {
            return toJson(reply(msg.has("command") ? str(msg, "command") : "SENDQUERY", id, "400"));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonObject> e : objects.entrySet()) {
            JsonObject params = e.getValue();
            if (types.contains(text(params, "OBJTYP")) && (!params.has("PARENT") || text(params, "OBJTYP").equals("STATUS"))) {
                out.add(view(e.getKey(), List.of(), true));
            }
        }
        reply.add("objectList", out);
        return toJson(reply);
    }

    private String historyReply(JsonObject msg, String id) {
        long start;
        long stop;
        try {
            start = Long.parseLong(str(msg, "start"));
            stop = Long.parseLong(str(msg, "stop"));
        } catch (RuntimeException e) {
            return toJson(reply("GETHISTORYMESSAGE", id, "400"));
        }
        Map<String, JsonArray> byObject = new LinkedHashMap<>();
        boolean english = "ENGLISH".equals(text(objects.get("_5451"), "MODE"));
        // The app matches its series by list position, so every object+param is sampled on one
        // grid: from start to the earlier of stop and now (which is always the last sample, so the
        // latest change shows), about 96 steps, each sample holding the value recorded last at or
        // before it (before the first record, the first record's value).
        long end = Math.min(stop, System.currentTimeMillis() / 1000);
        long step = Math.max(900, (end - start + 95) / 96);
        Map<String, List<String[]>> series = new LinkedHashMap<>();
        for (String[] h : history) {
            if (objects.containsKey(h[0])) series.computeIfAbsent(h[0] + "\u0000" + h[1], k -> new ArrayList<>()).add(h);
        }
        for (List<String[]> records : series.values()) {
            String name = records.get(0)[0];
            String param = records.get(0)[1];
            int next = 0;
            String value = records.get(0)[2];
            for (long t = start; start < end && t <= end; t = t < end && t + step > end ? end : t + step) {
                while (next < records.size() && Long.parseLong(records.get(next)[3]) <= t) value = records.get(next++)[2];
                JsonObject entry = new JsonObject();
                entry.addProperty("param", param);
                // temperatures are kept in Celsius (the app converts them for ENGLISH itself)
                entry.addProperty("value", english && (param.equals("TEMP") || param.equals("PROBE")) ? toCelsius(value) : value);
                entry.addProperty("time", String.valueOf(t));
                byObject.computeIfAbsent(name, n -> new JsonArray()).add(entry);
            }
        }
        // one element holding every object's entries: the app builds one chart set per element
        JsonObject all = new JsonObject();
        byObject.forEach(all::add);
        JsonArray list = new JsonArray();
        list.add(all);
        JsonObject reply = reply("WRITEHISTORYMESSAGE", id, "200");
        reply.add("objectList", list);
        return toJson(reply);
    }

    private static String toCelsius(String fahrenheit) {
        try {
            return String.format(Locale.ROOT, "%.1f", (Double.parseDouble(fahrenheit) - 32) * 5 / 9);
        } catch (NumberFormatException e) {
            return fahrenheit;
        }
    }

    private void record(String name, String param, String value, long time) {
        history.add(new String[]{name, param, value, String.valueOf(time)});
    }

    /**
     * Makes {@code days} days of hourly readings (ending now) from the current values, so the
     * history charts have data: temperatures drift over the day, pH/ORP wander, pumps, bodies and
     * heaters run on a daily cycle.
     */
    void seedHistory(int days, long now) {
        for (long t = now - days * 86400L; t < now; t += 3600) {
            double hour = ((t % 86400) / 3600.0);
            double daily = Math.sin((hour - 9) / 24 * 2 * Math.PI);
            for (Map.Entry<String, JsonObject> e : objects.entrySet()) {
                JsonObject p = e.getValue();
                String type = text(p, "OBJTYP");
                boolean running = hour >= 8 && hour < 18;
                if (type.equals("BODY") && p.has("TEMP")) {
                    record(e.getKey(), "TEMP", fmt(number(p, "TEMP") - 2 + 3 * daily), t);
                    record(e.getKey(), "STATUS", running ? "ON" : "OFF", t);
                } else if (type.equals("SENSE") && p.has("PROBE")) {
                    record(e.getKey(), "PROBE", fmt(number(p, "PROBE") + 8 * daily), t);
                } else if (type.equals("HEATER") && !text(p, "SUBTYP").equals("HCOMBO")) {
                    record(e.getKey(), "STATUS", running && daily > 0.3 ? "ON" : "OFF", t);
                } else if (type.equals("CHEM") && text(p, "SUBTYP").equals("ICHEM")) {
                    record(e.getKey(), "PHVAL", fmt(number(p, "PHVAL") + 0.1 * daily), t);
                    record(e.getKey(), "ORPVAL", String.valueOf(Math.round(number(p, "ORPVAL") + 30 * daily)), t);
                    record(e.getKey(), "PHFED", running && daily > 0.5 ? "ON" : "OFF", t);
                    record(e.getKey(), "ORPFED", running && daily < 0.2 ? "ON" : "OFF", t);
                } else if (type.equals("CIRCUIT") && p.has("USE") && !text(p, "SUBTYP").equals("LITSHO")) {
                    record(e.getKey(), "STATUS", hour >= 19 && hour < 23 ? "ON" : "OFF", t);
                }
            }
        }
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static double number(JsonObject p, String key) {
        try {
            return Double.parseDouble(text(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- clock

    /** The controller clock: this machine's clock in the system's time zone, moved by any set DAY/MIN. */
    private LocalDateTime clock() {
        int zone = (int) number(objects.getOrDefault("_5451", new JsonObject()), "TIMZON");
        if (text(objects.get("_C10C"), "DLSTIM").equals("ON")) zone++;
        return LocalDateTime.ofEpochSecond(System.currentTimeMillis() / 1000 + clockOffsetSeconds, 0, ZoneOffset.ofHours(zone));
    }

    private void setClock(String key, String value) {
        try {
            String[] v = value.split(",");
            LocalDateTime now = clock();
            LocalDateTime wanted = key.equals("DAY")
                    ? now.withYear(2000 + Integer.parseInt(v[2].trim()) % 100).withMonth(Integer.parseInt(v[0].trim())).withDayOfMonth(Integer.parseInt(v[1].trim()))
                    : now.withHour(Integer.parseInt(v[0].trim())).withMinute(Integer.parseInt(v[1].trim())).withSecond(v.length > 2 ? Integer.parseInt(v[2].trim()) : 0);
            clockOffsetSeconds += wanted.toEpochSecond(ZoneOffset.UTC) - now.toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            // a value the clock cannot take is ignored
        }
    }

    /** A param as the app reads it now: the clock's DAY/MIN are live, a group's CHILD lists its members. */
    private JsonElement computed(String name, String key) {
        if (name.equals("_C10C") && key.equals("DAY")) {
            LocalDateTime c = clock();
            return new JsonPrimitive(String.format(Locale.ROOT, "%02d,%02d,%02d", c.getMonthValue(), c.getDayOfMonth(), c.getYear() % 100));
        }
        if (name.equals("_C10C") && key.equals("MIN")) {
            LocalDateTime c = clock();
            return new JsonPrimitive(String.format(Locale.ROOT, "%02d,%02d,%02d", c.getHour(), c.getMinute(), c.getSecond()));
        }
        if (key.equals("CHILD")) {
            List<String> members = new ArrayList<>();
            for (String child : children(name)) {
                String circuit = text(objects.get(child), "CIRCUIT");
                members.add(circuit.isEmpty() ? child : circuit);
            }
            return members.isEmpty() ? objects.get(name).get(key) : new JsonPrimitive(String.join(" ", members));
        }
        JsonElement value = objects.get(name).get(key);
        return value == null ? null : value.deepCopy();
    }

    // ---------------------------------------------------------------- JSON helpers

    /** {objnam, objtyp, params{asked keys (all when none)}, params.OBJLIST children when nested}. */
    private JsonObject view(String name, List<String> keys, boolean nested) {
        JsonObject params = objects.get(name);
        JsonObject out = new JsonObject();
        List<String> wanted = new ArrayList<>(keys.isEmpty() ? params.keySet() : keys);
        if (keys.isEmpty() && name.equals("_C10C")) wanted.addAll(List.of("DAY", "MIN"));
        for (String key : wanted) {
            if (key.equals("OBJNAM") || key.equals(CHILDREN)) continue;
            JsonElement value = computed(name, key);
            if (value != null) out.add(key, value);
        }
        if (nested) {
            JsonArray kids = new JsonArray();
            List<String> childKeys = keys.contains(CHILDREN) ? List.of() : keys;
            for (String child : children(name)) kids.add(view(child, childKeys, true));
            if (kids.size() > 0) out.add(CHILDREN, kids);
        }
        return entity(name, out);
    }

    private JsonObject entity(String name, JsonObject params) {
        JsonObject out = new JsonObject();
        out.addProperty("objnam", name);
        String type = text(objects.get(name), "OBJTYP");
        if (!type.isEmpty()) out.addProperty("objtyp", type);
        out.add("params", params);
        return out;
    }

    private static List<String> keys(JsonObject request) {
        List<String> keys = new ArrayList<>();
        for (JsonElement k : array(request, "keys")) {
            // the app also sends several keys in one string: "OBJNAM : SNAME : OBJTYP"
            for (String part : k.getAsString().split(":")) {
                if (!part.trim().isEmpty()) keys.add(part.trim());
            }
        }
        return keys;
    }

    /** "OBJTYP=PUMP", "OBJTYP = PERMIT", "OBJTYP=HEATER&SUBTYP=HCOMBO"; no condition matches all. */
    private static boolean matches(JsonObject params, String condition) {
        if (params == null) return false;
        if (condition == null || condition.trim().isEmpty()) return true;
        for (String part : condition.split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length != 2) continue;
            if (!text(params, kv[0].trim()).equals(kv[1].trim())) return false;
        }
        return true;
    }

    private static JsonObject reply(String command, String id, String response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("command", command);
        reply.addProperty("messageID", id);
        if (response != null) reply.addProperty("response", response);
        return reply;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s;
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String toJson(JsonElement e) {
        return GSON.toJson(e == null ? JsonNull.INSTANCE : e);
    }
}
