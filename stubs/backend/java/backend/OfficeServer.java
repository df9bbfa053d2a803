// Stand-in for the county registration office's server, which can't be had here.
// A small HTTP server (com.sun.net.httpserver + gson) that answers every call the app makes
// from the in-memory State, which starts from /seed.json. The app's fixed
// host names reach it through the JVM's http.proxyHost/http.proxyPort (useAsJvmProxy), so it routes
// on the request path alone. SMS codes are written to stderr instead of being sent.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfficeServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String ROOT = "/yzdadmin";
    private static final String API = ROOT + "/api/";
    private static final String UPLOAD = "/upload/";
    /** Calls that need a logged-in session. */
    private static final Set<String> SESSION_CALLS = new HashSet<>(Arrays.asList(
            "appUser/modimyself.action", "appUser/uppwd.action", "bookIn/toModify.action",
            "bookIn/save.action", "bookIn/modifyDengji.action", "bookIn/del.action",
            "appMy/result.action", "appMy/modifyQuyu.action", "appMy/info.action",
            "yuyue/save.action", "appMy/myyuyue.action", "yuyue/cancel.action",
            "appUser/getNoticeList.action", "appUser/addAdvice.action"));
    private static final String[] USER_FIELDS = {"u_account", "u_phone", "u_name", "u_sex", "u_jiguan",
            "u_email", "u_img", "identity", "id_front_img", "id_rear_img"};

    private final HttpServer mServer;
    private final State mState;
    private final Random mRandom = new Random();

    private OfficeServer(HttpServer server, State state) {
        mServer = server;
        mState = state;
    }

    /** Loads /seed.json and listens on 127.0.0.1 at the port (0: a free one). */
    public static OfficeServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final OfficeServer office = new OfficeServer(server, State.load());
            server.createContext("/", office::handle);
            server.start();
            return office;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Sends every plain-HTTP request of this JVM to this server. */
    public void useAsJvmProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public void stop() {
        mServer.stop(0);
    }

    public State state() {
        return mState;
    }

    public static void main(String[] args) {
        OfficeServer office = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.err.println("office server stand-in on 127.0.0.1:" + office.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req req = new Req(ex);
            synchronized (mState) {
                if (path.startsWith(ROOT + UPLOAD)) {
                    serveUpload(ex, path.substring(ROOT.length() + UPLOAD.length()));
                    return;
                }
                if (path.equals("/tabsub/biaogePage.action")) {
                    String html = biaogePage(ex.getRequestURI().getRawQuery());
                    send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
                            (html == null ? "<html><body>表格不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject answer = path.startsWith(API) ? api(path.substring(API.length()), req) : null;
                send(ex, answer == null ? 404 : 200, "application/json;charset=UTF-8",
                        GSON.toJson(answer == null ? fail("未知的请求") : answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String call, Req req) {
        State s = mState;
        switch (call) {
            case "appUser/login.action": return login(req);
            case "appVerifyCode/code.action": return smsCode(req.get("v"));
            case "appUser/reg.action": return register(req);
            case "appUser/forGetPwd.action": return resetPassword(req);
            case "appUser/uploadFiles.action": return upload(req);
            case "appHomePage/newsListNoBody.action": return newsList();
            case "appHomePage/showNews.action": return page(s.news(req.get("news.id")));
            case "appHomePage/shoufei.action": return page(s.fees);
            case "appMy/about.action": return page(s.about);
            case "bookIn/category.action": return obj("status", true, "body", s.categories);
            case "bookIn/bookInList.action": return bookInList(req.get("id"));
            case "appMy/areaList.action": return ok(s.areas);
            case "appHomePage/noticeAll.action": return waitingCounts();
            case "yuyue/category.action": return ok(obj("param", s.slots, "myservice", s.windows));
            default: break;
        }
        if (!SESSION_CALLS.contains(call)) return null;
        State.User u = s.user(s.sessions.get(req.session()));
        if (u == null) return fail("no_login");
        switch (call) {
            case "appUser/modimyself.action": return modifyUser(u, req);
            case "appUser/uppwd.action": return changePassword(u, req);
            case "bookIn/toModify.action": return toModify(u, req.get("id"));
            case "bookIn/save.action": return save(u, req);
            case "bookIn/modifyDengji.action": return modifyRecord(u, req);
            case "bookIn/del.action": return deleteRecord(u, req.get("id"));
            case "appMy/result.action": return results(u);
            case "appMy/modifyQuyu.action": return modifyArea(u, req);
            case "appMy/info.action": return overview(u);
            case "yuyue/save.action": return saveAppointment(u, req);
            case "appMy/myyuyue.action": return appointments(u);
            case "yuyue/cancel.action": return cancelAppointment(u, req.get("id"));
            case "appUser/getNoticeList.action": return notices(u);
            default: return addAdvice(u, req.get("msg"));
        }
    }

    // ---- users

    private JsonObject login(Req req) {
        State.User u = mState.userByLogin(req.get("user.email_phone"));
        if (u == null || !u.u_pwd.equals(req.get("user.u_pwd"))) return fail("用户名或密码错误");
        String sid = UUID.randomUUID().toString().replace("-", "");
        mState.sessions.put(sid, u.user_id);
        req.mEx.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        return obj("status", true, "user", obj("user_id", u.user_id, "u_account", u.u_account, "u_phone", u.u_phone,
                "u_email", u.u_email, "u_name", u.u_name, "u_img", u.u_img, "u_grade", u.u_grade));
    }

    private JsonObject smsCode(String phone) {
        if (empty(phone)) return fail("请输入手机号码");
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mState.smsCodes.put(phone, code);
        System.err.println("[sms] " + phone + " -> " + code);
        return mess("验证码已发送");
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(mState.smsCodes.get(phone));
    }

    private JsonObject register(Req req) {
        String name = req.get("user.u_account"), identity = req.get("user.identity"), phone = req.get("user.u_phone");
        String pwd = req.get("user.u_pwd");
        if (empty(name) || empty(identity) || empty(phone) || empty(pwd)) return fail("请填写完整的注册信息");
        if (mState.userByPhone(phone) != null) return fail("该手机号已注册");
        if (!codeMatches(phone, req.get("user.verifyCode"))) return fail("验证码错误");
        State.User u = new State.User();
        u.user_id = mState.newId();
        u.u_account = name;
        u.identity = identity;
        u.u_phone = phone;
        u.u_pwd = pwd;
        mState.users.add(u);
        mState.smsCodes.remove(phone);
        return mess("注册成功");
    }

    private JsonObject resetPassword(Req req) {
        String phone = req.get("user.u_phone"), pwd = req.get("user.u_newpwd");
        if (empty(phone) || empty(pwd)) return fail("请填写完整的信息");
        if (!codeMatches(phone, req.get("user.verifyCode"))) return fail("验证码错误");
        State.User u = mState.userByPhone(phone);
        if (u == null) return fail("该手机号未注册");
        u.u_pwd = pwd;
        mState.smsCodes.remove(phone);
        return mess("密码重置成功");
    }

    private JsonObject modifyUser(State.User u, Req req) {
        State.User other = mState.userByPhone(req.get("user.u_phone"));
        if (other != null && other != u) return fail("该手机号已被其他用户使用");
        for (String field : USER_FIELDS) {
            String value = req.get("user." + field);
            if (value == null) continue;
            int i = value.indexOf(UPLOAD);
            if (field.endsWith("img") && i > 0) {
                value = value.substring(i); // a full image URL: keep the "/upload/..." path
            }
            try {
                State.User.class.getField(field).set(u, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return mess("修改成功");
    }

    private JsonObject changePassword(State.User u, Req req) {
        String old = req.get("user.u_oldpwd"), pwd = req.get("user.u_newpwd");
        if (empty(old) || empty(pwd)) return fail("请填写完整的信息");
        if (!old.equals(u.u_pwd)) return fail("原密码错误");
        u.u_pwd = pwd;
        return mess("密码修改成功");
    }

    // ---- files and pages

    private JsonObject upload(Req req) {
        if (req.mFile == null) return fail("未收到文件");
        String ext = req.mFileName.contains(".") ? req.mFileName.substring(req.mFileName.lastIndexOf('.')) : "";
        String name = "f" + mState.newId() + (ext.matches("\\.[A-Za-z0-9]{1,5}") ? ext : ".png");
        mState.uploads.put(name, req.mFile);
        return mess(UPLOAD + name);
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        byte[] data = mState.uploads.get(name);
        if (data == null && !name.contains("/") && !name.contains("..")) {
            InputStream in = OfficeServer.class.getResourceAsStream(UPLOAD + name);
            data = in == null ? null : readAll(in);
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        send(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
    }

    private JsonObject newsList() {
        JsonArray list = new JsonArray();
        for (State.Page p : mState.news) {
            if (!p.page) list.add(obj("id", p.id, "title", p.title));
        }
        return ok(list);
    }

    private JsonObject page(State.Page p) {
        return p == null ? fail("文章不存在") : ok(obj("title", p.title, "body", p.body));
    }

    // ---- book-in records

    private JsonObject bookInList(String vid) {
        State.Business b = mState.businesses.get(vid);
        return b == null ? fail("业务不存在") : ok(business(vid, b));
    }

    private JsonObject business(String vid, State.Business b) {
        JsonArray tables = new JsonArray();
        for (String type : b.tables) {
            tables.add(obj("sname", mState.tables.get(type).sname, "type", type));
        }
        return obj("variable", obj("id", vid, "chuangkouName", State.find(mState.windows, b.chuangkou).name,
                "content", b.content), "bookInList", tables);
    }

    private State.Record ownRecord(State.User u, String id) {
        State.Record r = mState.record(id);
        return r != null && r.userId.equals(u.user_id) ? r : null;
    }

    private JsonObject toModify(State.User u, String id) {
        State.Record r = ownRecord(u, id);
        if (r == null) return fail("登记记录不存在");
        JsonObject answer = business(r.vid, mState.businesses.get(r.vid));
        JsonArray images = new JsonArray();
        for (String url : r.images) {
            images.add(obj("url", url));
        }
        answer.add("images", images);
        return ok(answer);
    }

    private JsonObject save(State.User u, Req req) {
        String vid = req.get("variableId");
        String biaogeData = req.get("biaogeData");
        if (vid == null) { // from a web page: `type` is the business, "table.field" the data
            vid = req.get("type");
        }
        State.Business b = vid == null ? null : mState.businesses.get(vid);
        if (b == null) return fail("业务不存在");
        if (req.get("variableId") == null) {
            Map<String, String> data = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : req.mParams.entrySet()) {
                String key = e.getKey();
                int dot = key.indexOf('.');
                if (key.equals("type")) continue;
                String type = dot < 0 ? b.tables.get(0) : key.substring(0, dot);
                String pair = key.substring(dot + 1) + "=" + enc(e.getValue());
                data.put(type, data.containsKey(type) ? data.get(type) + "&" + pair : pair);
            }
            biaogeData = joinTables(data);
        }
        State.Record r = new State.Record();
        r.id = mState.newId();
        r.userId = u.user_id;
        r.vid = vid;
        r.time = System.currentTimeMillis();
        r.biaogeData = biaogeData == null ? "" : biaogeData;
        r.images = splitUrls(req.get("urls"));
        mState.records.add(r);
        return mess("保存成功");
    }

    private JsonObject modifyRecord(State.User u, Req req) {
        State.Record r = ownRecord(u, req.get("id"));
        if (r == null) return fail("登记记录不存在");
        Map<String, String> data = splitTables(r.biaogeData);
        data.putAll(splitTables(req.get("biaogeData"))); // tables sent again replace the old ones
        r.biaogeData = joinTables(data);
        if (req.get("urls") != null) r.images = splitUrls(req.get("urls"));
        r.status = "0";
        r.remark = "";
        r.time = System.currentTimeMillis();
        return mess("修改成功");
    }

    private JsonObject deleteRecord(State.User u, String id) {
        State.Record r = ownRecord(u, id);
        if (r == null) return fail("登记记录不存在");
        mState.records.remove(r);
        return mess("删除成功");
    }

    private JsonObject results(State.User u) {
        List<State.Record> mine = new ArrayList<>();
        for (State.Record r : mState.records) {
            if (r.userId.equals(u.user_id)) mine.add(r);
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray list = new JsonArray();
        for (State.Record r : mine) {
            JsonArray tables = new JsonArray();
            for (String type : splitTables(r.biaogeData).keySet()) {
                State.Table t = mState.tables.get(type);
                tables.add(obj("typeName", t == null ? type : t.sname));
            }
            State.Option area = State.find(mState.areas, r.quyu);
            list.add(obj("id", r.id, "ywName", mState.businesses.get(r.vid).name, "status", r.status,
                    "quyuName", area == null ? "" : area.name, "remark", r.remark,
                    "adate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.time)), "biaogeData", tables));
        }
        return ok(list);
    }

    private JsonObject modifyArea(State.User u, Req req) {
        State.Record r = ownRecord(u, req.get("id"));
        if (r == null) return fail("登记记录不存在");
        State.Option area = State.find(mState.areas, req.get("quyu"));
        if (area == null || area.id.equals("-1")) return fail("请选择网点");
        r.quyu = area.id;
        return mess("变更网点成功");
    }

    private JsonObject overview(State.User u) {
        List<State.Record> pending = new ArrayList<>();
        int total = 0;
        for (State.Record r : mState.records) {
            if (r.userId.equals(u.user_id)) total++;
            if (r.status.equals("0")) pending.add(r);
        }
        pending.sort((a, b) -> Long.compare(a.time, b.time));
        int place = 0;
        for (int i = 0; i < pending.size() && place == 0; i++) {
            if (pending.get(i).userId.equals(u.user_id)) place = i + 1;
        }
        return ok(obj("totalBookIn", total, "lineUp", place));
    }

    // ---- appointments

    private JsonObject saveAppointment(State.User u, Req req) {
        State.Appointment a = new State.Appointment();
        a.wd = req.get("yuyue.wd");
        a.lx = req.get("yuyue.lx");
        a.day = req.get("yuyue.day");
        a.timeid = req.get("yuyue.timeid");
        a.master = req.get("yuyue.master");
        a.utel = req.get("yuyue.utel");
        if (State.find(mState.places, a.wd) == null) return fail("请选择预约网点");
        if (State.find(mState.windows, a.lx) == null) return fail("请选择办理窗口");
        if (mState.slot(a.timeid) == null) return fail("请选择预约时间");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            a.day = format.format(format.parse(a.day == null ? "" : a.day));
        } catch (ParseException e) {
            return fail("预约日期不正确");
        }
        a.id = mState.newId();
        a.userId = u.user_id;
        mState.appointments.add(a);
        return mess("预约成功");
    }

    private JsonObject appointments(State.User u) {
        JsonArray list = new JsonArray();
        for (State.Appointment a : mState.appointments) {
            if (a.userId.equals(u.user_id) && !a.cancelled) {
                list.add(obj("id", a.id, "wdName", State.find(mState.places, a.wd).name,
                        "lxName", State.find(mState.windows, a.lx).name, "day", a.day, "timeName", mState.slot(a.timeid).text));
            }
        }
        return ok(list);
    }

    private JsonObject cancelAppointment(State.User u, String id) {
        for (State.Appointment a : mState.appointments) {
            if (a.id.equals(id) && a.userId.equals(u.user_id) && !a.cancelled) {
                a.cancelled = true;
                return mess("已取消预约");
            }
        }
        return fail("预约不存在");
    }

    private JsonObject waitingCounts() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonArray list = new JsonArray();
        for (State.Option w : mState.windows) {
            int n = 0;
            for (State.Appointment a : mState.appointments) {
                if (a.lx.equals(w.id) && a.day.equals(today) && !a.cancelled) n++;
            }
            list.add(obj("sname", w.name, "waitNum", n));
        }
        return ok(list);
    }

    // ---- messages

    private JsonObject notices(State.User u) {
        JsonArray list = new JsonArray();
        for (State.Notice n : mState.notices) {
            if (n.userId.equals(u.user_id)) list.add(obj("id", n.id, "title", n.title, "msg", n.msg, "n_date", n.n_date));
        }
        return ok(list);
    }

    private JsonObject addAdvice(State.User u, String msg) {
        if (empty(msg) || msg.trim().isEmpty()) return fail("请填写意见内容");
        State.Advice a = new State.Advice();
        a.id = mState.newId();
        a.userId = u.user_id;
        a.msg = msg;
        a.time = System.currentTimeMillis();
        mState.advices.add(a);
        return mess("提交成功，感谢您的意见");
    }

    // ---- the table form page

    /**
     * The form of the table that jumppath names ("/miniweb/001/w_diya.jsp"), filled from
     * biaogeData ("type:::a=1&b=2", URL-encoded values) or else from the stored record `id`.
     * The app puts biaogeData into the query unencoded, so it runs up to the last "&id=".
     */
    private String biaogePage(String query) {
        String q = query == null ? "" : query;
        String data = "";
        int start = q.indexOf("biaogeData=");
        if (start >= 0) {
            int end = q.lastIndexOf("&id=") > start ? q.lastIndexOf("&id=") : q.length();
            data = q.substring(start + "biaogeData=".length(), end);
            q = q.substring(0, start) + q.substring(end);
        }
        if (!data.contains(":::")) data = dec(data);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(q, params);
        String jump = params.get("jumppath");
        String type = jump == null ? null : mState.tableOfFile(jump.substring(jump.lastIndexOf('/') + 1));
        if (type == null) return null;
        State.Table table = mState.tables.get(type);
        String filled = splitTables(data).get(type);
        State.Record r = mState.record(params.get("id"));
        if (filled == null && r != null) filled = splitTables(r.biaogeData).get(type);
        Map<String, String> values = new LinkedHashMap<>();
        parseForm(filled, values);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(table.sname)).append("</title></head><body><h3>").append(esc(table.sname))
                .append("</h3><form id=\"biaoge\" name=\"").append(type).append("\" action=\"#\">");
        for (Map.Entry<String, String> f : table.fields.entrySet()) {
            String value = values.get(f.getKey());
            html.append("<p><label>").append(esc(f.getValue())).append(" <input name=\"").append(esc(f.getKey()))
                    .append("\" value=\"").append(esc(value == null ? "" : value)).append("\"></label></p>");
        }
        return html.append("</form></body></html>").toString();
    }

    // ---- helpers

    private static Map<String, String> splitTables(String biaogeData) {
        Map<String, String> tables = new LinkedHashMap<>();
        if (biaogeData == null) return tables;
        for (String part : biaogeData.split(";;;")) {
            int i = part.indexOf(":::");
            if (i > 0) tables.put(part.substring(0, i), part.substring(i + 3));
        }
        return tables;
    }

    private static String joinTables(Map<String, String> tables) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : tables.entrySet()) {
            sb.append(sb.length() > 0 ? ";;;" : "").append(e.getKey()).append(":::").append(e.getValue());
        }
        return sb.toString();
    }

    private static List<String> splitUrls(String urls) {
        List<String> list = new ArrayList<>();
        for (String url : (urls == null ? "" : urls).split(",")) {
            if (!url.trim().isEmpty()) list.add(url.trim());
        }
        return list;
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    private static JsonObject ok(Object successMsg) {
        return obj("status", true, "successMsg", successMsg);
    }

    private static JsonObject mess(String mess) {
        return obj("status", true, "mess", mess);
    }

    private static JsonObject fail(String mess) {
        return obj("status", false, "mess", mess);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = dec(i < 0 ? pair : pair.substring(0, i));
            if (!key.isEmpty()) into.put(key, i < 0 ? "" : dec(pair.substring(i + 1)));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** One request: query and form parameters, the uploaded `file` part, the session cookie. */
    private static class Req {
        private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
        final HttpExchange mEx;
        final Map<String, String> mParams = new LinkedHashMap<>();
        byte[] mFile;
        String mFileName;

        Req(HttpExchange ex) throws IOException {
            mEx = ex;
            parseForm(ex.getRequestURI().getRawQuery(), mParams);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
                parseMultipart(body, boundary);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), mParams);
            }
        }

        String get(String key) {
            return mParams.get(key);
        }

        String session() {
            List<String> cookies = mEx.getRequestHeaders().get("Cookie");
            for (String header : cookies == null ? new ArrayList<String>() : cookies) {
                for (String cookie : header.split(";")) {
                    if (cookie.trim().startsWith("JSESSIONID=")) return cookie.trim().substring(11);
                }
            }
            return null;
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            // the first delimiter has no CRLF before it
            int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
            while (pos >= -2) {
                int start = pos + delimiter.length;
                if (start + 2 > body.length || body[start] == '-') break; // "--": the last one
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
                if (next < 0) break;
                String head = new String(body, start + 2, headEnd - start - 2, StandardCharsets.UTF_8);
                Matcher name = NAME.matcher(head), file = FILE_NAME.matcher(head);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
                boolean named = name.find();
                if (file.find()) {
                    if (named && name.group(1).equals("file")) {
                        mFile = content;
                        mFileName = file.group(1);
                    }
                } else if (named) {
                    mParams.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }
    }
}
