// Stand-in for the lamp server / camera cloud: the records of lampserver/seed.json and the sums drawn from them.
package lampserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Seed {
    List<Area> areas;
    List<Role> roles;
    List<User> users;
    List<Cabinet> cabinets;
    List<AlarmRec> alarms;
    List<Report> reports;
    Map<String, String> images;   // image path -> colour of the generated PNG
    ManNiu manNiu;
    List<Camera> cameras;

    static class Area {
        String id, name, parentId;
        double lat, lon;
    }

    static class Role {
        String code, name, areaId;   // areaId null: the role sees every cabinet and has no home area
    }

    static class User {
        String id, userName, realName, roleCode, mobile, email, company, department, duty;
        volatile String password;
    }

    static class Cabinet {
        String id, name, areaId;
        double lat, lon, intensity, ua, ub, uc, ia, ib, ic, brightness, temperature, humidity;
        int mainSwitch, state, runMode, doorFront, doorBack;
        List<String> cameraIndex;
        List<Loop> loops;
        List<Lamp> lamps;
        double[] use, notWaste;   // kWh per day, 30 days, the last one is today
    }

    static class Loop {
        int index, loopSwitch;
        double intensity, u, i, p, ep;
    }

    static class Lamp {
        String id, no, name;
        int lampSwitch, gradient;
        double intensity, u, i, p, color, temp;
        List<String> cameraIndex;
    }

    static class AlarmRec {
        String id, cabinetId, name, content;
        int level, state, minutesAgo;   // state 1 occurred (current), 0 recovered
        Integer confirmMinutesAgo;
    }

    static class Report {
        String id, userName, content, phone;
        int isDeal, minutesAgo;
        List<String> img;
    }

    static class ManNiu {
        String appKey, appSecret, username, password;
    }

    static class Camera {
        String sn;
        int authority;
    }

    static Seed load() {
        InputStream in = Seed.class.getResourceAsStream("/lampserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("lampserver/seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Seed.class);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    User user(String userName) {
        for (User u : users) {
            if (u.userName.equals(userName)) return u;
        }
        return null;
    }

    Role role(User u) {
        for (Role r : roles) {
            if (r.code.equals(u.roleCode)) return r;
        }
        throw new IllegalStateException("no role " + u.roleCode);
    }

    Area area(String id) {
        for (Area a : areas) {
            if (a.id.equals(id)) return a;
        }
        return null;
    }

    List<Area> children(String id) {
        List<Area> list = new ArrayList<>();
        for (Area a : areas) {
            if (id.equals(a.parentId)) list.add(a);
        }
        return list;
    }

    /** The cabinets in the user's role area or below it (all of them when the role has no area). */
    List<Cabinet> cabinetsOf(User u) {
        String root = role(u).areaId;
        List<Cabinet> list = new ArrayList<>();
        for (Cabinet c : cabinets) {
            if (root == null || inArea(c.areaId, root)) list.add(c);
        }
        return list;
    }

    Cabinet cabinetOf(User u, String id) {
        for (Cabinet c : cabinetsOf(u)) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    private boolean inArea(String areaId, String root) {
        for (String a = areaId; a != null; a = area(a) == null ? null : area(a).parentId) {
            if (a.equals(root)) return true;
        }
        return false;
    }

    /** Power now in kW: the sum of the cabinet's lamps, which report watts. */
    static double power(Cabinet c) {
        double w = 0;
        for (Lamp l : c.lamps) w += l.p;
        return round(w / 1000);
    }

    /** The date of day index i of the energy arrays, counted back from today. */
    static LocalDate day(Cabinet c, int i) {
        return LocalDate.now().minusDays(c.use.length - 1 - i);
    }

    static double sum(double[] values) {
        double s = 0;
        for (double v : values) s += v;
        return round(s);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
