/*
 * Part of the backend stand-in (see StandIn): what the main screen asks at start and while it
 * shows. comm/loading-pic gives the address of the seed's splash file; comm/check-update compares
 * the seed's version record with the app's version header; comm/heartbeat reports the caller's
 * unread marks (tab 102: a school feed whose readers lack the caller; tab 101: the same for the
 * class feeds of the caller's current child, once the seed has a classFeeds section);
 * user/signout drops the caller's sid.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Comm {

    private final StandIn standIn;

    Comm(StandIn standIn) {
        this.standIn = standIn;
        standIn.route("/comm/loading-pic", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", FileStore.url(standIn.state.get("splash").getAsString()));
            return data;
        });
        standIn.route("/comm/check-update", call -> {
            JsonObject record = standIn.state.getAsJsonObject("version");
            boolean newer = compare(record.get("version").getAsString(), call.header("version")) > 0;
            JsonObject data = new JsonObject();
            data.add("version", record.get("version"));
            data.add("desc", record.get("desc"));
            data.add("url", record.get("url"));
            data.addProperty("lasted", newer ? 0 : 1);
            data.addProperty("forced", newer ? record.get("forced").getAsInt() : 0);
            return data;
        });
        standIn.route("/comm/heartbeat", call -> {
            long uid = call.uid();
            JsonArray badge = new JsonArray();
            JsonObject classFeeds = standIn.state.getAsJsonObject("classFeeds");
            if (classFeeds != null && unread(classFeeds, "classId", childClass(uid), uid)) {
                badge.add(badge(101));
            }
            int schoolId = standIn.state.getAsJsonObject("school").get("id").getAsInt();
            if (unread(standIn.state.getAsJsonObject("schoolFeeds"), "schoolId", schoolId, uid)) {
                badge.add(badge(102));
            }
            JsonObject data = new JsonObject();
            data.add("badge", badge);
            return data;
        });
        standIn.route("/user/signout", call -> {
            call.uid();
            standIn.sessions.remove(call.header("sid"));
            return null;
        });
    }

    /** Whether a feed of the section that belongs to the owner (school or class) lacks the reader. */
    private static boolean unread(JsonObject section, String key, long owner, long uid) {
        for (JsonElement element : StandIn.list(section, "feeds")) {
            JsonObject feed = element.getAsJsonObject();
            if (feed.get(key).getAsLong() != owner) {
                continue;
            }
            boolean read = false;
            for (JsonElement reader : feed.getAsJsonArray("readers")) {
                read |= reader.getAsLong() == uid;
            }
            if (!read) {
                return true;
            }
        }
        return false;
    }

    /** The class of the caller's current child (the user's stuId), -1 without one. */
    private long childClass(long uid) throws StandIn.Refused {
        JsonObject user = standIn.accounts.user(uid);
        if (user.has("stuId")) {
            for (JsonElement student : StandIn.list(standIn.state, "students")) {
                if (student.getAsJsonObject().get("uid").getAsLong() == user.get("stuId").getAsLong()) {
                    return student.getAsJsonObject().get("classId").getAsLong();
                }
            }
        }
        return -1;
    }

    /** A HeartBage: the tab and the kind of item (1: feeds). */
    private static JsonObject badge(int tabId) {
        JsonObject badge = new JsonObject();
        badge.addProperty("tabId", tabId);
        badge.addProperty("type", 1);
        return badge;
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
