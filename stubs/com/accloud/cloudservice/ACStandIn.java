/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: the one in-memory cloud
 * behind every manager, its custom service "baomiservice", and the hooks for runs and tests.
 * The outside world (accounts with a password, devices in Wi-Fi reach, Wi-Fi networks, areas, weather, firmware,
 * app edition) is read from the JSON file named by the system property "accloud.world". */
package com.accloud.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACDeviceTask;
import com.accloud.service.ACException;
import com.accloud.service.ACFeedback;
import com.accloud.service.ACMsg;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACObject;
import com.accloud.service.ACOTAMgr;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACUserDevice;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

public final class ACStandIn {
    static final Random RANDOM = new SecureRandom();
    static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    static final Gson GSON = new Gson();
    static Map<String, Object> world;
    static final List<User> users = new ArrayList<>();
    static final Map<Long, Dev> devs = new LinkedHashMap<>();
    static final Map<String, Object[]> sms = new HashMap<>(), shares = new HashMap<>();
    static final Map<String, Map<String, Object>> infos = new LinkedHashMap<>();
    static final List<Space> spaces = new ArrayList<>();
    static final List<Object[]> feedback = new ArrayList<>();
    static User me;
    static String[] link;
    static long lastSpaceId;

    static class User {
        long id;
        String phone, password, name, email, openId;
        final Map<String, Object> profile = new LinkedHashMap<>();
    }

    static class Dev {
        long id, subDomainId, owner;
        String pid, subDomain, name;
        boolean online;
        int filterType;
        final ACObject attrs = new ACObject();
        final Set<Long> shared = new LinkedHashSet<>();
        final List<ACDeviceMsg> log = new ArrayList<>();
        final List<Map<String, Object>> pm25 = new ArrayList<>();
        final List<ACDeviceTask> tasks = new ArrayList<>();

        List<Long> users() {
            List<Long> l = new ArrayList<>();
            if (owner != 0) l.add(owner);
            l.addAll(shared);
            return l;
        }

        ACUserDevice user() {
            ACObject a = new ACObject();
            a.map().putAll(attrs.map());
            return new ACUserDevice(id, subDomain, subDomainId, pid, name, owner, online ? 1 : 0, a);
        }
    }

    static class Space {
        String id, name;
        long uid;
        final Set<Long> devs = new LinkedHashSet<>();
    }

    public interface Op<T> {
        T run() throws ACException;
    }

    // ---- hooks for runs and tests ----

    /** Reloads the world file and empties the store (accounts, sessions, bindings, listeners, ...). */
    public static synchronized void reset() {
        String path = System.getProperty("accloud.world");
        if (path == null) Log.w("ACStandIn", "system property accloud.world not set: empty world");
        try (FileReader r = path == null ? null : new FileReader(path, StandardCharsets.UTF_8)) {
            world = r == null ? new HashMap<>() : map(java(JsonParser.parseReader(r)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read world file " + path, e);
        }
        users.clear();
        devs.clear();
        sms.clear();
        shares.clear();
        infos.clear();
        spaces.clear();
        feedback.clear();
        me = null;
        link = null;
        for (Map<String, Object> a : maps("accounts")) {
            User u = newUser();
            u.phone = str(a.get("phone"));
            u.password = str(a.get("password"));
            u.name = str(a.get("name"));
            u.email = str(a.get("email"));
        }
        for (Map<String, Object> w : maps("devices")) {
            Dev d = new Dev();
            d.id = devs.size() + 1;
            d.pid = str(w.get("physicalDeviceId"));
            d.subDomain = str(w.get("subDomain"));
            d.subDomainId = (long) dbl(w.get("subDomainId"));
            d.name = str(w.get("name"));
            d.online = Boolean.TRUE.equals(w.get("online"));
            d.attrs.map().putAll(map(w.get("attributes")));
            sample(d);
            devs.put(d.id, d);
        }
        AC.account = new ACAccountMgr();
        AC.bind = new ACBindMgr();
        AC.customData = new ACCustomDataMgr();
        AC.feedback = new ACFeedbackMgr();
        AC.deviceData = new ACDeviceDataMgr();
        AC.ota = new ACOTAMgr();
    }

    /** A device reports new attributes (merged; may be null) and/or its online state (may be null), as the device would. */
    public static void deviceState(String physicalDeviceId, Map<String, Object> attrs, Boolean online) {
        ready();
        try {
            state(byPid(physicalDeviceId), attrs, online);
        } catch (ACException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** The messages a device has received, oldest first. */
    public static List<ACDeviceMsg> commandLog(String physicalDeviceId) {
        ready();
        for (Dev d : devs.values()) if (d.pid.equals(physicalDeviceId)) return new ArrayList<>(d.log);
        return new ArrayList<>();
    }

    /** The last verification code sent by SMS to that phone, or null. */
    public static String lastSmsCode(String phone) {
        Object[] s = sms.get(phone);
        return s == null ? null : (String) s[0];
    }

    /** The session's refresh token becomes invalid: the user is signed out and the app's callback is told. */
    public static void expireSession() {
        ready();
        me = null;
        BaseCallback cb = AC.account.refreshTokenInvalid;
        if (cb != null) later(() -> cb.error(err(3516, "refresh token invalid")));
    }

    /** The feedback sent, oldest first: each entry's texts and pictures (byte[]) by key. */
    public static List<Map<String, List<Object>>> feedbackLog() {
        List<Map<String, List<Object>>> l = new ArrayList<>();
        for (Object[] f : feedback) l.add(((ACFeedback) f[1]).items);
        return l;
    }

    // ---- for the stand-in's own classes ----

    static synchronized void ready() {
        if (world == null) reset();
    }

    public static void later(Runnable r) {
        ready();
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void after(long ms, Runnable r) { new Handler(Looper.getMainLooper()).postDelayed(r, ms); }

    public static <T> void call(PayloadCallback<T> cb, Op<T> op) {
        later(() -> {
            T r;
            try {
                r = op.run();
            } catch (ACException e) {
                if (cb != null) cb.error(e);
                return;
            }
            if (cb != null) cb.success(r);
        });
    }

    public static void call(VoidCallback cb, Op<?> op) {
        later(() -> {
            try {
                op.run();
            } catch (ACException e) {
                if (cb != null) cb.error(e);
                return;
            }
            if (cb != null) cb.success();
        });
    }

    static ACException err(int code, String text) { return new ACException(code, text); }

    static long now() { return System.currentTimeMillis(); }

    static String str(Object o) { return o == null ? null : o.toString(); }

    static double dbl(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new HashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(String worldKey) {
        Object o = world.get(worldKey);
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    /** JSON to plain Java values; whole numbers become Integer or Long, so "35" stays 35 when read as text. */
    static Object java(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(java(x));
            return l;
        }
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), java(x.getValue()));
            return m;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal d = p.getAsBigDecimal();
        try {
            long l = d.longValueExact();
            return l == (int) l ? (Object) (int) l : (Object) l;
        } catch (ArithmeticException x) {
            return d.doubleValue();
        }
    }

    static User newUser() {
        User u = new User();
        u.id = users.size() + 1;
        users.add(u);
        return u;
    }

    static User me() throws ACException {
        if (me == null) throw err(3516, "not logged in");
        return me;
    }

    static User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    static User byPhone(String phone) {
        for (User u : users) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    static Dev byPid(String pid) throws ACException {
        for (Dev d : devs.values()) if (d.pid.equals(pid)) return d;
        throw err(3814, "no device " + pid);
    }

    static List<Dev> bound(User u) {
        List<Dev> l = new ArrayList<>();
        for (Dev d : devs.values()) if (d.users().contains(u.id)) l.add(d);
        return l;
    }

    /** The device, if bound to u (owner or shared). */
    static Dev mine(User u, long deviceId) throws ACException {
        Dev d = devs.get(deviceId);
        if (d == null || !d.users().contains(u.id)) throw err(3802, "device " + deviceId + " is not bound to this user");
        return d;
    }

    static Dev owned(User u, long deviceId) throws ACException {
        Dev d = mine(u, deviceId);
        if (d.owner != u.id) throw err(3802, "not the owner of device " + deviceId);
        return d;
    }

    /** The world's devices, if (ssid, pwd) is a world Wi-Fi network they can join; else none. */
    static List<Dev> joined(String ssid, String pwd) {
        for (Map<String, Object> w : maps("wifi"))
            if (Objects.equals(ssid, w.get("ssid")) && Objects.toString(pwd, "").equals(Objects.toString(w.get("password"), "")))
                return new ArrayList<>(devs.values());
        return new ArrayList<>();
    }

    static void state(Dev d, Map<String, Object> attrs, Boolean online) {
        if (attrs != null) {
            d.attrs.map().putAll(attrs);
            if (attrs.containsKey("pm25")) sample(d);
        }
        if (online != null) d.online = online;
        AC.deviceData.push(d.subDomain, d.id, attrs == null ? null : d.attrs.toString(), online);
    }

    static void sample(Dev d) {
        if (d.attrs.contains("pm25")) d.pm25.add(obj("timestamp", now(), "value", d.attrs.getInt("pm25")));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void topic(long uid, String key, String value) { AC.customData.push("device_mgr_" + uid, key, value); }

    static Map<String, Object> info(User u, Dev d) { return infos.computeIfAbsent(u.id + "/" + d.id, k -> obj("deviceId", d.id)); }

    static String alias(User u, Dev d) {
        Map<String, Object> i = infos.get(u.id + "/" + d.id);
        String a = i == null ? null : str(i.get("alias"));
        return a == null || a.isEmpty() ? d.name : a;
    }

    static Map<String, Object> near(ACMsg q) throws ACException {
        double lat = dbl(q.map().get("lat")), lon = dbl(q.map().get("lon")), best = Double.MAX_VALUE;
        Map<String, Object> r = null;
        for (Map<String, Object> w : maps("weather")) {
            double a = dbl(w.get("lat")) - lat, b = dbl(w.get("lon")) - lon;
            if (a * a + b * b < best) {
                best = a * a + b * b;
                r = w;
            }
        }
        if (r == null) throw err(3920, "no weather data");
        return r;
    }

    static Space space(User u, String id) throws ACException {
        for (Space s : spaces) if (s.uid == u.id && s.id.equals(id)) return s;
        throw err(3920, "no space " + id);
    }

    static List<Long> ids(User u, String csv) throws ACException {
        List<Long> l = new ArrayList<>();
        try {
            for (String s : String.valueOf(csv).split(",")) if (!s.trim().isEmpty()) l.add(mine(u, Long.parseLong(s.trim())).id);
        } catch (NumberFormatException e) {
            throw err(3920, "bad device ids " + csv);
        }
        return l;
    }

    static void putIn(User u, Space s, List<Long> ids) {
        for (Space o : spaces) if (o.uid == u.id) o.devs.removeAll(ids);
        s.devs.addAll(ids);
    }

    static Map<String, Object> firmware(Dev d) { return map(map(world.get("firmware")).get(d.subDomain)); }

    public static List<ACDeviceTask> tasks(long deviceId) throws ACException { return mine(me(), deviceId).tasks; }

    public static ACOTAUpgradeInfo otaCheck(long deviceId) throws ACException {
        Dev d = mine(me(), deviceId);
        Object target = firmware(d).get("version");
        return new ACOTAUpgradeInfo(d.attrs.getString("swVersion"), target != null && !target.equals(d.attrs.getString("swVersion")));
    }

    public static void otaConfirm(long deviceId, String target) throws ACException {
        Dev d = mine(me(), deviceId);
        if (target == null || !target.equals(firmware(d).get("version"))) throw err(3920, "no firmware " + target + " for " + d.subDomain);
        state(d, obj("swVersion", target), null);
    }

    // ---- the custom service "baomiservice" ----

    static ACMsg service(String serviceName, ACMsg q) throws ACException {
        if (!"baomiservice".equals(serviceName)) throw err(3920, "no service " + serviceName);
        String n = String.valueOf(q.getName());
        ACMsg r = new ACMsg();
        Map<String, Object> o = r.map();
        List<Object> data = new ArrayList<>();
        switch (n) {
            case "weather": {
                Map<String, Object> w = near(q);
                o.put("realtime", w.get("realtime"));
                o.put("forecast", w.get("forecast"));
                return r;
            }
            case "areaGetList": {
                String first = q.getString("first"), second = q.getString("second");
                for (Map<String, Object> a : maps("areas")) {
                    if (first != null && !first.equals(a.get("first")) || second != null && !second.equals(a.get("second"))) continue;
                    Object e = second != null ? a : first != null ? obj("second", a.get("second")) : obj("first", a.get("first"));
                    if (!data.contains(e)) data.add(e);
                }
                o.put("data", data);
                return r;
            }
            case "findEdition": {
                Object e = map(world.get("edition")).get(q.getString("projectName"));
                if (e == null) throw err(3920, "no edition for " + q.getString("projectName"));
                o.put("data", GSON.toJson(e));
                return r;
            }
        }
        User u = me();
        long id = q.getLong("deviceId");
        switch (n) {
            case "getLocationAndAlias":
                for (Dev d : bound(u)) if (infos.containsKey(u.id + "/" + d.id)) data.add(new LinkedHashMap<>(info(u, d)));
                o.put("data", data);
                break;
            case "deviceLocationUpdate":
            case "deviceAliasUpdate": {
                Map<String, Object> i = info(u, mine(u, id));
                for (String k : new String[]{"alias", "location", "lat", "lon", "type"}) if (q.contains(k)) i.put(k, q.map().get(k));
                break;
            }
            case "deviceAliasDelete":
                info(u, mine(u, id)).remove("alias");
                break;
            case "unbindDevice": {
                Dev d = devs.get(id);
                long who = q.contains("userId") ? q.getLong("userId") : u.id;
                if (d == null || !d.users().contains(who) || who != u.id && d.owner != u.id) throw err(3802, "device " + id + " is not bound");
                if (who == d.owner) {
                    for (long s : d.shared) topic(s, "unbind_device", d.name);
                    d.shared.clear();
                    d.owner = 0;
                    d.tasks.clear();
                    infos.keySet().removeIf(k -> k.endsWith("/" + d.id));
                } else {
                    d.shared.remove(who);
                    if (who != u.id) topic(who, "unbind_device", d.name);
                }
                break;
            }
            case "shareDevice": {
                Dev d = owned(u, id);
                User t = byPhone(q.getString("mobile"));
                if (t == null) throw err(3515, "no user with phone " + q.getString("mobile"));
                if (t.id != d.owner && d.shared.add(t.id)) topic(t.id, "share_device", d.name);
                break;
            }
            case "userSearch": {
                User t = byPhone(q.getString("key"));
                if (t == null) throw err(3515, "no user with phone " + q.getString("key"));
                o.put("nick_name", t.name);
                o.put("phone", t.phone);
                o.put("uid", t.id);
                break;
            }
            case "bindDevice": {
                Dev d = byPid(q.getString("mac"));
                User t = byPhone(q.getString("mobile"));
                if (t == null) throw err(3515, "no user with phone " + q.getString("mobile"));
                if (d.owner != 0 && d.owner != t.id) throw err(3811, "device is bound by another user");
                d.owner = t.id;
                d.name = q.getString("deviceName");
                d.shared.remove(t.id);
                break;
            }
            case "DeviceOwn": {
                List<String> mobiles = new ArrayList<>(), nicks = new ArrayList<>(), macs = List.of(String.valueOf(q.getString("mac")).split(","));
                String[] subs = String.valueOf(q.getString("subDomain")).split(",");
                for (Dev d : devs.values())
                    if (d.owner != 0 && macs.contains(d.pid) && macs.indexOf(d.pid) < subs.length && subs[macs.indexOf(d.pid)].equals(d.subDomain)) {
                        mobiles.add(Objects.toString(user(d.owner).phone, ""));
                        nicks.add(Objects.toString(user(d.owner).name, ""));
                    }
                o.put("mobile", String.join(",", mobiles));
                o.put("nick_name", String.join(",", nicks));
                break;
            }
            case "setFilterType":
                mine(u, id).filterType = q.getInt("filteType");
                break;
            case "pm25CurveData": {
                o.put("inside", new ArrayList<>(mine(u, id).pm25));
                Object h = near(q).get("pm25History");
                List<?> hist = h instanceof List ? (List<?>) h : List.of();
                for (int i = 0; i < hist.size(); i++) data.add(obj("timestamp", now() - (hist.size() - 1 - i) * 3600000L, "value", hist.get(i)));
                o.put("outside", data);
                break;
            }
            case "CH2OWarn":
                o.put("min_ch2o", mine(u, id).attrs.getInt("formaldehyde"));
                break;
            case "CO2Warn":
                o.put("min_co2", mine(u, id).attrs.getInt("co2"));
                break;
            case "COWarn":
                o.put("min_co", mine(u, id).attrs.getInt("co"));
                break;
            case "checkUpdateAll":
                for (Dev d : bound(u)) {
                    Map<String, Object> f = firmware(d);
                    String cur = d.attrs.getString("swVersion");
                    if (f.get("version") == null || f.get("version").equals(cur)) continue;
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("deviceId", d.id);
                    e.put("name", alias(u, d));
                    e.put("currentVersion", cur);
                    e.put("targetVersion", f.get("version"));
                    e.put("otaType", f.get("otaType"));
                    e.put("updateLog", f.get("updateLog"));
                    e.put("isUpdate", true);
                    data.add(e);
                }
                o.put("data", data);
                break;
            case "sendFeedbackEmail":
                break;
            case "userSpaceDeviceList":
                for (Space s : spaces) {
                    if (s.uid != u.id) continue;
                    List<Long> on = new ArrayList<>(), off = new ArrayList<>(), offLine = new ArrayList<>();
                    for (long d : s.devs) {
                        Dev x = devs.get(d);
                        if (x.users().contains(u.id)) (!x.online ? offLine : x.attrs.getBoolean("powerMode") ? on : off).add(d);
                    }
                    data.add(obj("spaceId", s.id, "spaceName", s.name, "powerOn", on, "powerOff", off, "offLine", offLine));
                }
                o.put("data", data);
                break;
            case "deviceNotInSpace":
                outer:
                for (Dev d : bound(u)) {
                    for (Space s : spaces) if (s.uid == u.id && s.devs.contains(d.id)) continue outer;
                    data.add(obj("deviceId", d.id, "alias", alias(u, d)));
                }
                o.put("data", data);
                break;
            case "userSpaceAdd": {
                Space s = new Space();
                s.id = String.valueOf(++lastSpaceId);
                s.name = q.getString("spaceName");
                s.uid = u.id;
                putIn(u, s, ids(u, q.getString("deviceIds")));
                spaces.add(s);
                o.put("spaceId", s.id);
                break;
            }
            case "userSpaceUpdate":
                space(u, q.getString("spaceId")).name = q.getString("spaceName");
                break;
            case "userSpaceDelete":
                spaces.remove(space(u, q.getString("spaceId")));
                break;
            case "spaceDeviceAdd":
                putIn(u, space(u, q.getString("spaceId")), ids(u, q.getString("deviceIds")));
                break;
            case "spaceDeviceDelete":
                space(u, q.getString("spaceId")).devs.remove(id);
                break;
            default:
                throw err(3920, "unknown message " + n);
        }
        return r;
    }
}
