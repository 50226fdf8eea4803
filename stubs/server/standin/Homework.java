/*
 * Part of the backend stand-in (see StandIn): the class tab's homework, from the seed's homework
 * section (days per class, each with its time, its number num and its items). homework/homework-list
 * lists the days of the class of the caller's current child (the user's stuId), with status 1 when
 * the caller fed back every item; homework/homework-info gives one day (by class_id, time and num,
 * or by the id of one of its items) grouped by teacher, with the caller's own feedback;
 * homework/update-accessory-status records that the caller downloaded an item's attachment;
 * parent/homework-feedback stores the caller's feedback on an item (replacing an earlier one).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Comparator;
import java.util.List;

public class Homework {

    private final StandIn standIn;
    private final JsonObject section;

    Homework(StandIn standIn) {
        this.standIn = standIn;
        this.section = standIn.state.getAsJsonObject("homework");
        standIn.route("/homework/homework-list", call -> {
            long uid = call.uid();
            JsonObject user = standIn.accounts.user(uid);
            long classId = -1;
            for (JsonElement student : StandIn.list(standIn.state, "students")) {
                if (user.has("stuId") && student.getAsJsonObject().get("uid").getAsLong() == user.get("stuId").getAsLong()) {
                    classId = student.getAsJsonObject().get("classId").getAsLong();
                }
            }
            JsonArray list = new JsonArray();
            synchronized (section) {
                for (JsonElement element : StandIn.list(section, "days")) {
                    JsonObject day = element.getAsJsonObject();
                    if (day.get("classId").getAsLong() != classId) {
                        continue;
                    }
                    StringBuilder subjects = new StringBuilder();
                    int status = 1;
                    for (JsonElement item : StandIn.list(day, "items")) {
                        subjects.append(subjects.length() > 0 ? "、" : "").append(item.getAsJsonObject().get("subject").getAsString());
                        if (feedback(uid, item.getAsJsonObject().get("id").getAsInt()) == null) {
                            status = 0;
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("releaseTime", day.get("time").getAsString());
                    row.addProperty("subjects", subjects.toString());
                    row.addProperty("status", status);
                    row.add("time", day.get("time"));
                    row.add("num", day.get("num"));
                    list.add(row);
                }
            }
            // 最新的一天在前
            List<JsonElement> rows = list.asList();
            rows.sort(Comparator.comparingLong(row -> -row.getAsJsonObject().get("time").getAsLong()));
            return list;
        });
        standIn.route("/homework/homework-info", call -> {
            long uid = call.uid();
            JsonObject day = null;
            synchronized (section) {
                for (JsonElement element : StandIn.list(section, "days")) {
                    JsonObject candidate = element.getAsJsonObject();
                    if (call.params.containsKey("id") ? item(candidate, Integer.parseInt(call.param("id"))) != null
                            : candidate.get("classId").getAsString().equals(call.param("class_id"))
                            && candidate.get("time").getAsString().equals(call.param("time"))
                            && candidate.get("num").getAsString().equals(call.param("num"))) {
                        day = candidate;
                    }
                }
                if (day == null) {
                    throw new StandIn.Refused(1, "作业不存在");
                }
                // 按老师分组，每组一位老师的作业
                JsonArray groups = new JsonArray();
                JsonObject parent = standIn.accounts.userBean(uid);
                parent.remove("children");
                for (JsonElement element : StandIn.list(day, "items")) {
                    JsonObject item = element.getAsJsonObject();
                    JsonArray group = null;
                    for (JsonElement g : groups) {
                        JsonObject first = g.getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
                        if (first.getAsJsonObject("user").get("uid").equals(item.get("teacher"))) {
                            group = g.getAsJsonObject().getAsJsonArray("data");
                        }
                    }
                    if (group == null) {
                        JsonObject g = new JsonObject();
                        group = new JsonArray();
                        g.add("data", group);
                        groups.add(g);
                    }
                    group.add(info(item, parent, feedback(uid, item.get("id").getAsInt())));
                }
                return groups;
            }
        });
        standIn.route("/homework/update-accessory-status", call -> {
            long uid = call.uid();
            int id = Integer.parseInt(call.param("homework_id"));
            synchronized (section) {
                JsonObject item = null;
                for (JsonElement day : StandIn.list(section, "days")) {
                    item = item != null ? item : item(day.getAsJsonObject(), id);
                }
                if (item == null || !item.has("attachment")
                        || !item.getAsJsonObject("attachment").get("fileId").getAsString().equals(call.param("nfile_id"))) {
                    throw new StandIn.Refused(1, "附件不存在");
                }
                JsonObject download = new JsonObject();
                download.addProperty("parent", uid);
                download.addProperty("item", id);
                download.add("fileId", item.getAsJsonObject("attachment").get("fileId"));
                if (!section.getAsJsonArray("downloads").contains(download)) {
                    section.getAsJsonArray("downloads").add(download);
                }
            }
            return null;
        });
        standIn.route("/parent/homework-feedback", call -> {
            long uid = call.uid();
            JsonObject sent = JsonParser.parseString(call.param("data")).getAsJsonObject();
            int id = sent.get("id").getAsInt();
            synchronized (section) {
                JsonObject item = null;
                for (JsonElement day : StandIn.list(section, "days")) {
                    item = item != null ? item : item(day.getAsJsonObject(), id);
                }
                if (item == null) {
                    throw new StandIn.Refused(1, "作业不存在");
                }
                JsonObject old = feedback(uid, id);
                if (old != null) {
                    section.getAsJsonArray("feedbacks").remove(old);
                }
                JsonObject feedback = new JsonObject();
                feedback.addProperty("parent", uid);
                feedback.addProperty("item", id);
                feedback.add("costTime", sent.get("cost_time"));
                feedback.add("level", sent.get("level"));
                feedback.add("comment", sent.get("comment"));
                feedback.add("files", sent.has("files") ? sent.get("files") : new JsonArray());
                section.getAsJsonArray("feedbacks").add(feedback);
            }
            return null;
        });
    }

    /** The item of the day with that id, or null. */
    private static JsonObject item(JsonObject day, int id) {
        for (JsonElement item : StandIn.list(day, "items")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The caller's stored feedback on the item, or null. */
    private JsonObject feedback(long uid, int id) {
        for (JsonElement element : StandIn.list(section, "feedbacks")) {
            JsonObject feedback = element.getAsJsonObject();
            if (feedback.get("parent").getAsLong() == uid && feedback.get("item").getAsInt() == id) {
                return feedback;
            }
        }
        return null;
    }

    /** An item as the app reads it (HomeworkInfoData). */
    private JsonObject info(JsonObject item, JsonObject parent, JsonObject feedback) throws StandIn.Refused {
        JsonObject info = new JsonObject();
        info.add("id", item.get("id"));
        info.add("subjectName", item.get("subject"));
        info.add("title", item.get("title"));
        info.add("content", item.get("content"));
        info.add("requiredComplationTime", item.get("due"));
        JsonObject teacher = standIn.accounts.userBean(item.get("teacher").getAsLong());
        teacher.remove("children");
        info.add("user", teacher);
        info.add("parentUser", parent);
        info.add("files", files(item.getAsJsonArray("files")));
        if (item.has("attachment")) {
            JsonObject attachment = item.getAsJsonObject("attachment");
            JsonObject file = new JsonObject();
            file.addProperty("url", FileStore.url(attachment.get("name").getAsString()));
            file.addProperty("size", new File("stubs/files", attachment.get("name").getAsString()).length());
            file.add("fileId", attachment.get("fileId"));
            info.add("file", file);
        }
        if (feedback != null) {
            JsonObject mine = new JsonObject();
            mine.add("costTime", feedback.get("costTime"));
            mine.add("level", feedback.get("level"));
            mine.add("comment", feedback.get("comment"));
            mine.add("files", files(feedback.getAsJsonArray("files")));
            info.add("homeworkFeedbackUser", mine);
        }
        return info;
    }

    /** Stored files ({fid, type, time}: an upload's id or a seed file's name) as MessageNFiles. */
    private static JsonArray files(JsonArray stored) {
        JsonArray files = new JsonArray();
        for (JsonElement element : stored) {
            JsonObject file = element.getAsJsonObject();
            JsonObject bean = new JsonObject();
            bean.add("type", file.get("type"));
            bean.addProperty("url", FileStore.url(file.get("fid").getAsString()));
            bean.addProperty("smallUrl", FileStore.url(file.get("fid").getAsString()));
            if (file.has("time")) {
                bean.add("time", file.get("time"));
            }
            files.add(bean);
        }
        return files;
    }
}
