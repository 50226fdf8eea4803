/*
 * Part of the backend stand-in (see StandIn): a parent's children and the users a parent reads.
 * parent/switch-child stores the caller's current child (the user's stuId) after checking it is
 * the caller's child; parent/children lists the caller's children (the seed's students[].parents);
 * parent/delete-child unbinds the caller from a child and moves the current child to another one
 * when it was that child; parent/add-child binds a new child in the class the class code names;
 * user/info returns a user's public UserBean.
 */
package standin;

import com.google.gson.JsonArray;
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
        standIn.route("/parent/children", call -> standIn.accounts.userBean(call.uid()).get("children"));
        standIn.route("/parent/delete-child", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject student = child(standIn, uid, Long.parseLong(call.param("stu_id")));
                student.getAsJsonArray("parents").remove(new JsonPrimitive(uid));
                JsonObject user = standIn.accounts.user(uid);
                JsonArray children = standIn.accounts.userBean(uid).getAsJsonArray("children");
                if (!user.has("stuId") || user.get("stuId").getAsLong() == student.get("uid").getAsLong()) {
                    user.add("stuId", children.isEmpty() ? new JsonPrimitive(0) : children.get(0).getAsJsonObject().get("uid"));
                }
                JsonObject data = new JsonObject();
                data.add("stuId", user.get("stuId"));
                data.add("stuList", children);
                return data;
            }
        });
        standIn.route("/parent/add-child", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject clazz = null;
                for (JsonElement element : StandIn.list(standIn.state, "classes")) {
                    if (element.getAsJsonObject().get("code").getAsString().equals(call.param("verify_code"))) {
                        clazz = element.getAsJsonObject();
                    }
                }
                if (clazz == null) {
                    throw new StandIn.Refused(1, "班级校验码不存在，请向老师确认");
                }
                long stuId = 0;
                for (JsonElement element : StandIn.list(standIn.state, "students")) {
                    stuId = Math.max(stuId, element.getAsJsonObject().get("uid").getAsLong());
                }
                JsonObject student = new JsonObject();
                student.addProperty("uid", stuId + 1);
                student.addProperty("name", call.param("stu_name"));
                student.add("classId", clazz.get("classId"));
                JsonArray parents = new JsonArray();
                parents.add(uid);
                student.add("parents", parents);
                standIn.state.getAsJsonArray("students").add(student);
                return standIn.accounts.userBean(uid).get("children");
            }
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

    /** The caller's child with that uid. */
    private static JsonObject child(StandIn standIn, long uid, long stuId) throws StandIn.Refused {
        for (JsonElement element : StandIn.list(standIn.state, "students")) {
            JsonObject student = element.getAsJsonObject();
            if (student.get("uid").getAsLong() == stuId && student.getAsJsonArray("parents").contains(new JsonPrimitive(uid))) {
                return student;
            }
        }
        throw new StandIn.Refused(1, "不是您的孩子");
    }
}
