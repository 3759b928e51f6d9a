/*
 * Stand-in for the app's back end: the "?service=App.*" API under InterfaceManager.baseURL (point
 * the system property hydraulics.baseURL at baseUrl()), plus the pictures, pages, uploads and data
 * bag its answers link to. Built on the JDK's HTTP server, listening on 127.0.0.1 only. Users,
 * passwords, SMS codes, closed accounts, favourites, uploads and feedback live in memory; news,
 * topics, company info, contacts and the catalogue are read from stubs/server/data.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer {
    /** Title of the data bag on offer; the app takes any title other than its bundled 20191205142030 as newer. */
    public static final String DATABAG_TITLE = "20200601090000";
    private static final File DATA = new File("stubs/server/data");
    private static final int MAX_UPLOAD = 2 * 1024 * 1024;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    /** "news_cn", "topics_en", "site_cn", "contacts_en" ...: rows of the data files. */
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Catalogue root element by language, from the data bag's category XML. */
    private final Map<String, Element> catalogue = new HashMap<>();
    private final byte[] databag;

    private final List<User> users = new ArrayList<>();
    private final Set<String> closed = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int lastUid;

    private static class User {
        final String id, name, country;
        String password;
        /** Topic aids in the order they were favourited. */
        final Set<String> favorites = new LinkedHashSet<>();

        User(String id, String name, String password, String country) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.country = country;
        }
    }

    public StandInServer(int port) throws Exception {
        for (String lang : new String[]{"cn", "en"}) {
            for (String table : new String[]{"news", "topics", "site", "contacts"}) {
                tables.put(table + "_" + lang, readTable(new File(DATA, table + "_" + lang + ".tsv")));
            }
            catalogue.put(lang, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(DATA, "databag/category" + ("en".equals(lang) ? "_en" : "") + ".xml")).getDocumentElement());
        }
        databag = buildDatabag();
        addUser("demo@example.com", "demo1234", "中国_China");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
    }

    public StandInServer start() {
        http.start();
        log("serving " + baseUrl() + " (seeded user demo@example.com / demo1234)");
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/public/";
    }

    /** The last SMS code issued to this number and not yet used, as written to the log. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Feedback received so far: {uid, content, img}. */
    public synchronized List<String[]> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // Passwords are read from a form-encoded POST body only, never from the address.
        q.keySet().removeIf(key -> key.endsWith("password"));
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            q.putAll(query(new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).readLine()));
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            byte[] upload = upload(path);
            String html = path.startsWith("/page/") ? html(path.substring(6), lang(q)) : null;
            if (path.startsWith("/api/public")) {
                reply(ex, 200, "application/json; charset=utf-8", gson.toJson(api(q, ex)).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                reply(ex, 200, "image/png", png(path.substring(5)));
            } else if (upload != null) {
                reply(ex, 200, "image/jpeg", upload);
            } else if (path.equals("/databag/" + DATABAG_TITLE + ".zip")) {
                reply(ex, 200, "application/zip", databag);
            } else if (html != null) {
                reply(ex, 200, "text/html; charset=utf-8", html.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log(ex.getRequestURI() + " failed: " + e);
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject api(Map<String, String> q, HttpExchange ex) throws IOException {
        String service = String.valueOf(q.get("service"));
        String lang = lang(q);
        boolean en = "en".equals(lang);
        User user = byId(q.get("uid"));
        String name = q.get("username");
        log(service + " " + q);
        switch (service) {
            case "App.Article.Index":
                return ok(obj("status", 1, "data", page(rows("news", lang), q, r -> article(r, "news", lang, null))));
            case "App.Article.PortalDetail": {
                JsonObject r = find(rows("news", lang), "id", q.get("id"));
                return ok(r == null ? obj("status", 0, "message", en ? "No such article" : "文章不存在")
                        : obj("status", 1, "data", article(r, "news", lang, null)));
            }
            case "App.Topic.Index":
                return ok(obj("status", 1, "data", page(rows("topics", lang), q, r -> article(r, "topics", lang, user))));
            case "App.Topic.TopicDetail": {
                JsonObject r = find(rows("topics", lang), "id", q.get("id"));
                return ok(r == null ? obj("status", 0, "message", en ? "No such topic" : "专题不存在")
                        : obj("status", 1, "data", article(r, "topics", lang, user)));
            }
            case "App.Topic.TopicFavorite": {
                // The app sends the same call to favourite and to unfavourite: it toggles.
                String aid = q.get("id");
                if (user == null) {
                    return ok(obj("status", 0, "msg", en ? "Please log in first" : "请先登录"));
                }
                if (find(rows("topics", lang), "aid", aid) == null) {
                    return ok(obj("status", 0, "msg", en ? "No such topic" : "专题不存在"));
                }
                boolean added = !user.favorites.remove(aid);
                if (added) {
                    user.favorites.add(aid);
                }
                return ok(obj("status", 1, "msg", added ? (en ? "Added to favourites" : "收藏成功") : (en ? "Removed from favourites" : "已取消收藏")));
            }
            case "App.Topic.UserFavorite": {
                if (user == null) {
                    return ok(obj("status", 0, "message", en ? "Please log in first" : "请先登录"));
                }
                List<JsonObject> favorites = new ArrayList<>();
                for (String aid : user.favorites) {
                    favorites.add(0, find(rows("topics", lang), "aid", aid));
                }
                return ok(obj("status", 1, "data", page(favorites, q, r -> article(r, "topics", lang, user))));
            }
            case "App.User.Login": {
                User u = byName(name);
                if (u == null) {
                    return ok(obj("status", 0, "message", closed.contains(name) ? (en ? "This account has been closed" : "该账号已注销")
                            : (en ? "No account with this email" : "账号不存在")));
                }
                if (u.password == null || !u.password.equals(q.get("password"))) {
                    return ok(obj("status", 0, "message", en ? "Wrong password" : "密码错误"));
                }
                return ok(obj("status", 1, "userinfo", info(u)));
            }
            case "App.User.Register": {
                String password = q.get("password");
                if (empty(name) || empty(password)) {
                    return ok(obj("status", 0, "message", en ? "Enter an email and a password" : "请输入邮箱和密码"));
                }
                if (!password.equals(q.get("repassword"))) {
                    return ok(obj("status", 0, "message", en ? "The passwords do not match" : "两次输入的密码不一致"));
                }
                if (byName(name) != null) {
                    return ok(obj("status", 0, "message", en ? "This email is already registered" : "该邮箱已注册"));
                }
                closed.remove(name);
                return ok(obj("status", 1, "userinfo", info(addUser(name, password, q.get("country")))));
            }
            case "App.User.SendCode": {
                String mobile = q.get("mobile");
                if (mobile == null || !mobile.matches("\\d{6,15}")) {
                    return ok(obj("status", 0, "message", en ? "Invalid phone number" : "手机号格式错误"));
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                log("SMS code for " + mobile + ": " + code);
                return ok(obj("status", 1, "message", en ? "Code sent" : "验证码已发送"));
            }
            case "App.User.Codelogin": {
                // A number that has no account yet gets one on its first login.
                String mobile = q.get("mobile");
                if (mobile == null || !String.valueOf(q.get("code")).equals(smsCodes.get(mobile))) {
                    return ok(obj("status", 0, "message", en ? "Wrong verification code" : "验证码错误"));
                }
                smsCodes.remove(mobile);
                User u = byName(mobile);
                if (u == null) {
                    closed.remove(mobile);
                    u = addUser(mobile, null, "");
                }
                return ok(obj("status", 1, "userinfo", info(u)));
            }
            case "App.User.Logout": {
                // The settings' "cancel account" sends this: the account is closed.
                if (user == null) {
                    return ok(obj("status", 0, "message", en ? "No such user" : "用户不存在"));
                }
                users.remove(user);
                closed.add(user.name);
                log("account closed: " + user.name);
                return ok(obj("status", 1, "message", en ? "Account closed" : "账号已注销"));
            }
            case "App.User.UpdatePwd": {
                User u = byName(name);
                String password = q.get("newpassword");
                if (u == null || u.password == null || !u.password.equals(q.get("oldpassword"))) {
                    return ok(obj("status", 0, "message", en ? "The old password is wrong" : "原密码错误"));
                }
                if (password == null || password.length() < 8 || !password.equals(q.get("repassword"))) {
                    return ok(obj("status", 0, "message", en ? "The new passwords do not match" : "两次输入的新密码不一致"));
                }
                u.password = password;
                return ok(obj("status", 1, "message", en ? "Password changed" : "密码修改成功"));
            }
            case "App.User.ResetPwd": {
                User u = byName(q.get("email"));
                if (u == null) {
                    return ok(obj("status", 0, "message", en ? "This email is not registered" : "该邮箱未注册"));
                }
                log("password reset link mailed to " + u.name);
                return ok(obj("status", 1, "message", en ? "A reset link has been sent to your email" : "重置密码的链接已发送到您的邮箱"));
            }
            case "App.Site.Index": {
                JsonObject site = rows("site", lang).get(0).deepCopy();
                site.addProperty("logo", "{base}/img/" + site.get("logo").getAsString());
                return ok(obj("siteinfo", site));
            }
            case "App.Site.ContactList":
                return ok(obj("phoneList", rows("contacts", lang)));
            case "App.Product.Index":
                return ok(categories(q.get("id"), en));
            case "App.Databag.Download":
                return ok(obj("status", 1, "data", obj("title", DATABAG_TITLE, "path", "{base}/databag/" + DATABAG_TITLE + ".zip")));
            case "App.Feedback.UploadFile": {
                byte[] file = multipartFile(ex);
                if (file == null || file.length == 0 || file.length > MAX_UPLOAD) {
                    return obj("ret", 400, "msg", file == null || file.length == 0 ? "缺少上传文件" : "文件不能超过2M");
                }
                String path = "/upload/" + (uploads.size() + 1) + ".jpeg";
                uploads.put(path, file);
                return ok(obj("url", "{base}" + path));
            }
            case "App.Feedback.InfoSubmit": {
                String content = q.get("content");
                if (user == null) {
                    return obj("ret", 400, "msg", en ? "Please log in first" : "请先登录");
                }
                if (empty(content)) {
                    return obj("ret", 400, "msg", en ? "Feedback is empty" : "反馈内容不能为空");
                }
                feedback.add(new String[]{user.id, content, q.get("img")});
                log("feedback from " + user.name + ": " + content + " " + q.get("img"));
                return ok(obj("status", 1));
            }
            default:
                return obj("ret", 400, "msg", "非法请求：" + service);
        }
    }

    /** id 0: the top categories; a top category's id: its subcategories, each with its leaves in "cate". */
    private JsonObject categories(String id, boolean en) {
        String key = en ? "name_en" : "name";
        Element parent = "0".equals(id) ? catalogue.get(en ? "en" : "cn") : null;
        for (Element c : children(catalogue.get(en ? "en" : "cn"))) {
            if (c.getAttribute("id").equals(id)) {
                parent = c;
            }
        }
        if (parent == null) {
            return obj("status", 0, "message", en ? "No such category" : "分类不存在");
        }
        JsonArray list = new JsonArray();
        for (Element c : children(parent)) {
            JsonObject o = obj("id", c.getAttribute("id"), key, c.getAttribute("name"));
            if (!"0".equals(id)) {
                JsonArray cate = new JsonArray();
                for (Element leaf : children(c)) {
                    cate.add(obj("id", leaf.getAttribute("id"), key, leaf.getAttribute("name")));
                }
                o.add("cate", cate);
            }
            list.add(o);
        }
        return obj("status", 1, "data", list);
    }

    /** A news or topic row as the app reads it: picture and page links, excerpt, and for topics the user's favourite mark. */
    private JsonObject article(JsonObject row, String table, String lang, User user) {
        JsonObject o = row.deepCopy();
        String thumbnail = o.get("thumbnail").getAsString();
        o.addProperty("thumbnail", thumbnail.isEmpty() ? "" : "{base}/img/" + thumbnail);
        o.addProperty("post_excerpt", o.get("post_content").getAsString().replaceAll("</p>.*", "").replaceAll("<[^>]*>", ""));
        o.addProperty("url", "{base}/page/" + table + "/" + o.get("id").getAsString() + "?lang=" + lang);
        if (o.has("aid")) {
            o.addProperty("uid", user == null ? "" : user.id);
            o.addProperty("is_collect", user != null && user.favorites.contains(o.get("aid").getAsString()) ? 1 : 0);
        }
        return o;
    }

    /** page counts from 0. */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> q, Function<JsonObject, JsonObject> item) {
        int size = number(q.get("pagesize"), 20);
        int from = Math.max(0, number(q.get("page"), 0) * size);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            list.add(item.apply(rows.get(i)));
        }
        return list;
    }

    private String html(String path, String lang) {
        String[] p = path.split("/");
        JsonObject r = "site".equals(p[0]) ? rows("site", lang).get(0)
                : p.length == 2 && tables.containsKey(p[0] + "_" + lang) ? find(rows(p[0], lang), "id", p[1]) : null;
        if (r == null) {
            return null;
        }
        String title = r.has("post_title") ? r.get("post_title").getAsString() : "";
        String body = r.has("post_content") ? r.get("post_content").getAsString() : r.get("content").getAsString();
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** The zip laid out as UpdateActivity.getCachePath and getCacheImgPath read it once unpacked into CACHE_PATH/<title>. */
    private byte[] buildDatabag() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Set<String> images = new TreeSet<>();
            for (String name : new String[]{"category", "category_en", "product", "product_en"}) {
                byte[] xml = Files.readAllBytes(new File(DATA, "databag/" + name + ".xml").toPath());
                Matcher m = Pattern.compile("\"([\\w-]+\\.png)\"").matcher(new String(xml, StandardCharsets.UTF_8));
                while (m.find()) {
                    images.add(m.group(1));
                }
                put(zip, DATABAG_TITLE + "/" + name.split("_")[0] + "_" + DATABAG_TITLE.substring(4) + (name.endsWith("_en") ? "_en" : "") + ".xml", xml);
            }
            for (String image : images) {
                put(zip, DATABAG_TITLE + "/data_imgs/" + image, png(image));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Placeholder picture: one solid colour, picked from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.35f, 0.85f);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The "file" part of a multipart/form-data request body. */
    private static byte[] multipartFile(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.contains("boundary=")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    private User addUser(String name, String password, String country) {
        User u = new User(String.valueOf(++lastUid), name, password, country == null ? "" : country);
        users.add(u);
        return u;
    }

    private User byName(String name) {
        for (User u : users) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private User byId(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject info(User u) {
        return obj("username", u.name, "user_id", u.id, "country", u.country);
    }

    private List<JsonObject> rows(String table, String lang) {
        return tables.get(table + "_" + lang);
    }

    private static JsonObject find(List<JsonObject> rows, String key, String value) {
        for (JsonObject r : rows) {
            if (r.has(key) && r.get(key).getAsString().equals(value)) {
                return r;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** A data file: a header line of field names, then one tab-separated row a line. */
    private static List<JsonObject> readTable(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String[] fields = lines.get(0).split("\t");
        List<JsonObject> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            JsonObject row = new JsonObject();
            for (int i = 0; i < fields.length; i++) {
                row.addProperty(fields[i], cells[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    private JsonObject ok(JsonObject data) {
        return obj("ret", 200, "msg", "", "data", data);
    }

    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String lang(Map<String, String> q) {
        return "en".equals(q.get("lang")) ? "en" : "cn";
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String line) {
        System.out.println("[standin] " + line);
    }
}
