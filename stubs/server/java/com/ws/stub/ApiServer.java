// Stand-in for the app's API server (the real one is not available): a small in-memory HTTP server
// that answers the app's "mod"/"action" form POSTs with the same JSON envelope
// {"status":1,"msg":"...","data":{...},"list":[...]} and serves the images and pages it links to.
// State is seeded from stubs/server/data.json (or the file named by the system property ws.stub.data)
// and lives only for the run. SMS codes are "sent" by printing "[SMS] <phone> code <code>" to stdout.
// Run: java -cp <classes>:<gson jar> com.ws.stub.ApiServer [port]   (from the repository root)
package com.ws.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ApiServer {

    /** Handles one "mod/action"; returns the whole reply envelope. */
    interface Action {
        JsonObject handle(Request r);
    }

    /** The merged request parameters (query string, then body) and the Host to build links from. */
    static final class Request {
        final Map<String, String> params;
        final Map<String, byte[]> files;
        final String host;

        Request(Map<String, String> params, Map<String, byte[]> files, String host) {
            this.params = params;
            this.files = files;
            this.host = host;
        }

        /** The parameter trimmed, or "" when absent. */
        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** Absolute link to a file served under /files/. */
        String fileUrl(String name) {
            return "http://" + host + "/files/" + name;
        }
    }

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final String[] PUBLIC_USER_FIELDS = {"id", "uid", "u_username", "showname", "u_phone",
            "u_token", "u_trade_password", "u_avatar", "is_company"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Action> actions = new HashMap<>();
    /** All the state: the seed as loaded, changed by the actions. Other *Actions classes keep theirs here. */
    final JsonObject seed;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final JsonArray users;
    private final JsonArray home;
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final File filesDir = new File("stubs/server/files");
    private HttpServer server;
    private ExecutorService executor;

    private ApiServer(JsonObject seed) {
        this.seed = seed;
        users = seed.getAsJsonArray("users");
        home = seed.getAsJsonArray("home");
        actions.put("login/login", this::login);
        actions.put("register/index", this::agreement);
        actions.put("register/sendCode", r -> sendCode(r, false));
        actions.put("register/register", this::register);
        actions.put("findpass/code", r -> sendCode(r, true));
        actions.put("findpass/findPass", this::findPass);
        actions.put("rz_index/index", this::homeIndex);
        actions.put("upload/index", this::upload);
        IdentityActions.register(this);
        SignActions.register(this);
        VideoActions.register(this);
        AttachmentActions.register(this);
        FormActions.register(this);
        PayActions.register(this);
        ListActions.register(this);
    }

    /** Registers the handler of one "mod/action". */
    void on(String modAction, Action action) {
        actions.put(modAction, action);
    }

    public static ApiServer start(int port) throws IOException {
        String dataPath = System.getProperty("ws.stub.data", "stubs/server/data.json");
        String seed = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        ApiServer s = new ApiServer(JsonParser.parseString(seed).getAsJsonObject());
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::serve);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to the phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API server on " + s.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (!hasSessionCookie(ex)) {
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + randomHex(16) + "; Path=/");
            }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/agreement.html")) {
                serveFile(ex, "agreement.html");
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else {
                serveApi(ex);
            }
        } finally {
            ex.close();
        }
    }

    private static boolean hasSessionCookie(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        return cookies != null && String.join(";", cookies).contains("PHPSESSID=");
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] uploaded;
        synchronized (this) {
            uploaded = uploads.get(name);
        }
        if (uploaded != null) {
            send(ex, 200, "application/octet-stream", uploaded);
            return;
        }
        File f = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void serveApi(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Request r = new Request(params, files, host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            String key = r.get("mod") + "/" + r.get("action");
            Action action = actions.get(key);
            synchronized (this) {
                reply = action == null ? fail("未知接口: " + key) : action.handle(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail("服务器内部错误: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Text parts go to params, file parts (those with a filename) to files, by field name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- Reply envelope ----

    static JsonObject ok(String msg, JsonObject data, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        if (list != null) {
            o.add("list", list);
        }
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- Actions ----

    private JsonObject login(Request r) {
        String phone = r.get("phone");
        String pass = r.get("pass");
        if (phone.isEmpty() || pass.isEmpty()) {
            return fail("用户名或密码不能为空");
        }
        JsonObject user = findUser("u_phone", phone);
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (!pass.equals(str(user, "password"))) {
            return fail("密码错误");
        }
        return ok("登录成功", publicUser(user, r), null);
    }

    private JsonObject agreement(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("status", "1");
        data.addProperty("title", "《用户服务协议》");
        data.addProperty("url", "http://" + r.host + "/agreement.html");
        return ok("获取成功", data, null);
    }

    /** register/sendCode (the phone must be new) and findpass/code (the phone must be registered). */
    private JsonObject sendCode(Request r, boolean mustBeRegistered) {
        String phone = r.get("phone");
        if (!PHONE.matcher(phone).matches()) {
            return fail("手机号格式不正确");
        }
        boolean registered = findUser("u_phone", phone) != null;
        if (registered && !mustBeRegistered) {
            return fail("该手机号已注册");
        }
        if (!registered && mustBeRegistered) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS] " + phone + " code " + code);
        return ok("验证码已发送", null, null);
    }

    private JsonObject register(Request r) {
        String phone = r.get("phone");
        String pass = r.get("pass");
        String code = r.get("code");
        if (phone.isEmpty()) {
            return fail("手机号不能为空");
        }
        if (pass.isEmpty()) {
            return fail("密码不能为空");
        }
        if (code.isEmpty()) {
            return fail("验证码不能为空");
        }
        if (findUser("u_phone", phone) != null) {
            return fail("该手机号已注册");
        }
        if (!code.equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(maxNumber("id") + 1));
        user.addProperty("uid", String.valueOf(maxNumber("uid") + 1));
        user.addProperty("u_username", phone);
        user.addProperty("showname", "用户" + phone.substring(phone.length() - 4));
        user.addProperty("u_phone", phone);
        user.addProperty("password", pass);
        user.addProperty("u_token", "tok-" + randomHex(16));
        user.addProperty("u_trade_password", "");
        user.addProperty("u_avatar", "avatar.png");
        user.addProperty("is_company", "0");
        users.add(user);
        return ok("注册成功", publicUser(user, r), null);
    }

    private JsonObject findPass(Request r) {
        String phone = r.get("phone");
        String pass1 = r.get("pass1");
        JsonObject user = findUser("u_phone", phone);
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (!r.get("code").equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        if (pass1.isEmpty()) {
            return fail("新密码不能为空");
        }
        if (!pass1.equals(r.get("pass2"))) {
            return fail("两次输入的密码不一致");
        }
        user.addProperty("password", pass1);
        codes.remove(phone);
        return ok("密码修改成功", null, null);
    }

    private JsonObject homeIndex(Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return fail("请先登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("showname", str(user, "showname"));
        JsonArray list = new JsonArray();
        for (JsonElement e : home) {
            JsonObject item = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("title", str(item, "title"));
            row.addProperty("icon", r.fileUrl(str(item, "icon")));
            row.addProperty("url", str(item, "url"));
            list.add(row);
        }
        return ok("获取成功", data, list);
    }

    /** upload/index: keeps the multipart file, answers its server path ("paths"), "pre" and "url". */
    private JsonObject upload(Request r) {
        if (user(r) == null) {
            return fail("请先登录");
        }
        if (r.files.isEmpty()) {
            return fail("没有上传文件");
        }
        String name = "up_" + (uploads.size() + 1) + "_" + randomHex(4) + ".dat";
        uploads.put(name, r.files.values().iterator().next());
        JsonObject data = new JsonObject();
        data.addProperty("paths", "/files/" + name);
        data.addProperty("pre", "http://" + r.host);
        data.addProperty("url", r.fileUrl(name));
        return ok("上传成功", data, null);
    }

    // ---- State helpers ----

    /** The user whose u_token the request carries, or null. */
    JsonObject user(Request r) {
        return findUser("u_token", r.get("u_token"));
    }

    /** The business of that id, or null. */
    JsonObject business(String id) {
        return find(seed.getAsJsonArray("business"), "id", id);
    }

    /** The first object of the array whose field has the value; an empty value matches none. */
    static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            if (!value.isEmpty() && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }


    JsonObject findUser(String field, String value) {
        return find(users, field, value);
    }

    private long maxNumber(String field) {
        long max = 0;
        for (JsonElement e : users) {
            max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), field)));
        }
        return max;
    }

    /** The user's fields the app may see, with the avatar as an absolute link. */
    private static JsonObject publicUser(JsonObject user, Request r) {
        JsonObject data = new JsonObject();
        for (String field : PUBLIC_USER_FIELDS) {
            data.addProperty(field, str(user, field));
        }
        data.addProperty("u_avatar", r.fileUrl(str(user, "u_avatar")));
        return data;
    }

    static String str(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
