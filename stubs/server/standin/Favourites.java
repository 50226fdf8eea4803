/*
 * Part of the backend stand-in (see StandIn): the "my favourites" list. The state's favorites (kept
 * by Feeds: feed/favorite and feed/cancel-favorite) hold each user's favourites {id, uid,
 * category, feedId, replyId (0 = the feed itself), time}; feed/favorite-list gives the caller's
 * favourites of one type (1: class feeds, the tab "消息"; 2: school feeds, "资讯"; 3: replies,
 * "评论") as FavoriteData rows (the feed's type, title and author, and for a reply its chain: the
 * reply it answers, then the reply), newest first, paged by cursor (the id of the last row sent;
 * nextCursor -1 when nothing follows). Favourites of a feed or reply that is gone are left out.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Favourites {

    private static final String[] SECTIONS = {"classFeeds", "schoolFeeds"};

    Favourites(StandIn standIn) {
        standIn.route("/feed/favorite-list", call -> {
            long uid = call.uid();
            int type = Integer.parseInt(call.param("type"));
            int cursor = Integer.parseInt(call.params.getOrDefault("cursor", "0"));
            int count = Integer.parseInt(call.params.getOrDefault("count", "20"));
            synchronized (standIn.state) {
                List<JsonObject> rows = new ArrayList<>();
                JsonArray favorites = standIn.state.has("favorites") ? standIn.state.getAsJsonArray("favorites") : new JsonArray();
                for (JsonElement each : favorites) {
                    JsonObject favorite = each.getAsJsonObject();
                    int category = favorite.get("category").getAsInt();
                    long replyId = favorite.get("replyId").getAsLong();
                    if (favorite.get("uid").getAsLong() != uid
                            || (type == 3 ? replyId == 0 : replyId != 0 || category != type - 1)) {
                        continue;
                    }
                    JsonObject row = row(standIn, favorite);
                    if (row != null) {
                        rows.add(row);
                    }
                }
                return StandIn.page(rows, cursor, count, row -> row);
            }
        });
    }

    /** A FavoriteData, or null when its feed or reply is gone. */
    private static JsonObject row(StandIn standIn, JsonObject favorite) throws StandIn.Refused {
        int category = favorite.get("category").getAsInt();
        JsonObject feed = null;
        if (category >= 0 && category < SECTIONS.length) {
            for (JsonElement each : StandIn.list(standIn.state.getAsJsonObject(SECTIONS[category]), "feeds")) {
                if (each.getAsJsonObject().get("id").equals(favorite.get("feedId"))) {
                    feed = each.getAsJsonObject();
                }
            }
        }
        if (feed == null) {
            return null;
        }
        JsonObject row = new JsonObject();
        row.add("id", favorite.get("id"));
        row.add("feedId", feed.get("id"));
        row.addProperty("category", category);
        row.add("feedType", feed.get("type"));
        row.add("title", feed.get("title"));
        row.add("time", favorite.get("time"));
        row.add("user", Feeds.user(standIn, feed.get("uid").getAsLong()));
        long replyId = favorite.get("replyId").getAsLong();
        if (replyId != 0) {
            JsonObject reply = null;
            for (JsonElement each : feed.getAsJsonArray("replies")) {
                if (each.getAsJsonObject().get("id").getAsLong() == replyId) {
                    reply = each.getAsJsonObject();
                }
            }
            if (reply == null) {
                return null;
            }
            JsonArray replies = new JsonArray();
            for (JsonElement each : feed.getAsJsonArray("replies")) {
                if (reply.has("replyTo") && each.getAsJsonObject().get("id").equals(reply.get("replyTo"))) {
                    replies.add(reply(standIn, each.getAsJsonObject(), reply));
                }
            }
            replies.add(reply(standIn, reply, reply));
            JsonObject chain = new JsonObject();
            chain.add("replies", replies);
            row.add("replies", chain);
        }
        return row;
    }

    /** A SchoolNewsFeedReply as the comments tab shows it: content, user and the chain's time (its last reply's). */
    private static JsonObject reply(StandIn standIn, JsonObject reply, JsonObject last) throws StandIn.Refused {
        JsonObject bean = new JsonObject();
        bean.add("id", reply.get("id"));
        bean.add("chainId", reply.get("chainId"));
        bean.add("content", reply.get("content"));
        bean.add("user", Feeds.user(standIn, reply.get("uid").getAsLong()));
        bean.add("chainTime", last.get("time"));
        return bean;
    }
}
