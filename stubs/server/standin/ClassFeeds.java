/*
 * Part of the backend stand-in (see StandIn): the class tab's feed list. The seed's classFeeds
 * hold each class's notices (type 1), polls (type 2) and surveys (type 3); feed/class-feeds gives
 * the feeds of the class of the caller's current child (the user's stuId): the pinned ones (top)
 * on the first page, the others newest first, paged by cursor (the id of the last item sent; 0 for
 * the first page, nextCursor -1 when nothing follows), read and acted from readers and actors.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ClassFeeds {

    private final StandIn standIn;

    ClassFeeds(StandIn standIn) {
        this.standIn = standIn;
        standIn.route("/feed/class-feeds", call -> {
            long uid = call.uid();
            int cursor = Integer.parseInt(call.params.getOrDefault("cursor", "0"));
            int count = Integer.parseInt(call.params.getOrDefault("count", "20"));
            return page(uid, cursor, count);
        });
    }

    /** ClassFeedData: top, data, nextCursor, preCursor, total. */
    synchronized JsonObject page(long uid, int cursor, int count) throws StandIn.Refused {
        long classId = classOf(standIn.accounts.user(uid).get("stuId").getAsLong());
        List<JsonObject> feeds = new ArrayList<>();
        JsonArray top = new JsonArray();
        for (JsonElement element : StandIn.list(standIn.state.getAsJsonObject("classFeeds"), "feeds")) {
            JsonObject feed = element.getAsJsonObject();
            if (feed.get("classId").getAsLong() != classId) {
                continue;
            }
            if (feed.has("top")) {
                if (cursor == 0) {
                    top.add(row(feed, uid));
                }
            } else {
                feeds.add(feed);
            }
        }
        JsonObject page = StandIn.page(feeds, cursor, count, feed -> row(feed, uid));
        page.add("top", top);
        return page;
    }

    private long classOf(long stuId) throws StandIn.Refused {
        for (JsonElement student : StandIn.list(standIn.state, "students")) {
            if (student.getAsJsonObject().get("uid").getAsLong() == stuId) {
                return student.getAsJsonObject().get("classId").getAsLong();
            }
        }
        throw new StandIn.Refused(1, "孩子不存在");
    }

    /** A list row as the app reads it (MessageFeed). */
    private JsonObject row(JsonObject feed, long uid) throws StandIn.Refused {
        JsonArray actors = feed.has("actors") ? feed.getAsJsonArray("actors") : new JsonArray();
        JsonObject bean = new JsonObject();
        bean.add("id", feed.get("id"));
        bean.add("type", feed.get("type"));
        bean.add("title", feed.get("title"));
        bean.addProperty("read", Feeds.has(feed.getAsJsonArray("readers"), uid) ? 1 : 0);
        bean.add("user", Feeds.user(standIn, feed.get("uid").getAsLong()));
        bean.addProperty("isTiming", 0);
        bean.add("createTime", feed.get("createTime"));
        bean.addProperty("startTime", 0);
        bean.addProperty("acted", Feeds.has(actors, uid) ? 1 : 0);
        bean.addProperty("expired", feed.has("expired") ? feed.get("expired").getAsInt() : 0);
        bean.addProperty("replySum", feed.getAsJsonArray("replies").size());
        bean.addProperty("submitSum", actors.size());
        return bean;
    }
}
