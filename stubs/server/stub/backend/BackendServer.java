/*
 * Stand-in for the app's backend server (the host behind Config.getDomain()), not the real server.
 * A small HTTP server on 127.0.0.1 that answers every path the client threads in com.ralbemex.net
 * post to, in the XML they parse, working on the seed data in /seed.json (stubs/data) and keeping
 * accounts, tokens, favourites, likes, uploads and reports in memory. SMS codes are written to the
 * server's log (log()), as a text message would go to a phone: "SMS to <phone>: <code> (<purpose>)".
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer implements HttpHandler {
    /** LoginActivity.PASSWORD_MIX and the placeholder signing constants of LoginActivity.doLogin. */
    static final String PASSWORD_MIX = "http://www.cardservice.example/";
    static final String MERCHANT_ID = "YOUR_MERCHANT_ACCOUNT_ID";
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private static String sUrl;
    private static final List<String> LOG = new ArrayList<String>();

    /** Starts the server once; returns its base URL and sets System property "stub.backend.url". */
    public static synchronized String start() {
        if (sUrl == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                server.createContext("/", new BackendServer());
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                sUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("stub.backend.url", sUrl);
            log("started " + sUrl);
        }
        return sUrl;
    }

    /** The server's log lines so far: requests ("POST /user/login.go"), SMS codes, reports. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<String>(LOG);
        }
    }

    static void log(String line) {
        synchronized (LOG) {
            LOG.add(line);
        }
        System.out.println("[backend] " + line);
    }

    static class User {
        int id;
        String phone, pwd, nick, avatar = "";
        Set<String> banks = new LinkedHashSet<String>(), favs = new LinkedHashSet<String>(),
                praised = new HashSet<String>();
    }

    private final Map<String, JSONObject> cities = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> articles = new ArrayList<JSONObject>();
    private final JSONObject seed;
    private final Set<String> images = new HashSet<String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String[]> tokens = new HashMap<String, String[]>(); // token -> {phone, appId}
    private final Map<String, String> codes = new HashMap<String, String>(); // purpose:phone -> code
    private final List<Map<String, String>> cheapUploads = new ArrayList<Map<String, String>>();
    private final SecureRandom random = new SecureRandom();

    BackendServer() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        in.close();
        for (JSONObject c : list(seed.getJSONArray("cities"))) cities.put(c.getString("id"), c);
        for (JSONObject s : list(seed.getJSONArray("shops"))) {
            shops.put(s.getString("id"), s);
            images.add(s.getString("logo"));
            images.add(s.getString("picture"));
        }
        for (JSONObject t : list(seed.getJSONArray("topics"))) {
            topics.put(t.getString("id"), t);
            images.add(t.getString("picture"));
        }
        for (JSONObject a : list(seed.getJSONArray("articles"))) {
            articles.add(a);
            images.add(a.getString("picture"));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        String type = "text/xml; charset=UTF-8";
        byte[] out;
        synchronized (this) {
            try {
                if ("POST".equals(ex.getRequestMethod()) && path.endsWith(".go")) {
                    log("POST " + path);
                    Map<String, byte[]> files = new HashMap<String, byte[]>();
                    Map<String, String> f = parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, files);
                    out = answer(path, f, files).getBytes(StandardCharsets.UTF_8);
                } else if (uploads.containsKey(path)) {
                    out = uploads.get(path);
                    type = "image/jpeg";
                } else if (images.contains(path)) {
                    out = png(path.hashCode());
                    type = "image/png";
                } else if (path.matches("/article/\\d+\\.html")) {
                    JSONObject a = article(path.substring(9, path.length() - 5));
                    if (a == null) throw new IllegalArgumentException("no article");
                    a.put("views", a.getInt("views") + 1);
                    out = ("<html><head><meta charset=\"UTF-8\"><title>" + esc(a.getString("title")) + "</title></head><body><h3>"
                            + esc(a.getString("title")) + "</h3>" + a.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                } else {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            } catch (Exception e) {
                log("error " + path + ": " + e);
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String answer(String path, Map<String, String> f, Map<String, byte[]> files) throws Exception {
        switch (path) {
            case "/user/registerchk.go": {
                String phone = f.get("uid");
                if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
                if (users.containsKey(phone)) return fail("该手机号已注册");
                sendCode("register", phone);
                return ok("验证码已发送");
            }
            case "/user/register.go": {
                String phone = f.get("uid");
                if (users.containsKey(phone)) return fail("该手机号已注册");
                if (!checkCode("register", phone, f.get("yzm"))) return fail("验证码错误");
                User u = new User();
                u.id = users.size() + 1;
                u.phone = phone;
                u.pwd = f.get("pwd");
                u.nick = "用户" + phone.substring(phone.length() - 4);
                users.put(phone, u);
                log("registered " + phone);
                return issueToken(u, "注册成功");
            }
            case "/user/login.go": {
                String phone = f.get("uid"), pwd = f.get("pwd");
                String sign = md5("signType=" + f.get("signType") + "&merchantacctId=" + f.get("merchantacctId")
                        + "&uid=" + phone + "&pwd=" + pwd + "&key=" + SIGN_KEY).toUpperCase();
                if (!MERCHANT_ID.equals(f.get("merchantacctId")) || !sign.equals(f.get("signMsg"))) return fail("签名校验失败");
                User u = users.get(phone);
                if (u == null || !md5(u.pwd + PASSWORD_MIX).equalsIgnoreCase(pwd)) return fail("用户名或密码错误");
                return issueToken(u, "登录成功");
            }
            case "/user/resetPwdNotLogin.go": {
                String phone = f.get("mobileNo");
                User u = phone == null ? null : users.get(phone);
                if ("sendYzm".equals(f.get("actionName"))) {
                    if (u == null) return fail("该手机号未注册");
                    sendCode("reset", phone);
                    return ok("验证码已发送");
                } else if ("reSetPwd".equals(f.get("actionName"))) {
                    if (u == null) return fail("该手机号未注册");
                    if (!checkCode("reset", phone, f.get("yzm"))) return fail("验证码错误");
                    setPassword(u, f.get("newPwd"));
                    return ok("密码重置成功");
                }
                return fail("未知操作");
            }
            case "/credit/area.go": return area(f.get("ipareaid"));
            case "/credit/qwindowpage.go": return showcase(f);
            case "/credit/qtopicInfo.go": return topic(f);
            case "/credit/cheap.go": return detail(f);
            case "/credit/storelist.go": return branches(f);
            case "/credit/contacts.go": return contacts(f);
            case "/credit/keyworks.go": {
                StringBuilder sb = new StringBuilder();
                JSONArray words = seed.getJSONArray("hotwords");
                for (int i = 0; i < words.length(); i++) sb.append(el("row", "ckeyvalue", words.getString(i)));
                return resp("1", "", sb.toString());
            }
            case "/credit/androidUpgrade.go": {
                JSONObject v = seed.getJSONObject("appVersion");
                int have = num(f.get("appversion"), -1);
                if (have < 0) return fail("版本号错误");
                if (have >= v.getInt("appversion")) return ok("已是最新版本");
                return resp("1", "发现新版本", el("app", "type", v.getString("type"), "content", v.getString("content"),
                        "url", abs(v.getString("url")), "appversion", "" + v.getInt("appversion")));
            }
            case "/credit/submitWrong.go": {
                if (!shops.containsKey(f.get("storeId"))) return fail("商户不存在");
                if (!String.valueOf(f.get("wrongType")).matches("[0-5]")) return fail("纠错类型错误");
                log("wrong report store=" + f.get("storeId") + " type=" + f.get("wrongType") + " " + new java.util.TreeMap<String, String>(f));
                return ok("提交成功，感谢您的纠错");
            }
            case "/credit/submitCheap.go": {
                byte[] pic = files.get("pic");
                if (isEmpty(f.get("name")) && pic == null) return fail("请填写商户名称或上传图片");
                if (pic != null) {
                    String img = "/img/upload/cheap_" + (cheapUploads.size() + 1) + ".jpg";
                    uploads.put(img, pic);
                    f.put("pic", img);
                }
                cheapUploads.add(f);
                log("offer upload name=" + f.get("name") + " city=" + f.get("cityId") + " pic=" + f.get("pic"));
                return ok("上传成功");
            }
        }
        // the rest are the account's own data and need its token
        User u = auth(f);
        if (u == null) return isEmpty(f.get("accessToken")) ? fail("9009", "用户未登录") : fail("9007", "token验证失败");
        switch (path) {
            case "/user/modifyUserInfo.go":
                if (!"0".equals(f.get("modifFlag"))) return fail("未知操作");
                if (!u.pwd.equals(f.get("oldPwd"))) return fail("原密码错误");
                setPassword(u, f.get("newPwd"));
                return ok("密码修改成功");
            case "/user/chgNickName.go":
                if (isEmpty(f.get("uid"))) return fail("昵称不能为空");
                u.nick = f.get("uid");
                return ok("修改成功");
            case "/user/uploadIcon.go": {
                byte[] img = files.get("upfile");
                if (img == null || img.length == 0) return fail("请选择头像图片");
                u.avatar = "/img/avatar/" + u.id + "_" + (uploads.size() + 1) + ".jpg";
                uploads.put(u.avatar, img);
                return ok("上传成功");
            }
            case "/user/queryUserAccount.go": {
                StringBuilder sb = new StringBuilder(el("info", "cnickid", u.nick, "cphone", u.phone, "ctinyurl", u.avatar));
                sb.append("<banks>");
                for (String b : u.banks) sb.append(el("row", "ibankid", b));
                sb.append("</banks><businesses>");
                Set<String> bus = new LinkedHashSet<String>();
                for (String s : u.favs) bus.add(shops.get(s).getString("businessId"));
                for (String b : bus) sb.append(el("row", "ibusinessid", b));
                return resp("1", "", sb.append("</businesses>").toString());
            }
            case "/user/bankFocus.go":
                u.banks.clear();
                u.banks.addAll(split(f.get("bankId")));
                return ok("设置成功");
            case "/user/dataMerge.go": {
                for (String s : split(f.get("storeId"))) if (shops.containsKey(s)) favourite(u, s, true);
                u.banks.addAll(split(f.get("bankId")));
                StringBuilder sb = new StringBuilder();
                for (String b : u.banks) sb.append(el("bank", "ibankid", b));
                for (String id : u.favs) {
                    JSONObject s = shops.get(id);
                    String[] o = offers(s, null);
                    sb.append(el("row", "istoreid", id, "cstorename", s.getString("name"), "clogo", s.getString("logo"),
                            "bankid", o[0], "cheap", o[1], "cheaptype", o[2]));
                }
                return resp("1", "同步成功", sb.toString());
            }
            case "/user/doPraise.go": {
                JSONObject s = shops.get(f.get("storeId"));
                if (s == null) return fail("商户不存在");
                if (!u.praised.add(f.get("storeId"))) return fail("您已经赞过了");
                s.put("praise", s.getInt("praise") + 1);
                return ok("点赞成功");
            }
            case "/user/cheapCollectAdd.go":
            case "/user/cheapCollectDel.go": {
                if (!shops.containsKey(f.get("storeId"))) return fail("商户不存在");
                boolean add = path.endsWith("Add.go");
                favourite(u, f.get("storeId"), add);
                return ok(add ? "收藏成功" : "已取消收藏");
            }
        }
        return fail("未知接口");
    }

    // ---- accounts

    private void sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        log("SMS to " + phone + ": " + code + " (" + purpose + ")");
    }

    private boolean checkCode(String purpose, String phone, String code) {
        if (code == null || !code.equals(codes.get(purpose + ":" + phone))) return false;
        codes.remove(purpose + ":" + phone);
        return true;
    }

    private String issueToken(User u, String desc) {
        String token = hex(16), appId = "A" + u.id + "-" + hex(4);
        tokens.put(token, new String[]{u.phone, appId});
        return resp("1", desc, null).replace("/>", " accessToken=\"" + token + "\" appId=\"" + appId + "\"/>");
    }

    /** A new password ends every session of the account. */
    private void setPassword(User u, String pwd) {
        u.pwd = pwd;
        for (Iterator<String[]> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next()[0].equals(u.phone)) it.remove();
        }
    }

    private User auth(Map<String, String> f) {
        String[] t = tokens.get(f.get("accessToken"));
        return t != null && t[1].equals(f.get("appId")) ? users.get(t[0]) : null;
    }

    private void favourite(User u, String storeId, boolean add) throws Exception {
        JSONObject s = shops.get(storeId);
        if (add ? u.favs.add(storeId) : u.favs.remove(storeId)) s.put("saves", s.getInt("saves") + (add ? 1 : -1));
    }

    // ---- content

    private String area(String cityId) throws Exception {
        JSONObject c = cities.get(cityId);
        if (c == null) return fail("暂无该城市的区域数据");
        StringBuilder sb = new StringBuilder();
        for (JSONObject d : list(c.getJSONArray("districts"))) {
            sb.append(el("parent", "iareaid", d.getString("id"), "careaname", d.getString("name"), "adcode", d.getString("adcode"),
                    "clat", "" + d.getDouble("lat"), "clng", "" + d.getDouble("lng")));
            for (JSONObject z : list(d.getJSONArray("zones"))) {
                sb.append(el("child", "iareaid", z.getString("id"), "ipareaid", d.getString("id"), "careaname", z.getString("name"),
                        "adcode", d.getString("adcode"), "clat", "" + z.getDouble("lat"), "clng", "" + z.getDouble("lng")));
            }
        }
        return resp("1", "", sb.toString());
    }

    /** 橱窗: the city's topics on every page (the client keeps page 1's), then its shops with an offer of the chosen banks, sorted and paged. */
    private String showcase(Map<String, String> f) throws Exception {
        String cityId = f.get("cityId");
        final double[] at = userPosition(f);
        final double[] ref = at != null ? at : centre(cityId);
        final List<String> banks = split(f.get("bankid"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject s : shops.values()) {
            if (s.getString("cityId").equals(cityId) && offers(s, banks)[3] != null) found.add(s);
        }
        String sort = f.get("sorttype");
        Comparator<JSONObject> order;
        if ("distance".equals(sort)) {
            order = Comparator.comparingDouble(s -> distance(ref, s));
        } else if ("hot".equals(sort)) {
            order = Comparator.comparingInt(s -> -s.optInt("praise"));
        } else {
            order = Comparator.<JSONObject>comparingInt(s -> -s.optInt("salelevel"))
                    .thenComparingInt(s -> -s.optInt("praise"));
        }
        found.sort(order);
        int pn = Math.max(1, num(f.get("pn"), 1)), ps = positive(f.get("ps"), 4);
        StringBuilder sb = new StringBuilder(el("pageinfo", "tp", "" + pages(found.size(), ps), "pn", "" + pn));
        for (JSONObject t : topics.values()) {
            if (t.getString("cityId").equals(cityId)) {
                sb.append(el("rows", "ctitle", t.getString("title"), "csubtitle", t.getString("subtitle"),
                        "cpicurl", t.getString("picture"), "itopicid", t.getString("id"), "iclickcount", "" + t.getInt("clicks")));
            }
        }
        for (JSONObject s : page(found, pn, ps)) {
            JSONObject o = s.getJSONArray("offers").getJSONObject(Integer.parseInt(offers(s, banks)[3]));
            sb.append(el("row", "cslogan", o.getString("title"), "cname", s.getString("name"), "cpicurl2", s.getString("picture"),
                    "istoreid", s.getString("id"), "ipraisetimes", "" + s.getInt("praise"), "bankid", o.getString("bankId"),
                    "distance", at == null ? "" : "" + (int) distance(at, s)));
        }
        return resp("1", "", sb.toString());
    }

    private String topic(Map<String, String> f) throws Exception {
        JSONObject t = topics.get(f.get("topicId"));
        if (t == null) return fail("专题不存在");
        int pn = Math.max(1, num(f.get("pn"), 1)), ps = positive(f.get("ps"), 8);
        if (pn == 1) t.put("clicks", t.getInt("clicks") + 1);
        double[] at = userPosition(f);
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray ids = t.getJSONArray("shops");
        for (int i = 0; i < ids.length(); i++) found.add(shops.get(ids.getString(i)));
        StringBuilder sb = new StringBuilder(el("pageinfo", "tp", "" + pages(found.size(), ps), "pn", "" + pn));
        sb.append(el("rows", "ctitle", t.getString("title"), "csubtitle", t.getString("subtitle"), "cpicurl", t.getString("picture"),
                "itopicid", t.getString("id"), "iclickcount", "" + t.getInt("clicks"), "ccontent", t.getString("content")));
        for (JSONObject s : page(found, pn, ps)) {
            String[] o = offers(s, null);
            sb.append(el("row", "istoreid", s.getString("id"), "cname", s.getString("name"), "clogo", s.getString("logo"),
                    "distance", at == null ? "" : "" + (int) distance(at, s), "bankids", o[0], "cheaptitle", o[1],
                    "ccheaptype", o[2], "salelevel", s.getString("salelevel")));
        }
        return resp("1", "", sb.toString());
    }

    private String detail(Map<String, String> f) throws Exception {
        JSONObject s = shops.get(f.get("istoreid"));
        if (s == null) return fail("商户不存在");
        User u = auth(f);
        String id = s.getString("id"), city = isEmpty(f.get("icityid")) ? s.getString("cityId") : f.get("icityid");
        int branches = 0; // as many as storelist.go lists: the business's shops in the city, this one among them
        for (JSONObject b : shops.values()) {
            if (b.getString("businessId").equals(s.getString("businessId")) && b.getString("cityId").equals(city)) branches++;
        }
        StringBuilder sb = new StringBuilder(el("rows", "cstorename", s.getString("name"), "cpicurl1", s.getString("picture"),
                "caddress", s.getString("address"), "ibussinessid", s.getString("businessId"), "ctel", s.getString("tel"),
                "count", "" + branches, "ipraise", u != null && u.praised.contains(id) ? "1" : "0",
                "isave", u != null && u.favs.contains(id) ? "1" : "0", "ipraisetimes", "" + s.getInt("praise"),
                "isavetimes", "" + s.getInt("saves"), "clat", "" + s.getDouble("lat"), "clng", "" + s.getDouble("lng"),
                "clogo", s.getString("logo"), "ctitle", offers(s, null)[1]));
        for (JSONObject o : list(s.getJSONArray("offers"))) {
            sb.append(el("row", "cbankname", o.getString("bankName"), "ishortname", o.getString("bankShort"),
                    "ctitle", o.getString("title"), "activitytime", o.getString("activitytime"), "endtime", o.getString("endtime"),
                    "ccontent", o.getString("content"), "cptype", o.getString("ptype")));
        }
        return resp("1", "", sb.toString());
    }

    /** 其他门店: the business's shops in the city. */
    private String branches(Map<String, String> f) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject s : shops.values()) {
            if (s.getString("businessId").equals(f.get("ibusinessid")) && s.getString("cityId").equals(f.get("icityid"))) found.add(s);
        }
        int pn = Math.max(1, num(f.get("pn"), 1)), ps = positive(f.get("ps"), 15);
        StringBuilder sb = new StringBuilder(el("count", "tp", "" + pages(found.size(), ps), "pn", "" + pn));
        for (JSONObject s : page(found, pn, ps)) {
            sb.append(el("row", "cstorename", s.getString("name"), "caddress", s.getString("address"), "ctel", s.getString("tel"),
                    "clat", "" + s.getDouble("lat"), "clng", "" + s.getDouble("lng")));
        }
        return resp("1", "", sb.toString());
    }

    /** Articles: type 0 卡神攻略 (position 0/1/2 = 小白/学霸/大神), 1 百科, 2 优惠. */
    private String contacts(Map<String, String> f) throws Exception {
        String type = f.get("type");
        if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) return fail("文章类型错误");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : articles) {
            if (a.getString("type").equals(type) && (!"0".equals(type) || a.optString("position").equals(f.get("position")))) found.add(a);
        }
        int pn = Math.max(1, num(f.get("pn"), 1)), ps = positive(f.get("ps"), 10);
        StringBuilder sb = new StringBuilder(el("count", "tp", "" + pages(found.size(), ps), "rc", "" + found.size(),
                "pn", "" + pn, "ps", "" + ps));
        sb.append("<nodes>");
        for (JSONObject a : page(found, pn, ps)) {
            sb.append(el("node", "contactId", a.getString("id"), "title", a.getString("title"), "content", a.getString("content"),
                    "picUrl", a.getString("picture"), "accessUrl", abs("/article/" + a.getString("id") + ".html"),
                    "views", "" + a.getInt("views")));
        }
        return resp("1", "", sb.append("</nodes>").toString());
    }

    private JSONObject article(String id) throws Exception {
        for (JSONObject a : articles) if (a.getString("id").equals(id)) return a;
        return null;
    }

    /**
     * The shop's offers as the lists show them: bank short names joined by ' ', titles by '@',
     * distinct sale types by '_', and the index of the first offer of one of the banks (null if
     * none; any offer when banks is empty).
     */
    private static String[] offers(JSONObject s, List<String> banks) throws Exception {
        StringBuilder names = new StringBuilder(), titles = new StringBuilder();
        Set<String> types = new LinkedHashSet<String>();
        String first = null;
        List<JSONObject> offers = list(s.getJSONArray("offers"));
        for (int i = 0; i < offers.size(); i++) {
            JSONObject o = offers.get(i);
            names.append(i > 0 ? " " : "").append(o.getString("bankShort"));
            titles.append(i > 0 ? "@" : "").append(o.getString("title"));
            types.add(o.getString("ptype"));
            if (first == null && (banks == null || banks.isEmpty() || banks.contains(o.getString("bankId")))) first = "" + i;
        }
        return new String[]{names.toString(), titles.toString(), String.join("_", types), first};
    }

    private double[] userPosition(Map<String, String> f) {
        try {
            return new double[]{Double.parseDouble(f.get("userLat")), Double.parseDouble(f.get("userLot"))};
        } catch (Exception e) {
            return null;
        }
    }

    private double[] centre(String cityId) throws Exception {
        JSONObject c = cities.get(cityId);
        return c == null ? new double[]{0, 0} : new double[]{c.getDouble("lat"), c.getDouble("lng")};
    }

    /** Metres between a point and a shop (haversine). */
    private static double distance(double[] p, JSONObject s) {
        double la1 = Math.toRadians(p[0]), la2 = Math.toRadians(s.optDouble("lat"));
        double dla = la2 - la1, dlo = Math.toRadians(s.optDouble("lng") - p[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static int pages(int n, int ps) {
        return (n + ps - 1) / ps;
    }

    private static <T> List<T> page(List<T> all, int pn, int ps) {
        int from = Math.min(all.size(), (pn - 1) * ps);
        return all.subList(from, Math.min(all.size(), from + ps));
    }

    // ---- XML

    private static String ok(String desc) {
        return resp("1", desc, null);
    }

    private static String fail(String desc) {
        return fail("0", desc);
    }

    private static String fail(String code, String desc) {
        return resp(code, desc, null);
    }

    private static String resp(String code, String desc, String inner) {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Resp code=\"" + code + "\" desc=\"" + esc(desc) + "\"";
        return inner == null ? head + "/>" : head + ">" + inner + "</Resp>";
    }

    private static String el(String name, String... kv) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (int i = 0; i < kv.length; i += 2) sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
        return sb.append("/>").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String abs(String path) {
        return path.startsWith("http") ? path : sUrl + path;
    }

    // ---- request bodies

    /** Form fields of a url-encoded or multipart body (the first value of a repeated name); files go to files. */
    private static Map<String, String> parseBody(String contentType, byte[] body, Map<String, byte[]> files) {
        Map<String, String> f = new HashMap<String, String>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            byte[] delim = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2; // past CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, split - start, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(body, split + 4, next - 2);
                String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) files.put(name, value);
                else if (!f.containsKey(name)) f.put(name, new String(value, StandardCharsets.UTF_8));
                pos = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = dec(eq < 0 ? pair : pair.substring(0, eq)), value = eq < 0 ? "" : dec(pair.substring(eq + 1));
                if (!f.containsKey(name)) f.put(name, value);
            }
        }
        return f;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static List<String> split(String joined) {
        List<String> l = new ArrayList<String>();
        if (joined != null) for (String s : joined.split("#")) if (!s.isEmpty() && !l.contains(s)) l.add(s);
        return l;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static int positive(String s, int def) {
        int n = num(s, def);
        return n > 0 ? n : def;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour taken from the seed. */
    static byte[] png(int seed) throws IOException {
        int w = 64, h = 64;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (0x60 | (seed >> 16)); raw[i++] = (byte) (0x60 | (seed >> 8)); raw[i++] = (byte) (0x60 | seed);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw);
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
