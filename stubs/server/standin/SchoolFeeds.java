/*
 * Part of the backend stand-in (see StandIn): the school tab's feed list. The seed's schoolFeeds
 * hold the school's notices (type 1), polls (type 2) and surveys (type 3), each under a sub-tab of
 * tab 102, and the banners of each sub-tab. A page is computed for the caller: read and acted
 * come from the feed's readers and actors, newest first, paged by cursor (the id of the last item
 * sent; 0 for the first page, nextCursor -1 when nothing follows).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SchoolFeeds {

    private final StandIn standIn;

    SchoolFeeds(StandIn standIn) {
        this.standIn = standIn;
        standIn.route("/feed/school-feeds", call -> {
            long uid = call.uid();
            int tabId = Integer.parseInt(call.param("tab_id"));
            int cursor = Integer.parseInt(call.params.getOrDefault("cursor", "0"));
            int count = Integer.parseInt(call.params.getOrDefault("count", "20"));
            return page(uid, tabId, cursor, count);
        });
    }

    private JsonObject seed() {
        return standIn.state.getAsJsonObject("schoolFeeds");
    }

    /** ClassFeedData: banner, top, data, nextCursor, preCursor, total. */
    synchronized JsonObject page(long uid, int tabId, int cursor, int count) throws StandIn.Refused {
        int schoolId = standIn.state.getAsJsonObject("school").get("id").getAsInt();
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonElement element : StandIn.list(seed(), "feeds")) {
            JsonObject feed = element.getAsJsonObject();
            if (feed.get("schoolId").getAsInt() == schoolId && feed.get("tabId").getAsInt() == tabId) {
                feeds.add(feed);
            }
        }
        JsonObject page = StandIn.page(feeds, cursor, count, feed -> messageFeed(feed, uid));
        JsonArray banner = new JsonArray();
        for (JsonElement element : StandIn.list(seed(), "banners")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("tabId").getAsInt() == tabId) {
                JsonObject bean = item.deepCopy();
                bean.remove("tabId");
                banner.add(bean);
            }
        }
        page.add("banner", banner);
        page.add("top", new JsonArray());
        return page;
    }

    /** A list row as the app reads it (MessageFeed). */
    private JsonObject messageFeed(JsonObject feed, long uid) throws StandIn.Refused {
        JsonObject author = standIn.accounts.user(feed.get("uid").getAsLong());
        JsonObject user = new JsonObject();
        user.add("uid", author.get("uid"));
        user.add("name", author.get("name"));
        user.add("avatar", author.get("avatar"));
        JsonArray actors = feed.has("actors") ? feed.getAsJsonArray("actors") : new JsonArray();
        JsonObject bean = new JsonObject();
        bean.add("id", feed.get("id"));
        bean.add("type", feed.get("type"));
        bean.add("title", feed.get("title"));
        bean.addProperty("read", contains(feed.getAsJsonArray("readers"), uid) ? 1 : 0);
        bean.add("user", user);
        bean.addProperty("isTiming", 0);
        bean.add("createTime", feed.get("createTime"));
        bean.addProperty("startTime", 0);
        bean.addProperty("acted", contains(actors, uid) ? 1 : 0);
        bean.addProperty("expired", feed.has("expired") ? feed.get("expired").getAsInt() : 0);
        bean.addProperty("replySum", feed.has("replies") ? feed.getAsJsonArray("replies").size() : 0);
        bean.addProperty("submitSum", actors.size());
        return bean;
    }

    private static boolean contains(JsonArray uids, long uid) {
        if (uids != null) {
            for (JsonElement element : uids) {
                if (element.getAsLong() == uid) {
                    return true;
                }
            }
        }
        return false;
    }
}
