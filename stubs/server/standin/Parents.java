/*
 * Part of the backend stand-in (see StandIn): a parent's children and the users a parent reads.
 * parent/switch-child stores the caller's current child (the user's stuId) after checking it is
 * the caller's child; user/info returns a user's public UserBean.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Parents {

    Parents(StandIn standIn) {
        standIn.route("/parent/switch-child", call -> {
            long uid = call.uid();
            // The school pushes name the class instead of the child: the caller's child in that class.
            String stuId = call.params.get("stu_id");
            String classId = call.params.get("class_id");
            if (stuId == null && classId == null) {
                throw new StandIn.Refused(1, "缺少参数stu_id");
            }
            for (JsonElement element : StandIn.list(standIn.state, "students")) {
                JsonObject student = element.getAsJsonObject();
                boolean mine = student.getAsJsonArray("parents").contains(new JsonPrimitive(uid));
                if (mine && (stuId != null ? student.get("uid").getAsString().equals(stuId)
                        : student.get("classId").getAsString().equals(classId))) {
                    standIn.accounts.user(uid).add("stuId", student.get("uid"));
                    return student.get("uid");
                }
            }
            throw new StandIn.Refused(1, "不是您的孩子");
        });
        standIn.route("/user/info", call -> {
            call.uid();
            JsonObject user = standIn.accounts.user(Long.parseLong(call.param("uid")));
            JsonObject bean = new JsonObject();
            for (String field : new String[]{"uid", "type", "name", "avatar"}) {
                bean.add(field, user.get(field));
            }
            return bean;
        });
    }
}
