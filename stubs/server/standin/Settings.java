/*
 * Part of the backend stand-in (see StandIn): the settings screen. user/system-config gives the
 * caller's five push switches (the seed's systemConfig entry of that uid; 0 is on, a user without
 * an entry has all on); user/switch-push stores one of them (type 1 notices, 2 private messages,
 * 3 class messages, 4 homework, 5 report cards); comm/feedback stores the caller's feedback (type 0 school, 1 app) in the feedbacks list.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Settings {

    private static final String[] SWITCHES = {"pushOnNotice", "pushOnMessage", "pushOnClass", "pushOnHomework", "pushOnReportCard"};

    Settings(StandIn standIn) {
        standIn.route("/user/system-config", call -> config(standIn, call.uid()));
        standIn.route("/user/switch-push", call -> {
            JsonObject config = config(standIn, call.uid());
            int type = Integer.parseInt(call.param("type"));
            if (type < 1 || type > SWITCHES.length) {
                throw new StandIn.Refused(1, "推送类型错误");
            }
            config.addProperty(SWITCHES[type - 1], Integer.parseInt(call.param("push_on")));
            return null;
        });
        standIn.route("/comm/feedback", call -> {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("uid", call.uid());
            feedback.addProperty("type", Integer.parseInt(call.param("type")));
            feedback.addProperty("content", call.param("content"));
            synchronized (standIn.state) {
                standIn.state.getAsJsonArray("feedbacks").add(feedback);
            }
            return null;
        });
    }

    /** The caller's switches, made (all on) when the seed has none for that uid. */
    private static JsonObject config(StandIn standIn, long uid) {
        synchronized (standIn.state) {
            for (JsonElement element : StandIn.list(standIn.state, "systemConfig")) {
                if (element.getAsJsonObject().get("uid").getAsLong() == uid) {
                    return element.getAsJsonObject();
                }
            }
            JsonObject config = new JsonObject();
            config.addProperty("uid", uid);
            for (String name : SWITCHES) {
                config.addProperty(name, 0);
            }
            standIn.state.getAsJsonArray("systemConfig").add(config);
            return config;
        }
    }
}
