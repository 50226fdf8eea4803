/*
 * Part of the backend stand-in (see StandIn): the caller's own profile. user/base-info gives the
 * avatar, name, nickname, mobile and birth (seconds) as the "me" tab and the profile read them;
 * user/submit-* store one field each: name, nickname, signature, gender (0 男, 1 女), birth
 * (yyyy-MM-dd, kept as noon UTC of that day), avatar (the id of a file uploaded to FileStore),
 * password (the old double-MD5 password must match) and mobile (the SMS code that Accounts sent to
 * the new number must match; a number another user has is refused).
 */
package standin;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;

public class Profile {

    Profile(StandIn standIn) {
        standIn.route("/user/base-info", call -> {
            JsonObject user = standIn.accounts.user(call.uid());
            JsonObject data = new JsonObject();
            for (String field : new String[]{"avatar", "name", "nickname", "mobile", "birth"}) {
                data.add(field, user.get(field));
            }
            return data;
        });
        for (String field : new String[]{"name", "nickname", "signature"}) {
            standIn.route("/user/submit-" + field, call -> {
                standIn.accounts.user(call.uid()).addProperty(field, call.param(field));
                return null;
            });
        }
        standIn.route("/user/submit-gender", call -> {
            JsonObject user = standIn.accounts.user(call.uid());
            if (!call.param("gender").matches("[01]")) {
                throw new StandIn.Refused(1, "性别有误");
            }
            user.addProperty("gender", Integer.parseInt(call.param("gender")));
            return null;
        });
        standIn.route("/user/submit-birth", call -> {
            JsonObject user = standIn.accounts.user(call.uid());
            LocalDate birth;
            try {
                birth = LocalDate.parse(call.param("birth"));
            } catch (Exception e) {
                throw new StandIn.Refused(1, "日期格式错误");
            }
            user.addProperty("birth", birth.atTime(12, 0).toEpochSecond(ZoneOffset.UTC));
            return null;
        });
        standIn.route("/user/submit-avatar", call -> {
            JsonObject user = standIn.accounts.user(call.uid());
            if (!standIn.files.files.containsKey(call.param("image_id"))) {
                throw new StandIn.Refused(1, "图片不存在");
            }
            user.addProperty("avatar", FileStore.url(call.param("image_id")));
            return user.get("avatar");
        });
        standIn.route("/user/submit-password", call -> {
            JsonObject user = standIn.accounts.user(call.uid());
            if (!user.get("password").getAsString().equals(call.param("ori_password"))) {
                throw new StandIn.Refused(1, "原密码错误");
            }
            user.addProperty("password", call.param("new_password"));
            return null;
        });
        standIn.route("/user/submit-mobile", call -> {
            JsonObject user = standIn.accounts.user(call.uid());
            String mobile = call.param("mobile");
            if (!call.param("vcode").equals(standIn.accounts.smsCodes.get(mobile))) {
                throw new StandIn.Refused(1, "验证码错误");
            }
            JsonObject other = standIn.accounts.byMobile(mobile);
            if (other != null && other != user) {
                throw new StandIn.Refused(1, "该手机号已注册");
            }
            standIn.accounts.smsCodes.remove(mobile);
            user.addProperty("mobile", mobile);
            return null;
        });
    }
}
