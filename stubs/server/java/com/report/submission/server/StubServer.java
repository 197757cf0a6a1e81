/*
 * A stand-in for the app's web API (the calls of api/ApiInterface.java), used because the real
 * server can't be had here. It answers the same paths on a loopback port: form fields in
 * (multipart for report/file/send), JSON out with the field names of model/ServerData, status 10
 * for success, 1 for an unknown user_token, 2 with a message for a wrong app token or bad input.
 * A signed-out user's user_token "null" sends a report, a proposal or a thanks as a guest.
 * What a real server keeps in its admin panel comes from a settings file (system property
 * stub.settings, default stubs/server/settings.json); everything else is kept in memory.
 */
package com.report.submission.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {

    static class User {
        String mobile, token, name = "", family = "", gender = "", address = "", phone, email = "";
        int age;
    }

    /** A report, a proposal (type set) or a thanks (organ set). */
    static class Entry {
        int id, status = 1, category, referred;
        String code, subject, desc, address, lat, lng, type, organ, name, descAdmin = "", date1, date2;
        User user;
        List<Map<String, String>> history = new ArrayList<>();
        Set<User> viewedBy = new HashSet<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject settings;
    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final Map<Integer, String[]> logins = new HashMap<>(); // secure -> mobile, code
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Entry> reports = new ArrayList<>(), suggestions = new ArrayList<>(), destinies = new ArrayList<>();
    private final Map<String, Map<String, byte[]>> files = new HashMap<>(); // code -> file name -> bytes
    private final Map<Integer, JsonObject> categories = new HashMap<>();
    private final Map<Integer, Integer> parents = new HashMap<>();
    private volatile String failing = "$^"; // the calls answered 503, see fail()

    private StubServer(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("stub.settings", "stubs/server/settings.json")))) {
            settings = gson.fromJson(r, JsonObject.class);
        }
        for (JsonElement c : settings.getAsJsonObject("report_categories").getAsJsonArray("categories")) {
            categories.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
            for (JsonElement child : c.getAsJsonObject().getAsJsonArray("childes")) {
                categories.put(child.getAsJsonObject().get("id").getAsInt(), child.getAsJsonObject());
                parents.put(child.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject().get("id").getAsInt());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return host() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers the calls whose names match the regex with HTTP 503, as a server under maintenance does; null ends it. */
    public void fail(String calls) {
        failing = calls == null ? "$^" : calls;
    }

    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in web API at " + server.baseUrl());
    }

    private String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/api/") && x.getRequestMethod().equals("POST")) {
                byte[] body = x.getRequestBody().readAllBytes();
                String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> f = new HashMap<>();
                Object[] file = type.startsWith("multipart/") ? multipart(body, type, f) : form(body, f);
                boolean down = path.substring(5).matches(failing);
                Map<String, Object> answer = down ? null : api(path.substring(5), f, file);
                if (down) {
                    send(x, 503, "text/plain", "under maintenance".getBytes(StandardCharsets.UTF_8));
                } else if (answer == null) {
                    send(x, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(x, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/files/") && path.split("/").length == 4) {
                String[] p = path.split("/");
                byte[] bytes = files.getOrDefault(p[2], Map.of()).get(p[3]);
                String type = URLConnection.guessContentTypeFromName(p[3]);
                send(x, bytes == null ? 404 : 200, type == null ? "application/octet-stream" : type, bytes == null ? new byte[0] : bytes);
            } else if (path.matches("/img/[0-9a-fA-F]{6}\\.png")) {
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(path.substring(5, 11), 16);
                for (int i = 0; i < 48 * 48; i++) image.setRGB(i % 48, i / 48, rgb);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(x, 200, "image/png", png.toByteArray());
            } else if (path.matches("/news/\\d+")) {
                JsonObject a = article(Integer.parseInt(path.substring(6)));
                String html = a == null ? "" : "<html><head><meta charset=\"utf-8\"></head><body><h1>"
                        + a.get("title").getAsString() + "</h1>" + a.get("content").getAsString() + "</body></html>";
                send(x, a == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                send(x, 200, "text/plain; charset=utf-8", ("Stand-in web API at " + baseUrl()).getBytes(StandardCharsets.UTF_8));
            } else {
                send(x, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object[] form(byte[] body, Map<String, String> f) {
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    /** Puts the string parts (plain text) in f; returns the file part as {name, bytes}. */
    private Object[] multipart(byte[] body, String type, Map<String, String> f) {
        byte[] delimiter = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        Object[] file = null;
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (at >= -2 && body.length > at + delimiter.length + 1 && body[at + delimiter.length] != '-') {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = match(headers, "\\bname=\"([^\"]*)\""), filename = match(headers, "filename=\"([^\"]*)\"");
            if (filename != null) {
                file = new Object[]{filename, content};
            } else if (name != null) {
                f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private Map<String, Object> api(String call, Map<String, String> f, Object[] file) {
        if (!settings.get("app_token").getAsString().equals(f.get("token"))) return answer(2, "wrong_app_token");
        User user = tokens.get(f.get("user_token"));
        switch (call) {
            case "start": return start(f, user);
            case "login": return login(f);
            case "login/code": return code(f);
            case "get_categories": {
                Map<String, Object> m = answer(10, null);
                ((JsonObject) abs(settings.get("report_categories"))).entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
                return m;
            }
            case "get_weather": {
                Map<String, Object> m = answer(10, null);
                ((JsonObject) abs(settings.get("weather"))).entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
                return m;
            }
            case "get_address": return address(f);
            case "articles": {
                List<JsonElement> articles = new ArrayList<>();
                abs(settings.get("articles")).getAsJsonArray().forEach(articles::add);
                return list(call, "articles", articles, f);
            }
            case "report/all": {
                Set<Integer> done = new HashSet<>();
                settings.getAsJsonArray("actions_taken_statuses").forEach(s -> done.add(s.getAsInt()));
                return list(call, "reports", json(reports, e -> done.contains(e.status)), f);
            }
            case "report/study": {
                Entry e = reports.stream().filter(r -> r.code.equals(f.get("code"))).findFirst().orElse(null);
                if (e == null) return answer(2, "not_found");
                Map<String, Object> m = json(e);
                m.put("status_message", m.get("status"));
                m.put("status", 10);
                return m;
            }
            case "report/file/send": {
                String code = f.get("code");
                if (code == null || code.isBlank() || file == null) return answer(2, "bad_input");
                String name = ((String) file[0]).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                Map<String, byte[]> stored = files.computeIfAbsent(code, k -> new LinkedHashMap<>());
                stored.put(stored.containsKey(name) ? stored.size() + "_" + name : name, (byte[]) file[1]);
                return answer(10, "file_saved");
            }
        }
        boolean guest = "null".equals(f.get("user_token")) && call.matches("report/add|suggest/save|destiny/save");
        if (user == null && !guest) return call.matches("user_data|profile|report/.+|viewed|counter|suggest/.+|destiny/.+") ? answer(1, "sign_in_again") : null;
        switch (call) {
            case "user_data": {
                Map<String, Object> m = answer(10, null);
                m.putAll(Map.of("name", user.name, "family", user.family, "age", user.age, "gender", user.gender,
                        "phone", user.phone, "address", user.address, "email", user.email));
                return m;
            }
            case "profile": return profile(f, user);
            case "report/add": return add(f, user);
            case "report/me": return list(call, "reports", json(reports, e -> e.user == user), f);
            case "report/referred": {
                if (expertCategories(user).isEmpty()) {
                    Map<String, Object> m = answer(2, "not_expert");
                    m.put("not_save_report_desc", empty(call).get("desc").getAsString());
                    return m;
                }
                Map<String, Object> m = list(call, "reports", json(reports, e -> handles(user, e)), f);
                Map<String, String> statuses = new LinkedHashMap<>(), organs = new LinkedHashMap<>();
                settings.getAsJsonObject("statuses").entrySet().forEach(s -> statuses.put(s.getKey(), s.getValue().getAsJsonObject().get("label").getAsString()));
                settings.getAsJsonObject("report_categories").getAsJsonArray("categories").forEach(c ->
                        organs.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject().get("name").getAsString()));
                m.put("statuses", statuses);
                m.put("organs", organs);
                m.put("categories", settings.getAsJsonObject("report_categories").get("categories"));
                return m;
            }
            case "report/change": return change(f, user);
            case "report/get_history": {
                Entry e = byId(f.get("report_id"));
                if (e == null) return answer(2, "not_found");
                Map<String, Object> m = answer(10, null);
                m.put("histories", e.history);
                return m;
            }
            case "viewed": {
                Entry e = byId(f.get("report_id"));
                if (e == null) return answer(2, "not_found");
                e.viewedBy.add(user);
                return counter(answer(10, "viewed"), user);
            }
            case "counter": return counter(answer(10, null), user);
            case "suggest/save": return suggest(f, user);
            case "suggest/me": return list(call, "reports", json(suggestions, e -> e.user == user && e.type.equals(f.get("type"))), f);
            case "destiny/save": {
                String subject = f.get("subject"), desc = f.get("desc"), organ = f.get("organ"), name = f.get("name");
                if (blank(subject) || blank(desc) || blank(organ) || blank(name)) return answer(2, "bad_input");
                Entry e = entry(destinies, user, null, subject, desc);
                e.organ = organ;
                e.name = name;
                return answer(10, "destiny_saved");
            }
            case "destiny/me": return list(call, "reports", json(destinies, e -> e.user == user), f);
        }
        return null;
    }

    private Map<String, Object> start(Map<String, String> f, User user) {
        Map<String, Object> m = answer(10, "start");
        ((JsonObject) abs(settings.get("brand"))).entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
        ((JsonObject) abs(settings.get("update"))).entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
        m.put("updated", number(f.get("version"), 0) < settings.get("latest_version").getAsInt());
        m.put("update_forced", number(f.get("version"), 0) < settings.get("min_version").getAsInt());
        m.put("is_staff", user != null && isStaff(user));
        m.put("is_expert", user != null && !expertCategories(user).isEmpty());
        m.put("name_for_menu", user == null ? "" : display(user));
        m.put("citizen_cats", abs(settings.get("citizen_cats")));
        m.put("staff_cats", abs(settings.get("staff_cats")));
        LocalDateTime now = LocalDateTime.now();
        m.put("date", now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        m.put("week", settings.getAsJsonArray("weekdays").get(now.getDayOfWeek().getValue() - 1).getAsString());
        return m;
    }

    private Map<String, Object> login(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) return answer(2, "bad_mobile");
        String code = String.valueOf(1000 + random.nextInt(9000));
        int secure = 100000 + random.nextInt(900000);
        logins.put(secure, new String[]{mobile, code});
        lastCodes.put(mobile, code);
        System.out.println("Login code for " + mobile + ": " + code);
        Map<String, Object> m = answer(10, "code_sent");
        m.put("secure", secure);
        return m;
    }

    private Map<String, Object> code(Map<String, String> f) {
        String[] login = logins.get(number(f.get("secure"), -1));
        if (login == null || number(f.get("code"), -1) != Integer.parseInt(login[1])) return answer(2, "wrong_code");
        logins.remove(number(f.get("secure"), -1));
        User user = users.computeIfAbsent(login[0], mobile -> {
            User u = new User();
            u.mobile = u.phone = mobile;
            u.token = UUID.randomUUID().toString();
            for (JsonElement x : settings.getAsJsonArray("experts")) {
                if (x.getAsJsonObject().get("mobile").getAsString().equals(mobile)) u.name = x.getAsJsonObject().get("name").getAsString();
            }
            tokens.put(u.token, u);
            return u;
        });
        Map<String, Object> m = answer(10, "signed_in");
        m.put("user_token", user.token);
        return m;
    }

    private Map<String, Object> profile(Map<String, String> f, User user) {
        int age = number(f.get("age"), -1);
        if (age < 0 || age > 150) return answer(2, "bad_input");
        user.age = age;
        user.name = f.getOrDefault("name", user.name);
        user.family = f.getOrDefault("family", user.family);
        user.gender = f.getOrDefault("gander", user.gender);
        user.address = f.getOrDefault("address", user.address);
        user.phone = f.getOrDefault("phone", user.phone);
        user.email = f.getOrDefault("email", user.email);
        return answer(10, "profile_saved");
    }

    private Map<String, Object> address(Map<String, String> f) {
        double lat, lng;
        try {
            lat = Double.parseDouble(f.get("lat"));
            lng = Double.parseDouble(f.get("lng"));
        } catch (RuntimeException e) {
            return answer(2, "bad_input");
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement p : settings.getAsJsonArray("places")) {
            double dLat = p.getAsJsonObject().get("lat").getAsDouble() - lat;
            double dLng = (p.getAsJsonObject().get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = p.getAsJsonObject();
            }
        }
        Map<String, Object> m = answer(10, null);
        m.put("address", message("address").replace("{place}", nearest.get("name").getAsString()));
        return m;
    }

    private Map<String, Object> add(Map<String, String> f, User user) {
        int category = number(f.get("category"), -1);
        try {
            Double.parseDouble(f.get("lat"));
            Double.parseDouble(f.get("lng"));
        } catch (RuntimeException e) {
            return answer(2, "bad_input");
        }
        if (blank(f.get("subject")) || (category != 0 && !categories.containsKey(category)) || codeTaken(f.get("code"))) return answer(2, "bad_input");
        Entry e = entry(reports, user, f.get("code"), f.get("subject"), f.getOrDefault("desc", ""));
        e.category = e.referred = category;
        e.address = f.getOrDefault("address", "");
        e.lat = f.get("lat");
        e.lng = f.get("lng");
        history(e, user, message("history_added"), "", "");
        return answer(10, message("report_saved"));
    }

    private Map<String, Object> change(Map<String, String> f, User user) {
        Entry e = byId(f.get("id"));
        int status = number(f.get("status"), -1), category = number(f.get("cat_id"), 0);
        if (expertCategories(user).isEmpty()) return answer(2, "not_expert");
        if (e == null || !handles(user, e)) return answer(2, "not_found");
        if (!settings.getAsJsonObject("statuses").has(String.valueOf(status)) || blank(f.get("desc"))
                || (status == 3 && !categories.containsKey(category))) return answer(2, "bad_input");
        e.status = status;
        e.descAdmin = f.get("desc");
        e.date2 = now();
        String referred = "";
        if (status == 3) {
            e.referred = category;
            referred = message("history_referred").replace("{category}", categories.get(category).get("name").getAsString());
        }
        history(e, user, message("history_changed").replace("{status}", label(status)), e.descAdmin, referred);
        Map<String, Object> m = answer(10, "status_saved");
        m.put("removed", handles(user, e) ? 0 : 1);
        return m;
    }

    private Map<String, Object> suggest(Map<String, String> f, User user) {
        String type = String.valueOf(f.get("type"));
        int category = number(f.get("category"), -1);
        boolean known = false;
        if (type.equals("citizen") || (type.equals("staff") && user != null && isStaff(user))) {
            for (JsonElement c : settings.getAsJsonArray(type + "_cats")) known |= c.getAsJsonObject().get("id").getAsInt() == category;
        }
        if (!known || blank(f.get("subject")) || blank(f.get("desc")) || codeTaken(f.get("code"))) return answer(2, "bad_input");
        Entry e = entry(suggestions, user, f.get("code"), f.get("subject"), f.get("desc"));
        e.type = type;
        e.category = category;
        return answer(10, message("suggest_saved").replace("{code}", e.code));
    }

    private Entry entry(List<Entry> list, User user, String code, String subject, String desc) {
        Entry e = new Entry();
        e.id = list.size() + 1;
        e.user = user;
        e.code = blank(code) ? String.valueOf(10000000 + random.nextInt(90000000)) : code;
        while (blank(code) && codeTaken(e.code)) e.code = String.valueOf(10000000 + random.nextInt(90000000));
        e.subject = subject;
        e.desc = desc;
        e.date1 = e.date2 = now();
        list.add(e);
        return e;
    }

    private void history(Entry e, User user, String desc, String adminDesc, String otherDesc) {
        LocalDateTime now = LocalDateTime.now();
        e.history.add(Map.of("date", now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), "time", now.format(DateTimeFormatter.ofPattern("HH:mm")),
                "user", display(user), "desc", desc, "admin_desc", adminDesc, "other_desc", otherDesc));
    }

    private Map<String, Object> counter(Map<String, Object> m, User user) {
        m.put("my_folder", (int) reports.stream().filter(e -> handles(user, e) && !e.viewedBy.contains(user)).count());
        return m;
    }

    /** The entries matching, newest first, as the JSON the app reads. */
    private List<Object> json(List<Entry> list, Predicate<Entry> which) {
        List<Object> out = list.stream().filter(which).map(this::json).collect(Collectors.toList());
        java.util.Collections.reverse(out);
        return out;
    }

    private Map<String, Object> json(Entry e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id);
        m.put("code", e.code);
        m.put("subject", e.subject);
        m.put("desc", e.desc);
        m.put("address", e.address);
        m.put("lat", e.lat);
        m.put("lng", e.lng);
        m.put("date1", e.date1);
        m.put("date2", e.date2);
        // A thanks row shows, and hands DestiniesMe as "name", its status text: the person thanked.
        m.put("status", e.organ != null ? e.name : label(e.status));
        m.put("status_code", e.status);
        m.put("color", settings.getAsJsonObject("statuses").getAsJsonObject(String.valueOf(e.status)).get("color").getAsString());
        m.put("desc_admin", e.descAdmin);
        m.put("files", e.code == null ? List.of() : files.getOrDefault(e.code, Map.of()).keySet().stream()
                .map(n -> host() + "/files/" + URLEncoder.encode(e.code, StandardCharsets.UTF_8) + "/" + n).collect(Collectors.toList()));
        if (e.type != null) m.put("category", List.of(String.valueOf(e.category)));
        else if (e.organ == null) m.put("cat_name", e.category == 0 ? "" : categories.get(e.category).get("name").getAsString());
        m.put("organ", e.organ);
        m.put("name", e.name);
        return m;
    }

    /** One page of a list, with the texts the list screens show when it is empty. */
    private Map<String, Object> list(String call, String key, List<?> all, Map<String, String> f) {
        int size = settings.get("page_size").getAsInt(), from = Math.min(all.size(), (Math.max(1, number(f.get("page"), 1)) - 1) * size);
        List<?> page = all.subList(from, Math.min(all.size(), from + size));
        Map<String, Object> m = answer(10, null);
        m.put(key, page);
        m.put("not_save_report_desc", empty(call).get("desc").getAsString());
        m.put("not_save_report_btn", empty(call).get("btn").getAsString());
        if (page.isEmpty()) m.put("message", empty(call).get("desc").getAsString());
        return m;
    }

    private JsonObject empty(String call) {
        return settings.getAsJsonObject("empty_lists").getAsJsonObject(call);
    }

    /** A copy of the settings value in which addresses starting with / point at this server. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) return new JsonPrimitive(host() + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(abs(x)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), abs(x.getValue())));
            return o;
        }
        return e;
    }

    private JsonObject article(int id) {
        for (JsonElement a : settings.getAsJsonArray("articles")) {
            if (a.getAsJsonObject().get("id").getAsInt() == id) return a.getAsJsonObject();
        }
        return null;
    }

    private Set<Integer> expertCategories(User user) {
        Set<Integer> out = new HashSet<>();
        for (JsonElement x : settings.getAsJsonArray("experts")) {
            if (x.getAsJsonObject().get("mobile").getAsString().equals(user.mobile)) {
                x.getAsJsonObject().getAsJsonArray("categories").forEach(c -> out.add(c.getAsInt()));
            }
        }
        return out;
    }

    /** Whether the report is in the expert's categories (directly or under one of them). */
    private boolean handles(User user, Entry e) {
        Set<Integer> mine = expertCategories(user);
        return mine.contains(e.referred) || mine.contains(parents.get(e.referred));
    }

    private boolean isStaff(User user) {
        return settings.getAsJsonArray("staff").contains(new JsonPrimitive(user.mobile));
    }

    private boolean codeTaken(String code) {
        return !blank(code) && (reports.stream().anyMatch(e -> e.code.equals(code)) || suggestions.stream().anyMatch(e -> e.code.equals(code)));
    }

    private Entry byId(String id) {
        int n = number(id, 0);
        return n >= 1 && n <= reports.size() ? reports.get(n - 1) : null;
    }

    private String label(int status) {
        return settings.getAsJsonObject("statuses").getAsJsonObject(String.valueOf(status)).get("label").getAsString();
    }

    private String display(User user) {
        if (user == null) return message("guest");
        String name = (user.name + " " + user.family).trim();
        return name.isEmpty() ? user.mobile : name;
    }

    private Map<String, Object> answer(int status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message == null ? null : message(message));
        return m;
    }

    /** A text of the settings' messages, or the text itself when it is no key there. */
    private String message(String key) {
        JsonObject messages = settings.getAsJsonObject("messages");
        return messages.has(key) ? messages.get(key).getAsString() : key;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}
