// Stand-in for the lamp server / camera cloud: the app's REST API and the ManNiu account cloud over lampserver/seed.json.
package lampserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LampServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final long TOKEN_SECONDS = 43199;
    private static final DateTimeFormatter ALARM_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter REPORT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter BAR_DAY = DateTimeFormatter.ofPattern("MM.dd");

    private final Seed seed = Seed.load();
    private final LocalDateTime started = LocalDateTime.now();   // alarm and report times count back from here
    private final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();   // refresh token -> user name
    private final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();   // sn -> subscription
    private final Set<String> cameraTokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final ExecutorService executor;

    private static class Session {
        final String userName;
        final long expiresAt;

        Session(String userName, long expiresAt) {
            this.userName = userName;
            this.expiresAt = expiresAt;
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private LampServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "lampserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static LampServer start(int port) {
        try {
            return new LampServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        String port = args.length > 0 ? args[0] : System.getProperty("lamp.port", "0");
        LampServer s = start(Integer.parseInt(port));
        System.out.println("http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()),
                    new String(raw, StandardCharsets.UTF_8), ex.getRequestHeaders());
        } catch (JsonParseException | IllegalArgumentException e) {
            reply = json(400, error("invalid_request", String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, error("server_error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String body, Headers headers) {
        if (path.startsWith("/api/v1/")) {
            return cameraCloud(method, path, query, body, headers);
        }
        if (method.equals("GET") && seed.images.containsKey(path)) {
            // Repair pictures are fetched by Glide with no token, like static files.
            return new Reply(200, "image/png", png(seed.images.get(path)));
        }
        if (method.equals("POST") && path.equals("/lamp/oauth/token")) {
            Map<String, String> form = new HashMap<>(query);
            if (body.contains("=") && !body.trim().startsWith("{")) form.putAll(params(body));
            return token(form);
        }
        if (!path.startsWith("/lamp/")) {
            return json(404, error("not_found", path));
        }
        Seed.User user = authorise(headers);
        if (user == null) {
            return json(401, error("unauthorized", "Full authentication is required to access this resource"));
        }
        switch (method + " " + path) {
            case "GET /lamp/auth/user/getCurrentUser":
                return json(200, userInfo(user));
            case "POST /lamp/auth/user/subscribe":
                return subscribe(user, object(body));
            case "GET /lamp/auth/user/unsubscribe": {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("sn", query.get("sn"));
                JsonObject removed = query.get("sn") == null ? null : subscriptions.remove(query.get("sn"));
                r.put("removed", removed != null);
                r.put("subscription", removed);   // what subscribe stored for that sn
                return json(200, r);
            }
            case "POST /lamp/auth/user/modifyPassword":
                return modifyPassword(user, object(body));
            case "GET /lamp/baseinfo/area/getHomePageTree": {
                List<Object> tree = new ArrayList<>();
                Seed.Area area = seed.area(seed.role(user).areaId == null ? "" : seed.role(user).areaId);
                if (area != null) tree.add(areaNode(area));
                return json(200, tree);
            }
            case "GET /lamp/homePage/getLampCount":
                return json(200, lampCount(user));
            case "GET /lamp/homePage/getNotWasteCount":
                return json(200, notWasteCount(user));
            case "GET /lamp/homePage/getEnergyCount":
                return json(200, energyCount(user));
            case "POST /lamp/homePage/getCabinetList":
                return json(200, cabinetsNear(user, object(body)));
            case "GET /lamp/bsaeinfo/controlCabinet/getListByName":
                return json(200, cabinetsByName(user, query.get("name"), query.get("size")));
            case "GET /lamp/working/realTime/cabinet": {
                Seed.Cabinet c = seed.cabinetOf(user, query.get("id"));
                return c == null ? json(404, error("not_found", "cabinet " + query.get("id"))) : json(200, cabinetDetail(c));
            }
            case "GET /lamp/working/realTime/cabinetLamps": {
                Seed.Cabinet c = seed.cabinetOf(user, query.get("id"));
                return c == null ? json(404, error("not_found", "cabinet " + query.get("id"))) : json(200, lamps(c));
            }
            case "POST /lamp/alarm/alarm/page":
                return json(200, page(alarms(user, true, null), object(body)));
            case "POST /lamp/alarm/alarm/pageHistory": {
                JsonObject req = object(body);
                String cabinetId = req.has("controlCabinetId") && !req.get("controlCabinetId").isJsonNull()
                        ? req.get("controlCabinetId").getAsString() : null;
                return json(200, page(alarms(user, false, cabinetId), req));
            }
            case "GET /lamp/alarm/alarm/detail": {
                for (Map<String, Object> a : alarms(user, false, null)) {
                    if (a.get("id").equals(query.get("id"))) return json(200, a);
                }
                return json(404, error("not_found", "alarm " + query.get("id")));
            }
            case "POST /lamp/working/report/page":
                return json(200, page(reports(user), object(body)));
            case "GET /lamp/working/manNiu/getManNiuAccount": {
                Seed.ManNiu m = seed.manNiu;
                String plain = m.appKey + "," + m.appSecret + "," + m.username + "," + m.password;
                return new Reply(200, "text/plain;charset=UTF-8",
                        Base64.getEncoder().encode(plain.getBytes(StandardCharsets.UTF_8)));
            }
            default:
                return json(404, error("not_found", method + " " + path));
        }
    }

    // ---- OAuth2 tokens and users

    private Reply token(Map<String, String> form) {
        String grant = form.get("grant_type");
        String userName;
        if ("password".equals(grant)) {
            Seed.User u = seed.user(String.valueOf(form.get("username")));
            if (u == null || !u.password.equals(form.get("password"))) {
                return json(400, error("invalid_grant", "用户名或密码错误"));
            }
            userName = u.userName;
        } else if ("refresh_token".equals(grant)) {
            userName = form.get("refresh_token") == null ? null : refreshTokens.remove(form.get("refresh_token"));
            if (userName == null) {
                return json(400, error("invalid_grant", "Invalid refresh token"));
            }
        } else {
            return json(400, error("unsupported_grant_type", "Unsupported grant type: " + grant));
        }
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Session(userName, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        refreshTokens.put(refresh, userName);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("access_token", access);
        r.put("token_type", "bearer");
        r.put("refresh_token", refresh);
        r.put("expires_in", TOKEN_SECONDS);
        return json(200, r);
    }

    private Seed.User authorise(Headers headers) {
        String auth = headers.getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        Session s = accessTokens.get(auth.substring(7).trim());
        if (s == null || s.expiresAt < System.currentTimeMillis()) return null;
        return seed.user(s.userName);
    }

    private Map<String, Object> userInfo(Seed.User u) {
        Seed.Role role = seed.role(u);
        Seed.Area area = role.areaId == null ? null : seed.area(role.areaId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", u.id);
        r.put("userName", u.userName);
        r.put("roleId", role.code);
        r.put("roleName", role.name);
        r.put("roleCode", role.code);
        r.put("areaRoleId", area == null ? null : area.id);
        r.put("areaRoleName", area == null ? null : area.name);
        r.put("mobile", u.mobile);
        r.put("email", u.email);
        r.put("company", u.company);
        r.put("department", u.department);
        r.put("duty", u.duty);
        r.put("realName", u.realName);
        return r;
    }

    private Reply subscribe(Seed.User u, JsonObject req) {
        if (!req.has("sn") || req.get("sn").isJsonNull()) {
            return json(400, error("invalid_request", "sn is required"));
        }
        req.addProperty("userName", u.userName);
        subscriptions.put(req.get("sn").getAsString(), req);
        return json(200, req);
    }

    private Reply modifyPassword(Seed.User u, JsonObject req) {
        String oldPwd = string(req, "oldPassword");
        String newPwd = string(req, "newPassword");
        if (!u.password.equals(oldPwd)) {
            return json(400, error("invalid_password", "原密码不正确"));
        }
        if (newPwd == null || newPwd.isEmpty() || !newPwd.equals(string(req, "confirmPassword"))) {
            return json(400, error("invalid_password", "两次输入的新密码不一致"));
        }
        u.password = newPwd;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("msg", "修改密码成功");
        return json(200, r);
    }

    private Map<String, Object> areaNode(Seed.Area a) {
        Seed.Area parent = a.parentId == null ? null : seed.area(a.parentId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", a.id);
        r.put("name", a.name);
        r.put("parentId", a.parentId);
        r.put("parentName", parent == null ? null : parent.name);
        r.put("lon", a.lon);
        r.put("lat", a.lat);
        List<Object> child = new ArrayList<>();
        for (Seed.Area c : seed.children(a.id)) child.add(areaNode(c));
        r.put("child", child);
        return r;
    }

    // ---- home page sums

    private Map<String, Object> lampCount(Seed.User u) {
        int on = 0;
        int total = 0;
        for (Seed.Cabinet c : seed.cabinetsOf(u)) {
            for (Seed.Lamp l : c.lamps) {
                total++;
                if (l.lampSwitch == 1) on++;
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("light", on);
        r.put("total", total);
        r.put("ratio", total == 0 ? 0 : Math.round(100f * on / total));
        return r;
    }

    private Map<String, Object> notWasteCount(Seed.User u) {
        LocalDate today = LocalDate.now();
        double thisUse = 0, thisNotWaste = 0, use = 0, notWaste = 0;
        for (Seed.Cabinet c : seed.cabinetsOf(u)) {
            for (int i = 0; i < c.use.length; i++) {
                LocalDate d = Seed.day(c, i);
                if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) {
                    thisUse += c.use[i];
                    thisNotWaste += c.notWaste[i];
                }
                use += c.use[i];
                notWaste += c.notWaste[i];
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("notWaste", Seed.round(notWaste));
        r.put("thisNotWaste", Seed.round(thisNotWaste));
        r.put("thisUse", Seed.round(thisUse));
        r.put("use", Seed.round(use));
        return r;
    }

    private Map<String, Object> energyCount(Seed.User u) {
        List<String> date = new ArrayList<>();
        List<Double> use = new ArrayList<>();
        List<Double> notWaste = new ArrayList<>();
        for (int back = 6; back >= 0; back--) {
            LocalDate d = LocalDate.now().minusDays(back);
            double dayUse = 0, daySave = 0;
            for (Seed.Cabinet c : seed.cabinetsOf(u)) {
                int i = c.use.length - 1 - back;
                dayUse += c.use[i];
                daySave += c.notWaste[i];
            }
            date.add(d.format(BAR_DAY));
            use.add(Seed.round(dayUse));
            notWaste.add(Seed.round(daySave));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("date", date);
        r.put("use", use);
        r.put("notWaste", notWaste);
        return r;
    }

    // ---- cabinets and lamps

    /** Cabinets whose distance in metres from (lat, lon) is within the asked distance. */
    private List<Object> cabinetsNear(Seed.User u, JsonObject req) {
        double lat = req.get("lat").getAsDouble();
        double lon = req.get("lon").getAsDouble();
        double distance = req.get("distance").getAsDouble();
        List<Object> list = new ArrayList<>();
        for (Seed.Cabinet c : seed.cabinetsOf(u)) {
            if (metres(lat, lon, c.lat, c.lon) <= distance) {
                Map<String, Object> r = cabinetBasic(c);
                r.put("p", Seed.power(c));
                list.add(r);
            }
        }
        return list;
    }

    private List<Object> cabinetsByName(Seed.User u, String name, String size) {
        int limit = size == null || size.isEmpty() ? 20 : Integer.parseInt(size);
        List<Object> list = new ArrayList<>();
        for (Seed.Cabinet c : seed.cabinetsOf(u)) {
            if (list.size() >= limit) break;
            if (name == null || c.name.toLowerCase().contains(name.toLowerCase())) list.add(cabinetBasic(c));
        }
        return list;
    }

    private static Map<String, Object> cabinetBasic(Seed.Cabinet c) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", c.id);
        r.put("name", c.name);
        r.put("lat", c.lat);
        r.put("lon", c.lon);
        r.put("mainSwitch", c.mainSwitch);
        r.put("state", c.state);
        return r;
    }

    private static Map<String, Object> cabinetDetail(Seed.Cabinet c) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", c.id);
        r.put("name", c.name);
        r.put("thisEp", c.use[c.use.length - 1]);
        r.put("ep", Seed.sum(c.use));
        r.put("mainSwitch", c.mainSwitch);
        r.put("intensity", c.intensity);
        r.put("ua", c.ua);
        r.put("ub", c.ub);
        r.put("uc", c.uc);
        r.put("ia", c.ia);
        r.put("ib", c.ib);
        r.put("ic", c.ic);
        r.put("p", Seed.power(c));
        r.put("runMode", c.runMode);
        r.put("brightness", c.brightness);
        r.put("temperature", c.temperature);
        r.put("humidity", c.humidity);
        r.put("doorBack", c.doorBack);
        r.put("doorFront", c.doorFront);
        r.put("loops", c.loops);
        r.put("cameraIndex", GSON.toJson(c.cameraIndex));
        return r;
    }

    private static List<Object> lamps(Seed.Cabinet c) {
        List<Object> list = new ArrayList<>();
        for (Seed.Lamp l : c.lamps) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", l.id);
            r.put("no", l.no);
            r.put("name", l.name);
            r.put("p", l.p);
            r.put("lampSwitch", l.lampSwitch);
            r.put("intensity", l.intensity);
            r.put("u", l.u);
            r.put("i", l.i);
            r.put("color", l.color);
            r.put("temp", l.temp);
            r.put("gradient", l.gradient);
            r.put("cameraIndex", GSON.toJson(l.cameraIndex));
            list.add(r);
        }
        return list;
    }

    // ---- alarms and repair reports

    /** The user's alarms, newest first, as AlarmDetail records; currentOnly keeps those not recovered. */
    private List<Map<String, Object>> alarms(Seed.User u, boolean currentOnly, String cabinetId) {
        List<Seed.AlarmRec> found = new ArrayList<>();
        for (Seed.AlarmRec a : seed.alarms) {
            if (currentOnly && a.state != 1) continue;
            if (cabinetId != null && !cabinetId.isEmpty() && !cabinetId.equals(a.cabinetId)) continue;
            if (seed.cabinetOf(u, a.cabinetId) != null) found.add(a);
        }
        found.sort(Comparator.comparingInt(a -> a.minutesAgo));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Seed.AlarmRec a : found) {
            Seed.Cabinet c = seed.cabinetOf(u, a.cabinetId);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", a.id);
            r.put("name", a.name);
            r.put("content", a.content);
            r.put("controlCabinetId", c.id);
            r.put("controlCabinetName", c.name);
            r.put("time", started.minusMinutes(a.minutesAgo).format(ALARM_TIME));
            r.put("confirmTime", a.confirmMinutesAgo == null ? null : started.minusMinutes(a.confirmMinutesAgo).format(ALARM_TIME));
            r.put("level", a.level);
            r.put("state", a.state);
            r.put("lat", c.lat);
            r.put("lon", c.lon);
            list.add(r);
        }
        return list;
    }

    private List<Map<String, Object>> reports(Seed.User u) {
        List<Seed.Report> found = new ArrayList<>();
        for (Seed.Report rep : seed.reports) {
            if (rep.userName.equals(u.userName)) found.add(rep);
        }
        found.sort(Comparator.comparingInt(rep -> rep.minutesAgo));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Seed.Report rep : found) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", rep.id);
            r.put("isDeal", rep.isDeal);
            r.put("content", rep.content);
            r.put("phone", rep.phone);
            r.put("createTime", started.minusMinutes(rep.minutesAgo).format(REPORT_TIME));
            r.put("img", "[" + String.join(";", rep.img) + "]");
            list.add(r);
        }
        return list;
    }

    /** One page of records: current below 1 means the first page. */
    private static Map<String, Object> page(List<Map<String, Object>> all, JsonObject req) {
        int size = req.has("size") ? req.get("size").getAsInt() : 10;
        if (size < 1) size = 10;
        int current = req.has("current") ? req.get("current").getAsInt() : 1;
        if (current < 1) current = 1;
        int from = Math.min((current - 1) * size, all.size());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", all.size());
        r.put("size", size);
        r.put("current", current);
        r.put("pages", (all.size() + size - 1) / size);
        r.put("records", all.subList(from, Math.min(from + size, all.size())));
        return r;
    }

    // ---- camera cloud (ManNiu)

    private Reply cameraCloud(String method, String path, Map<String, String> query, String body, Headers headers) {
        Seed.ManNiu m = seed.manNiu;
        Map<String, Object> r = new LinkedHashMap<>();
        if (method.equals("POST") && path.equals("/api/v1/users/login")) {
            JsonObject req = object(body);
            if (!m.appKey.equals(string(req, "app_key")) || !m.appSecret.equals(string(req, "app_secret"))) {
                return cloud(r, 3000, "app_key or app_secret is invalid");
            }
            if (!m.username.equals(string(req, "username")) || !m.password.equals(string(req, "password"))) {
                return cloud(r, 3000, "username or password is incorrect");
            }
            String token = newToken();
            cameraTokens.add(token);
            r.put("access_token", token);
            return cloud(r, 2000, "ok");
        }
        if (method.equals("GET") && path.startsWith("/api/v1/devices/")) {
            String sn = path.substring("/api/v1/devices/".length());
            if (!m.appKey.equals(query.get("app_key")) || !m.appSecret.equals(query.get("app_secret"))) {
                return cloud(r, 3001, "app_key or app_secret is invalid");
            }
            // The app sends the token as access_token; the header form is "<app_key><app_secret> <token>".
            String token = query.get("access_token");
            String auth = headers.getFirst("Authorization");
            if ((token == null || token.isEmpty()) && auth != null && auth.startsWith(m.appKey + m.appSecret + " ")) {
                token = auth.substring(auth.indexOf(' ') + 1);
            }
            if (token == null || !cameraTokens.contains(token)) {
                return cloud(r, 3002, "access_token is invalid");
            }
            for (Seed.Camera cam : seed.cameras) {
                if (cam.sn.equals(sn)) {
                    Map<String, Object> device = new LinkedHashMap<>();
                    device.put("sn", cam.sn);
                    device.put("from", null);
                    device.put("authority", cam.authority);
                    r.put("device", device);
                    return cloud(r, 2000, "ok");
                }
            }
            return cloud(r, 3000, "device " + sn + " not found");
        }
        return json(404, error("not_found", method + " " + path));
    }

    private static Reply cloud(Map<String, Object> r, int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        out.putAll(r);
        return json(200, out);
    }

    // ---- helpers

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> error(String error, String description) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", error);
        r.put("error_description", description);
        return r;
    }

    private static JsonObject object(String body) {
        if (body.trim().isEmpty()) return new JsonObject();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static String newToken() {
        return UUID.randomUUID().toString();
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static byte[] png(String colour) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
