/*
 * A small working replacement of the school's API server, for running and testing the app here.
 * It is not the real server: it answers the requests the app sends, from state it stores in
 * memory (accounts, parent details, parent-student links, leaves) and from a JSON data file
 * holding the school's own records.
 *
 * Data file (see school.json): an object with the lists
 *   schools    {school_id, school_name, sponsor_caption}
 *   classes    {class_id, class_name, school_id, batch}
 *   students   {s_uid, name, photo, class_id}
 *   diary, review, attendance, exam, mark, notice, leave, download: records with the fields the
 *              app reads (see ResponseData), each optionally with a numeric "modified" stamp
 *              (default 1); a notice with class_id "-1" is for every class of its school_id;
 *              an exam's type is its term, "1", "2" or "3", for progressReport
 *   decisions  {s_uid, date_lea, status ("A" or "R"), remarks}: the school's decision on that
 *              student's leave for that date, applied to a leave in the file at load and to a
 *              leave when it is submitted.
 * Values are sent as strings. getByTimeStamp sends every record whose stamp is at least the
 * timeStamp given and returns the stamp the next change will get, so a later sync with it gets
 * only newer changes. Requests are handled one at a time on the server's dispatcher thread.
 */
package schoolapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class SchoolApiServer {
    /** Per record kind: its list in the data file, its field in the sync reply, its owner key. */
    private static final String[][] KINDS = {
            {"diary", "diary", "class_id"}, {"review", "review", "s_uid"},
            {"attendance", "attencance", "s_uid"}, {"exam", "exam", "class_id"},
            {"mark", "mark", "s_uid"}, {"notice", "notice", "class_id"},
            {"leave", "LH", "s_uid"}, {"download", "download", "class_id"}};
    private static final String[] INFO_FIELDS =
            {"name", "occupation", "line1", "line2", "place", "contact_num", "email_id"};
    private static final List<String> TERMS = List.of("1", "2", "3");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final Map<String, JsonObject> schools, classes, students;
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final List<JsonObject> decisions;
    private final Map<String, String[]> accounts = new HashMap<>(); // user name -> {u_id, PIN}
    private final Map<String, JsonObject> details = new HashMap<>(); // u_id -> parent details
    private final Map<String, Set<String>> links = new HashMap<>(); // u_id -> linked s_uids
    private long clock; // the stamp the next change gets; every stored stamp is lower

    /** Loads the data file and binds to 127.0.0.1:port (0 picks a free port); call start(). */
    public SchoolApiServer(int port, Path dataFile) throws IOException {
        JsonObject file;
        try (Reader in = Files.newBufferedReader(dataFile, UTF_8)) {
            file = gson.fromJson(in, JsonObject.class);
        }
        schools = index(list(file, "schools"), "school_id");
        classes = index(list(file, "classes"), "class_id");
        students = index(list(file, "students"), "s_uid");
        decisions = list(file, "decisions");
        long newest = 0;
        for (String[] kind : KINDS) {
            List<JsonObject> list = list(file, kind[0]);
            for (JsonObject r : list) {
                if (!r.has("modified")) r.addProperty("modified", "1");
                newest = Math.max(newest, r.get("modified").getAsLong());
            }
            records.put(kind[0], list);
        }
        for (JsonObject leave : records.get("leave")) decide(leave);
        clock = Math.max(System.currentTimeMillis(), newest + 1);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app should use, e.g. "http://127.0.0.1:8080/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Usage: SchoolApiServer PORT DATA_FILE; prints the URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java schoolapi.SchoolApiServer PORT DATA_FILE");
            System.exit(2);
        }
        SchoolApiServer server = new SchoolApiServer(Integer.parseInt(args[0]), Path.of(args[1]));
        server.start();
        System.out.println(server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            JsonObject reply = "POST".equals(ex.getRequestMethod())
                    ? answer(path, form(new String(ex.getRequestBody().readAllBytes(), UTF_8))) : null;
            int code = reply != null ? 200 : "POST".equals(ex.getRequestMethod()) ? 404 : 405;
            byte[] body = (reply == null ? "No such API: " + ex.getRequestMethod() + " " + path
                    : gson.toJson(reply)).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type",
                    reply == null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        return switch (path) {
            case "/register" -> register(p.get("username"), p.get("password"));
            case "/login" -> login(p.get("username"), p.get("password"));
            case "/userInfo" -> userInfo(p);
            case "/recoverInfobundle" -> recoverInfobundle(p.get("u_id"));
            case "/addKid" -> addKid(p.get("u_id"), p.get("s_uid"));
            case "/kidLeave" -> kidLeave(p);
            case "/getByTimeStamp" -> getByTimeStamp(p.get("u_id"), p.get("timeStamp"));
            case "/progressReport" -> progressReport(p.get("s_uid"));
            default -> null;
        };
    }

    private JsonObject register(String name, String pin) {
        if (blank(name) || blank(pin)) return reply(400, "User name and PIN are required", null);
        if (accounts.containsKey(name)) return reply(409, "User name already exists", null);
        String uid = String.valueOf(accounts.size() + 1);
        accounts.put(name, new String[]{uid, pin});
        links.put(uid, new LinkedHashSet<>());
        return reply(200, "Successful", object("u_id", uid));
    }

    private JsonObject login(String name, String pin) {
        String[] account = accounts.get(name);
        if (account == null || !account[1].equals(pin)) return reply(401, "Invalid user name or PIN", null);
        return reply(200, "Login successful", object("u_id", account[0], "u_type", "P"));
    }

    private JsonObject userInfo(Map<String, String> p) {
        String uid = p.get("u_id");
        if (!links.containsKey(uid)) return reply(404, "Unknown user", null);
        JsonObject info = new JsonObject();
        for (String field : INFO_FIELDS) info.addProperty(field, p.getOrDefault(field, ""));
        details.put(uid, info);
        return reply(200, "Details saved", new JsonObject());
    }

    private JsonObject recoverInfobundle(String uid) {
        if (!links.containsKey(uid)) return reply(404, "Unknown user", null);
        JsonObject info = details.get(uid);
        JsonArray kids = new JsonArray();
        if (info != null) for (String sid : links.get(uid)) kids.add(kid(sid, "sponsor_caption"));
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.add("kids", kids);
        if (info == null) return reply(230, "No parent details stored", data);
        return kids.size() > 0 ? reply(200, "Details found", data) : reply(250, "No kids linked", data);
    }

    private JsonObject addKid(String uid, String sid) {
        if (!links.containsKey(uid)) return reply(404, "Unknown user", null);
        if (!students.containsKey(sid)) return reply(406, "No student with id " + sid, null);
        if (!links.get(uid).add(sid)) return reply(406, "Student already added", null);
        JsonArray data = new JsonArray();
        data.add(kid(sid, "caption"));
        return reply(200, "Kid added", data);
    }

    private JsonObject kidLeave(Map<String, String> p) {
        String sid = p.get("s_uid");
        if (!students.containsKey(sid)) return reply(406, "No student with id " + sid, null);
        if (blank(p.get("date_lea"))) return reply(406, "Leave date is required", null);
        List<JsonObject> leaves = records.get("leave");
        int lid = 1;
        for (JsonObject leave : leaves) lid = Math.max(lid, Integer.parseInt(text(leave, "l_id")) + 1);
        JsonObject leave = object("l_id", String.valueOf(lid), "s_uid", sid,
                "class_id", p.getOrDefault("class_id", text(students.get(sid), "class_id")),
                "date_app", p.getOrDefault("date_app", ""), "date_lea", p.get("date_lea"),
                "session", p.getOrDefault("session", "3"), "reason", p.getOrDefault("reason", ""),
                "status", "S", "remarks", "", "l_type", "1", "modified", String.valueOf(clock++));
        decide(leave);
        leaves.add(leave);
        return reply(200, "Leave applied", new JsonObject());
    }

    private JsonObject getByTimeStamp(String uid, String timeStamp) {
        Set<String> kids = links.get(uid);
        if (kids == null) return reply(404, "Unknown user", null);
        long since = timeStamp != null && timeStamp.matches("\\d{1,18}") ? Long.parseLong(timeStamp) : 0;
        Set<String> classIds = new HashSet<>(), schoolIds = new HashSet<>();
        for (String sid : kids) {
            String classId = text(students.get(sid), "class_id");
            classIds.add(classId);
            schoolIds.add(text(classes.get(classId), "school_id"));
        }
        JsonObject data = object("timeStamp", String.valueOf(clock));
        for (String[] kind : KINDS) {
            JsonArray changed = new JsonArray();
            for (JsonObject r : records.get(kind[0])) {
                String owner = text(r, kind[2]);
                boolean ours = kind[2].equals("s_uid") ? kids.contains(owner) : classIds.contains(owner)
                        || owner.equals("-1") && schoolIds.contains(text(r, "school_id"));
                if (ours && r.get("modified").getAsLong() >= since) {
                    JsonObject copy = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : r.entrySet())
                        if (!e.getKey().equals("modified")) copy.add(e.getKey(), e.getValue());
                    changed.add(copy);
                }
            }
            data.add(kind[1], changed);
        }
        return reply(200, "Success", data);
    }

    /** Per subject, each term's marks over its exams' totals, e.g. "42/50"; "-" no mark, "AB" absent. */
    private JsonObject progressReport(String sid) {
        if (!students.containsKey(sid)) return reply(404, "No student with id " + sid, null);
        Map<String, JsonObject> exams = index(records.get("exam"), "e_id");
        Map<String, BigDecimal[][]> subjects = new TreeMap<>(); // subject -> term -> {mark, total}
        for (JsonObject mark : records.get("mark")) {
            JsonObject exam = exams.get(text(mark, "e_id"));
            int term = TERMS.indexOf(text(exam, "type"));
            if (!sid.equals(text(mark, "s_uid")) || term < 0) continue;
            BigDecimal[][] terms = subjects.computeIfAbsent(text(exam, "subject_name"), s -> new BigDecimal[3][]);
            if (terms[term] == null) terms[term] = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
            if ("0".equals(text(mark, "ispresent"))) continue; // absent: the term shows "AB"
            terms[term][0] = terms[term][0].add(number(text(mark, "mark")));
            terms[term][1] = terms[term][1].add(number(text(exam, "total_marks")));
        }
        JsonArray data = new JsonArray();
        subjects.forEach((subject, terms) -> {
            JsonObject row = object("subject", subject);
            for (int t = 0; t < 3; t++) row.addProperty("term_" + (t + 1), terms[t] == null ? "-"
                    : terms[t][1].signum() == 0 ? "AB" : terms[t][0].stripTrailingZeros().toPlainString() + "/"
                    + terms[t][1].stripTrailingZeros().toPlainString());
            data.add(row);
        });
        return reply(200, "Success", data);
    }

    /** The student's record as the app keeps it; captionKey is "sponsor_caption" or "caption". */
    private JsonObject kid(String sid, String captionKey) {
        JsonObject student = students.get(sid), group = classes.get(text(student, "class_id"));
        JsonObject school = schools.get(text(group, "school_id"));
        return object("s_uid", sid, "name", text(student, "name"), "photo", text(student, "photo"),
                "class_id", text(student, "class_id"), "class_name", text(group, "class_name"),
                "school_id", text(school, "school_id"), "school_name", text(school, "school_name"),
                "batch", text(group, "batch"), captionKey, text(school, "sponsor_caption"));
    }

    /** Applies the school's decision, if any, to this leave. */
    private void decide(JsonObject leave) {
        for (JsonObject d : decisions) {
            if (text(d, "s_uid").equals(text(leave, "s_uid")) && text(d, "date_lea").equals(text(leave, "date_lea"))) {
                leave.addProperty("status", text(d, "status"));
                leave.addProperty("remarks", text(d, "remarks"));
            }
        }
    }

    private static JsonObject reply(int status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("status_msg", message);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /** The data file's list of that name, each value turned into a string. */
    private static List<JsonObject> list(JsonObject file, String name) {
        List<JsonObject> list = new ArrayList<>();
        if (file.has(name)) {
            for (JsonElement e : file.getAsJsonArray(name)) {
                JsonObject r = new JsonObject();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
                    r.addProperty(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString());
                list.add(r);
            }
        }
        return list;
    }

    private static Map<String, JsonObject> index(List<JsonObject> list, String key) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonObject r : list) map.put(text(r, key), r);
        return map;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) ? "" : o.get(key).getAsString();
    }

    private static BigDecimal number(String s) {
        return s.matches("\\d+(\\.\\d+)?") ? new BigDecimal(s) : BigDecimal.ZERO;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }
}
