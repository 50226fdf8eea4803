/*
 * Part of the backend stand-in (see StandIn): the address book. contact/contacts gives, for the
 * caller's child (child_id when sent, else the user's current child stuId), the teachers of that
 * child's class and one group named after the class with the other parents of its pupils;
 * contact/info gives a user's public profile: the UserBean, the seed's intro, directMessage (1, or
 * 0 when the user's record turns direct messages off) and the user's class with its school (the
 * caller's current child's class when the user is in it, else the user's first).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class Contacts {

    Contacts(StandIn standIn) {
        standIn.route("/contact/contacts", call -> {
            long uid = call.uid();
            String childId = call.params.getOrDefault("child_id", standIn.accounts.user(uid).get("stuId").getAsString());
            JsonObject child = null;
            for (JsonElement student : StandIn.list(standIn.state, "students")) {
                if (student.getAsJsonObject().get("uid").getAsString().equals(childId)
                        && student.getAsJsonObject().getAsJsonArray("parents").contains(new JsonPrimitive(uid))) {
                    child = student.getAsJsonObject();
                }
            }
            if (child == null) {
                throw new StandIn.Refused(1, "不是您的孩子");
            }
            JsonPrimitive classId = child.getAsJsonPrimitive("classId");
            JsonArray teachers = new JsonArray();
            for (JsonElement user : StandIn.list(standIn.state, "users")) {
                JsonArray classIds = user.getAsJsonObject().getAsJsonArray("classIds");
                if (classIds != null && classIds.contains(classId)) {
                    teachers.add(bean(user.getAsJsonObject()));
                }
            }
            JsonArray parents = new JsonArray();
            for (JsonElement student : StandIn.list(standIn.state, "students")) {
                if (student.getAsJsonObject().get("classId").equals(classId)) {
                    for (JsonElement parent : student.getAsJsonObject().getAsJsonArray("parents")) {
                        if (parent.getAsLong() != uid) {
                            parents.add(bean(standIn.accounts.user(parent.getAsLong())));
                        }
                    }
                }
            }
            JsonObject group = new JsonObject();
            group.add("name", standIn.accounts.clazz(classId.getAsInt()).get("name"));
            group.add("users", parents);
            JsonArray classContacts = new JsonArray();
            classContacts.add(group);
            JsonObject data = new JsonObject();
            data.add("teachers", teachers);
            data.add("classContacts", classContacts);
            return data;
        });
        standIn.route("/contact/info", call -> {
            long current = standIn.accounts.user(call.uid()).get("stuId").getAsLong();
            JsonObject user = standIn.accounts.user(Long.parseLong(call.param("uid")));
            List<Integer> classIds = new ArrayList<>();
            int currentClass = 0;
            for (JsonElement student : StandIn.list(standIn.state, "students")) {
                JsonObject pupil = student.getAsJsonObject();
                if (pupil.getAsJsonArray("parents").contains(user.get("uid"))) {
                    classIds.add(pupil.get("classId").getAsInt());
                }
                if (pupil.get("uid").getAsLong() == current) {
                    currentClass = pupil.get("classId").getAsInt();
                }
            }
            if (user.has("classIds")) {
                for (JsonElement id : user.getAsJsonArray("classIds")) {
                    classIds.add(id.getAsInt());
                }
            }
            JsonObject data = new JsonObject();
            data.add("user", bean(user));
            data.add("intro", user.get("intro"));
            data.addProperty("directMessage", user.has("directMessage") ? user.get("directMessage").getAsInt() : 1);
            if (!classIds.isEmpty()) {
                JsonObject clazz = new JsonObject();
                clazz.addProperty("schoolName", standIn.state.getAsJsonObject("school").get("name").getAsString());
                clazz.add("name", standIn.accounts.clazz(classIds.contains(currentClass) ? currentClass : classIds.get(0)).get("name"));
                data.add("clazz", clazz);
            }
            return data;
        });
    }

    /** A contact as the list, the profile and the chat read it (UserBean). */
    private static JsonObject bean(JsonObject user) {
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"uid", "type", "name", "avatar"}) {
            bean.add(field, user.get(field));
        }
        return bean;
    }
}
