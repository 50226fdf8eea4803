/*
 * Part of the backend stand-in (see StandIn): accounts. Sign-in checks the stored double-MD5
 * password and hands out a sid; SMS codes go out AES-encrypted as the app decrypts them (method 1:
 * by a voice call, told in the desc). Sign-up checks the class code and the SMS code and adds the
 * parent and the child in that class; a password reset checks the SMS code.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Accounts {

    /** The key the app decrypts the forgotten-password SMS code with. */
    static final String SMS_KEY = "REPLACE_AES_KEY!";
    public static final String PUSH_TOKEN_SERVER = "http://push.school-app.example/push/token";

    private final StandIn standIn;
    /** phone → the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(StandIn standIn) {
        this.standIn = standIn;
        standIn.route("/user/signin", call -> {
            JsonObject user = byMobile(call.param("user_name"));
            if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
                throw new StandIn.Refused(1, "用户名或密码错误");
            }
            return logon(user);
        });
        standIn.route("/comm/sms-vcode", call -> {
            String phone = call.param("phone");
            boolean registered = byMobile(phone) != null;
            // A signed-in caller asks for a code to the new number it changes to (user/submit-mobile).
            boolean signedIn = standIn.sessions.containsKey(String.valueOf(call.header("sid")));
            if ("1".equals(call.params.get("type")) && !registered && !signedIn) {
                throw new StandIn.Refused(1, "该手机号未注册");
            }
            if ("0".equals(call.params.get("type")) && registered) {
                throw new StandIn.Refused(1, "该手机号已注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            if ("1".equals(call.params.get("method"))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 0);
                reply.addProperty("desc", "验证码将以语音电话告知您，请注意接听来电");
                reply.addProperty("data", encrypt(code));
                return new StandIn.Raw(reply, "application/json;charset=utf-8");
            }
            return encrypt(code);
        });
        standIn.route("/parent/verify-info", call -> {
            checkSignup(call);
            return null;
        });
        standIn.route("/parent/signup", call -> {
            synchronized (standIn.state) {
                JsonObject clazz = checkSignup(call);
                String phone = call.param("user_name");
                if (!call.param("sms_code").equals(smsCodes.get(phone))) {
                    throw new StandIn.Refused(1, "短信验证码错误");
                }
                smsCodes.remove(phone);
                long uid = 0, stuId = 0;
                for (JsonElement user : StandIn.list(standIn.state, "users")) {
                    uid = Math.max(uid, user.getAsJsonObject().get("uid").getAsLong());
                }
                for (JsonElement student : StandIn.list(standIn.state, "students")) {
                    stuId = Math.max(stuId, student.getAsJsonObject().get("uid").getAsLong());
                }
                JsonObject student = new JsonObject();
                student.addProperty("uid", ++stuId);
                student.addProperty("name", call.param("child_name"));
                student.add("classId", clazz.get("classId"));
                JsonArray parents = new JsonArray();
                parents.add(++uid);
                student.add("parents", parents);
                standIn.state.getAsJsonArray("students").add(student);
                JsonObject user = new JsonObject();
                user.addProperty("uid", uid);
                user.addProperty("type", 2);
                user.addProperty("name", call.param("child_name") + ("1".equals(call.param("identity")) ? "爸爸" : "妈妈"));
                user.addProperty("mobile", phone);
                user.addProperty("password", call.param("password"));
                user.addProperty("stuId", stuId);
                standIn.state.getAsJsonArray("users").add(user);
                return logon(user);
            }
        });
        standIn.route("/user/reset-passwd", call -> {
            JsonObject user = byMobile(call.param("mobile"));
            if (user == null) {
                throw new StandIn.Refused(1, "该手机号未注册");
            }
            if (!call.param("vcode").equals(smsCodes.get(call.param("mobile")))) {
                throw new StandIn.Refused(1, "验证码错误");
            }
            smsCodes.remove(call.param("mobile"));
            user.addProperty("password", call.param("passwd"));
            return null;
        });
    }

    /** Checks a sign-up's phone and class code; returns the class that the code names. */
    private JsonObject checkSignup(StandIn.Call call) throws StandIn.Refused {
        if (byMobile(call.param("user_name")) != null) {
            throw new StandIn.Refused(1, "该手机号已注册");
        }
        for (JsonElement clazz : StandIn.list(standIn.state, "classes")) {
            if (clazz.getAsJsonObject().get("code").getAsString().equals(call.param("verify_code"))) {
                return clazz.getAsJsonObject();
            }
        }
        throw new StandIn.Refused(1, "班级校验码不存在，请向老师确认");
    }

    /** The LogonData of a signed-in user, with a new sid. */
    JsonObject logon(JsonObject user) throws StandIn.Refused {
        String sid = UUID.randomUUID().toString();
        long uid = user.get("uid").getAsLong();
        standIn.sessions.put(sid, uid);
        JsonObject data = new JsonObject();
        data.addProperty("sid", sid);
        data.add("user", userBean(uid));
        data.addProperty("file_server", FileStore.SERVER);
        data.addProperty("push_token_server", PUSH_TOKEN_SERVER);
        data.addProperty("disable_reply_feed", 0);
        data.add("tabs", standIn.state.get("tabs"));
        return data;
    }

    public JsonObject byMobile(String mobile) {
        for (JsonElement user : StandIn.list(standIn.state, "users")) {
            if (user.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject user(long uid) throws StandIn.Refused {
        for (JsonElement user : StandIn.list(standIn.state, "users")) {
            if (user.getAsJsonObject().get("uid").getAsLong() == uid) {
                return user.getAsJsonObject();
            }
        }
        throw new StandIn.Refused(1, "用户不存在");
    }

    /** A user as the app reads it (UserBean): no password, with the children of a parent. */
    public JsonObject userBean(long uid) throws StandIn.Refused {
        JsonObject bean = user(uid).deepCopy();
        bean.remove("password");
        bean.remove("classIds");
        JsonArray children = new JsonArray();
        for (JsonElement student : StandIn.list(standIn.state, "students")) {
            for (JsonElement parent : student.getAsJsonObject().getAsJsonArray("parents")) {
                if (parent.getAsLong() == uid) {
                    children.add(studentBean(student.getAsJsonObject()));
                }
            }
        }
        bean.add("children", children);
        return bean;
    }

    /** A child as the app reads it (StudentBean), with its class and school. */
    public JsonObject studentBean(JsonObject student) throws StandIn.Refused {
        JsonObject bean = new JsonObject();
        bean.add("uid", student.get("uid"));
        bean.add("name", student.get("name"));
        bean.add("classId", student.get("classId"));
        JsonObject clazz = clazz(student.get("classId").getAsInt()).deepCopy();
        clazz.remove("code");
        String schoolName = standIn.state.getAsJsonObject("school").get("name").getAsString();
        clazz.addProperty("schoolName", schoolName);
        JsonObject school = new JsonObject();
        school.addProperty("name", schoolName);
        clazz.add("school", school);
        bean.add("clazz", clazz);
        return bean;
    }

    public JsonObject clazz(int classId) throws StandIn.Refused {
        for (JsonElement clazz : StandIn.list(standIn.state, "classes")) {
            if (clazz.getAsJsonObject().get("classId").getAsInt() == classId) {
                return clazz.getAsJsonObject();
            }
        }
        throw new StandIn.Refused(1, "班级不存在");
    }

    /** AES/ECB/PKCS5Padding with the key's UTF-8 bytes, as Base64 text. */
    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SMS_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
