/*
 * Part of the backend stand-in (see StandIn): report cards and timetables. The seed's reportCards
 * hold each student's cards with their subjects' scores; parent/stu-report-card-list lists the
 * cards of the caller's current child (the user's stuId), newest first, paged by cursor (the id of
 * the last card sent; nextCursor -1 when nothing follows); class/stu-report-card-info gives one
 * card's subjects to a parent of its student. The seed's timetables hold each class's intro and
 * days with their periods' subjects; class/curriculum-schedule gives one with the class's name.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class Reports {

    /** Cards on one page of the list. */
    static final int PAGE = 5;

    Reports(StandIn standIn) {
        standIn.route("/parent/stu-report-card-list", call -> {
            long stuId = standIn.accounts.user(call.uid()).get("stuId").getAsLong();
            int cursor = Integer.parseInt(call.params.getOrDefault("next_cursor", "0"));
            List<JsonObject> cards = new ArrayList<>();
            for (JsonElement element : StandIn.list(standIn.state, "reportCards")) {
                JsonObject card = element.getAsJsonObject();
                if (card.get("stuId").getAsLong() == stuId) {
                    cards.add(card);
                }
            }
            return StandIn.page(cards, cursor, PAGE, card -> {
                JsonObject bean = card.deepCopy();
                bean.remove("stuId");
                bean.remove("subjects");
                return bean;
            });
        });
        standIn.route("/class/stu-report-card-info", call -> {
            long uid = call.uid();
            int id = Integer.parseInt(call.param("report_card_id"));
            for (JsonElement element : StandIn.list(standIn.state, "reportCards")) {
                JsonObject card = element.getAsJsonObject();
                if (card.get("id").getAsInt() == id) {
                    for (JsonElement student : StandIn.list(standIn.state, "students")) {
                        JsonObject child = student.getAsJsonObject();
                        if (child.get("uid").equals(card.get("stuId"))
                                && child.getAsJsonArray("parents").contains(new JsonPrimitive(uid))) {
                            return card.get("subjects");
                        }
                    }
                }
            }
            throw new StandIn.Refused(1, "成绩单不存在");
        });
        standIn.route("/class/curriculum-schedule", call -> {
            call.uid();
            int classId = Integer.parseInt(call.param("class_id"));
            for (JsonElement element : StandIn.list(standIn.state, "timetables")) {
                JsonObject timetable = element.getAsJsonObject();
                if (timetable.get("classId").getAsInt() == classId) {
                    JsonObject clazz = new JsonObject();
                    clazz.addProperty("classId", classId);
                    clazz.add("name", standIn.accounts.clazz(classId).get("name"));
                    JsonObject data = new JsonObject();
                    data.add("clazz", clazz);
                    data.add("intro", timetable.get("intro"));
                    data.add("data", timetable.get("days"));
                    return data;
                }
            }
            throw new StandIn.Refused(1, "暂无课程表");
        });
    }
}
