// Working replacement of the app's gateway and API host, for running and testing here: the fifteen business calls and their in-memory state (users, sessions, SMS codes, messages, OSS credentials).
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/** Business logic behind the gateway. Every public method is synchronized on this object. */
class Broker {
    static final String PREFIX = "ehl.home.business.";
    static final String LOGIN_EXPIRED = "ehl.login.001";
    private static final Set<String> NEEDS_SESSION = new HashSet<>(Arrays.asList(
            "BusinessCenter4User.logout", "BusinessCenter4Broker.queryMyCenter",
            "BusinessCenter4Broker.updateBroker", "BusinessCenter4SystemMessageRecord.queryMyMessages",
            "BusinessCenter4SystemMessageRecord.getSystemMessageDetail",
            "BusinessCenter4Broker.getRongCloudToken", "BusinessCenter4Broker.getAliyunConfig"));

    static class User {
        long id;
        String mobile, password, userName, company = "", headImgUrl = "", referenceCode, referredBy;
        final List<Message> messages = new ArrayList<>(); // newest first
    }

    static class Message {
        String recordId, header, time, orderNum, building, content;
        boolean read;
    }

    static class Credential {
        String accessKeyId, accessKeySecret, securityToken;
        long expiresAtMillis;
    }

    private final JSONObject data;
    private final String hostUrl;
    private final String endPoint;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> pendingSms = new HashMap<>(); // mobile -> unused code
    private final Map<String, String> lastSms = new HashMap<>();    // mobile -> last code sent
    private final Map<String, Credential> credentials = new HashMap<>(); // by token and by key id
    private long nextUserId = 10001;
    private long nextRecordId = 1;

    Broker(JSONObject data, String hostUrl, String endPoint) {
        this.data = data;
        this.hostUrl = hostUrl;
        this.endPoint = endPoint;
    }

    String bucket() {
        return data.getJSONObject("oss").getString("bucket");
    }

    /** Runs one already-verified call and returns the whole reply body. */
    synchronized JSONObject call(String code, String session, JSONObject p) {
        String name = code != null && code.startsWith(PREFIX) ? code.substring(PREFIX.length()) : "";
        User me = null;
        if (NEEDS_SESSION.contains(name)) {
            me = session == null ? null : sessions.get(session);
            if (me == null) return error(LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        switch (name) {
            case "BusinessCenter4Broker.getServerDomainName": return ok(obj("domainName", hostUrl));
            case "BusinessCenter4UserLogin.sendSmsVerifyCode": return sendSms(p.getString("mobile"));
            case "BusinessCenter4UserLogin.regByMobile": return register(p);
            case "BusinessCenter4UserLogin.loginBroker": return login(p.getString("loginName"), p.getString("password"));
            case "BusinessCenter4UserLogin.resetPassword": return resetPassword(p);
            case "BusinessCenter4User.logout":
                sessions.remove(session);
                return okMsg("退出成功", new JSONObject());
            case "BusinessCenter4Broker.queryMyCenter": return ok(profile(me));
            case "BusinessCenter4Broker.updateBroker": return updateBroker(me, json(p));
            case "BusinessCenter4SystemMessageRecord.queryMyMessages": return queryMessages(me, json(p));
            case "BusinessCenter4SystemMessageRecord.getSystemMessageDetail": return messageDetail(me, json(p));
            case "BusinessCenter4Broker.queryHeaderImges": return headerImages();
            case "BusinessCenter4Broker.getArticleTitle": return ok(obj("title", data.getString("articleTitle")));
            case "BusinessCenter4Broker.queryArticles": return articles();
            case "BusinessCenter4Broker.getRongCloudToken":
                return ok(obj("token", "rc-" + me.id + "-" + hex(12)));
            case "BusinessCenter4Broker.getAliyunConfig": return aliyunConfig();
            default: return error("ehl.method.001", "未知的接口: " + code);
        }
    }

    // ---- login, registration, password ----

    private JSONObject sendSms(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return refuse("MOBILE_INVALID", "请输入正确的手机号码");
        String code = String.format("%06d", random.nextInt(1000000));
        pendingSms.put(mobile, code);
        lastSms.put(mobile, code);
        // The code goes to the phone only, here the console; the answer doesn't carry it.
        System.out.println("SMS to " + mobile + ": " + code);
        return ok(obj());
    }

    private boolean smsMatches(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(pendingSms.get(mobile));
    }

    private JSONObject register(JSONObject p) {
        String mobile = p.getString("mobile"), password = p.getString("password");
        if (mobile == null || !mobile.matches("1\\d{10}")) return refuse("MOBILE_INVALID", "请输入正确的手机号码");
        if (!smsMatches(mobile, p.getString("smsValue"))) return refuse("VERIFY_CODE_ERROR", "验证码错误");
        if (usersByMobile.containsKey(mobile)) return refuse("MOBILE_REGISTERED", "该手机号已注册");
        if (password == null || password.isEmpty()) return refuse("PASSWORD_EMPTY", "请输入密码");
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.password = password;
        u.userName = mobile;
        u.referenceCode = "WX" + u.id;
        u.referredBy = p.getString("referenceCode");
        seedMessages(u);
        usersByMobile.put(mobile, u);
        pendingSms.remove(mobile);
        return ok(newSession(u));
    }

    private JSONObject login(String loginName, String password) {
        User u = loginName == null ? null : usersByMobile.get(loginName);
        if (u == null) return refuse("USER_NOT_EXIST", "用户不存在");
        if (!u.password.equals(password)) return refuse("PASSWORD_ERROR", "密码错误");
        return ok(newSession(u));
    }

    private JSONObject resetPassword(JSONObject p) {
        String mobile = p.getString("mobile"), password = p.getString("newPassword");
        User u = mobile == null ? null : usersByMobile.get(mobile);
        if (u == null) return refuse("USER_NOT_EXIST", "用户不存在");
        if (!smsMatches(mobile, p.getString("smsValue"))) return refuse("VERIFY_CODE_ERROR", "验证码错误");
        if (password == null || password.isEmpty()) return refuse("PASSWORD_EMPTY", "请输入新密码");
        u.password = password;
        pendingSms.remove(mobile);
        return okMsg("密码重置成功", new JSONObject());
    }

    private JSONObject newSession(User u) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u);
        return obj("sessionId", session, "userId", String.valueOf(u.id), "mobile", u.mobile, "userName", u.userName);
    }

    // ---- profile ----

    private JSONObject profile(User u) {
        return obj("myAccount", obj("userId", String.valueOf(u.id), "userName", u.userName, "mobile", u.mobile,
                        "referenceCode", u.referenceCode, "headImgUrl", u.headImgUrl),
                "myBase", obj("company", u.company));
    }

    private JSONObject updateBroker(User u, JSONObject in) {
        JSONObject account = in.getJSONObject("userAccount"), base = in.getJSONObject("userbase");
        if (account == null && base == null) return refuse("PARAM_ERROR", "参数错误");
        if (base != null && base.getString("userName") != null) u.userName = base.getString("userName").trim();
        if (base != null && base.getString("company") != null) u.company = base.getString("company").trim();
        if (account != null && account.getString("headImgUrl") != null) u.headImgUrl = account.getString("headImgUrl");
        return okMsg("修改成功", profile(u));
    }

    // ---- messages ----

    private void seedMessages(User u) {
        JSONObject m = data.getJSONObject("messages");
        JSONArray templates = m.getJSONArray("templates"), buildings = m.getJSONArray("buildings");
        int unread = m.getIntValue("unread"), total = unread + m.getIntValue("read");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), day = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        for (int i = 0; i < total; i++) {
            JSONObject t = templates.getJSONObject(i % templates.size());
            Message msg = new Message();
            Date sent = new Date(now - i * 97L * 60 * 1000); // one every 97 minutes, newest first
            msg.recordId = String.valueOf(nextRecordId++);
            msg.header = t.getString("header");
            msg.time = time.format(sent);
            msg.orderNum = "BK" + day.format(sent) + String.format("%04d", Long.parseLong(msg.recordId) % 10000);
            msg.building = buildings.getString(i % buildings.size());
            msg.content = t.getString("content").replace("{building}", msg.building).replace("{orderNum}", msg.orderNum);
            msg.read = i >= unread;
            u.messages.add(msg);
        }
    }

    private JSONObject queryMessages(User u, JSONObject in) {
        int page = intOr(in.getString("pageIndex"), 1), size = intOr(in.getString("pageSize"), 30);
        if (page < 1) page = 1;
        if (size < 1 || size > 100) size = 30;
        JSONObject smr = in.getJSONObject("smr");
        String type = smr == null ? null : smr.getString("messageType");
        if (type != null && !type.isEmpty() && !"READ".equals(type) && !"UNREAD".equals(type))
            return refuse("PARAM_ERROR", "消息类型错误");
        List<Message> matching = new ArrayList<>();
        for (Message msg : u.messages)
            if (type == null || type.isEmpty() || msg.read == "READ".equals(type)) matching.add(msg);
        int last = Math.max(1, (matching.size() + size - 1) / size);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(matching.size(), page * size); i++) {
            Message msg = matching.get(i);
            items.add(obj("recordId", msg.recordId, "msgHeader", msg.header, "sentSuccessTime", msg.time));
        }
        return ok(obj("curIndex", String.valueOf(page), "lastIndex", String.valueOf(last),
                "nextIndex", String.valueOf(page < last ? page + 1 : last), "items", items));
    }

    private JSONObject messageDetail(User u, JSONObject in) {
        JSONObject rec = in.getJSONObject("systemMessageRecord");
        String id = rec == null ? null : rec.getString("recordId");
        for (Message msg : u.messages) {
            if (msg.recordId.equals(id)) {
                msg.read = true;
                return ok(obj("recordId", msg.recordId, "sentSuccessTime", msg.time, "orderNum", msg.orderNum,
                        "buildingName", msg.building, "msgContent", msg.content, "msgHeader", msg.header));
            }
        }
        return refuse("MESSAGE_NOT_EXIST", "消息不存在");
    }

    // ---- home page content ----

    private JSONObject headerImages() {
        JSONObject banner = data.getJSONObject("banner");
        JSONArray urls = new JSONArray();
        for (int i = 1; i <= banner.getJSONArray("colors").size(); i++) urls.add(hostUrl + "brokerApp/img/banner" + i + ".png");
        return ok(obj("interval", banner.getIntValue("interval"), "headurls", urls));
    }

    private JSONObject articles() {
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("articles");
        for (int i = 0; i < all.size(); i++) {
            JSONObject a = all.getJSONObject(i);
            list.add(obj("head", a.getString("head"), "outline", a.getString("outline"),
                    "contentUrl", hostUrl + "brokerApp/article.html?id=" + (i + 1)));
        }
        return ok(obj("articles", list));
    }

    // ---- object store credentials ----

    private JSONObject aliyunConfig() {
        JSONObject oss = data.getJSONObject("oss");
        Credential c = new Credential();
        c.accessKeyId = "STS." + hex(8).toUpperCase();
        c.accessKeySecret = hex(16);
        c.securityToken = "CAIS" + hex(32);
        c.expiresAtMillis = (System.currentTimeMillis() / 1000 + oss.getIntValue("ttlSeconds")) * 1000;
        credentials.put(c.securityToken, c);
        credentials.put(c.accessKeyId, c);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return ok(obj("map", obj("accessKeyId", c.accessKeyId, "accessKeySecret", c.accessKeySecret,
                "securityToken", c.securityToken, "expiration", iso.format(new Date(c.expiresAtMillis)),
                "longExpiration", c.expiresAtMillis / 1000, "endPoint", endPoint, "bucket", oss.getString("bucket"))));
    }

    /** The issued credential named by the token (preferred) or the access key id; null if none. */
    synchronized Credential credential(String token, String accessKeyId) {
        Credential c = token != null ? credentials.get(token) : accessKeyId != null ? credentials.get(accessKeyId) : null;
        if (c != null && accessKeyId != null && !c.accessKeyId.equals(accessKeyId)) return null;
        return c;
    }

    // ---- read accessors for tests ----

    synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    synchronized JSONObject user(String mobile) {
        User u = usersByMobile.get(mobile);
        return u == null ? null : profile(u);
    }

    synchronized boolean sessionActive(String session) {
        return sessions.containsKey(session);
    }

    synchronized int messageCount(String mobile, boolean read) {
        User u = usersByMobile.get(mobile);
        int n = 0;
        if (u != null) for (Message msg : u.messages) if (msg.read == read) n++;
        return n;
    }

    // ---- envelopes and helpers ----

    static JSONObject error(String code, String message) {
        return obj("errorCode", code, "errorMessage", message, "errorSn", UUID.randomUUID().toString());
    }

    static JSONObject ok(Object result) {
        return okMsg("", result);
    }

    static JSONObject okMsg(String msgContent, Object result) {
        return obj("result", obj("success", "true", "msgCode", "0", "msgContent", msgContent, "result", result));
    }

    static JSONObject refuse(String msgCode, String msgContent) {
        return obj("result", obj("success", "false", "msgCode", msgCode, "msgContent", msgContent));
    }

    /** An ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** The business parameters the app sends as a JSON string under "$JSON". */
    private static JSONObject json(JSONObject p) {
        String s = p.getString("$JSON");
        JSONObject o = null;
        try {
            o = s == null ? null : JSON.parseObject(s);
        } catch (RuntimeException e) {
            // a malformed $JSON is treated like a missing one
        }
        return o == null ? new JSONObject() : o;
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
