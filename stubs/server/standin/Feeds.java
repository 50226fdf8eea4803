/*
 * Part of the backend stand-in (see StandIn): one feed and what a reader does with it, for class
 * feeds (category 0: the seed's classFeeds) and school feeds (category 1: schoolFeeds). feed-info
 * gives a notice or a poll (and marks it read) with its first page of replies; post-replies and
 * vote-replies page the replies by cursor, newest first, a reply to a reply shown after the one
 * it answers; reply adds one, delete-feed-reply drops one of the caller's own; praise-class-feed
 * likes or unlikes a class feed; favorite and cancel-favorite keep the caller's favourites (a
 * feed or one reply) in the state's favorites; submit-vote records the caller's choice.
 * feed-info gives a survey too, with the caller's answers once taken; submit-survey stores them
 * (every question answered) and makes the caller an actor.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Feeds {

    private static final String[] SECTIONS = {"classFeeds", "schoolFeeds"};
    private final StandIn standIn;

    Feeds(StandIn standIn) {
        this.standIn = standIn;
        standIn.route("/feed/feed-info", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject feed = feed(call);
                if (!has(feed.getAsJsonArray("readers"), uid)) {
                    feed.getAsJsonArray("readers").add(uid);
                }
                return info(feed, category(call), uid);
            }
        });
        StandIn.Route replies = call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                return replies(feed(call), category(call), uid, Integer.parseInt(call.params.getOrDefault("cursor", "0")),
                        Integer.parseInt(call.params.getOrDefault("count", "20")));
            }
        };
        standIn.route("/feed/post-replies", replies);
        standIn.route("/feed/vote-replies", replies);
        standIn.route("/feed/reply", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject feed = feed(call);
                String content = call.param("content").trim();
                if (content.isEmpty()) {
                    throw new StandIn.Refused(1, "评论内容不能为空");
                }
                long id = 0;
                for (String section : SECTIONS) {
                    for (JsonElement each : StandIn.list(standIn.state.getAsJsonObject(section), "feeds")) {
                        for (JsonElement reply : each.getAsJsonObject().getAsJsonArray("replies")) {
                            id = Math.max(id, reply.getAsJsonObject().get("id").getAsLong());
                        }
                    }
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("id", ++id);
                reply.addProperty("chainId", id);
                reply.addProperty("uid", uid);
                reply.addProperty("content", content);
                reply.addProperty("time", System.currentTimeMillis() / 1000);
                String to = call.params.get("reply_id");
                if (to != null && !to.isEmpty()) {
                    JsonObject target = reply(feed, Long.parseLong(to));
                    reply.add("chainId", target.get("chainId"));
                    reply.add("replyTo", target.get("id"));
                }
                feed.getAsJsonArray("replies").add(reply);
                return null;
            }
        });
        standIn.route("/feed/delete-feed-reply", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject feed = feed(call);
                JsonObject reply = reply(feed, Long.parseLong(call.param("reply_id")));
                if (reply.get("uid").getAsLong() != uid) {
                    throw new StandIn.Refused(1, "只能删除自己的回复");
                }
                feed.getAsJsonArray("replies").remove(reply);
                return null;
            }
        });
        standIn.route("/feed/praise-class-feed", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject feed = find(0, Integer.parseInt(call.param("feed_id")));
                JsonArray praisers = feed.getAsJsonArray("praisers");
                boolean praised = has(praisers, uid);
                if ("1".equals(call.param("cancel")) && praised) {
                    praisers.remove(new JsonPrimitive(uid));
                } else if (!"1".equals(call.param("cancel")) && !praised) {
                    praisers.add(uid);
                }
                JsonObject data = new JsonObject();
                data.addProperty("praised", has(praisers, uid) ? 1 : 0);
                data.add("praisedUserList", users(praisers));
                return data;
            }
        });
        standIn.route("/feed/favorite", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject feed = feed(call);
                String replyId = call.params.get("reply_id");
                long reply = replyId == null || replyId.isEmpty() ? 0 : reply(feed, Long.parseLong(replyId)).get("id").getAsLong();
                int category = category(call);
                int id = favorite(uid, category, feed.get("id").getAsInt(), reply);
                if (id != 0) {
                    return id;
                }
                for (JsonElement each : favorites()) {
                    id = Math.max(id, each.getAsJsonObject().get("id").getAsInt());
                }
                JsonObject favorite = new JsonObject();
                favorite.addProperty("id", ++id);
                favorite.addProperty("uid", uid);
                favorite.addProperty("category", category);
                favorite.add("feedId", feed.get("id"));
                favorite.addProperty("replyId", reply);
                favorite.addProperty("time", System.currentTimeMillis() / 1000);
                favorites().add(favorite);
                return id;
            }
        });
        standIn.route("/feed/cancel-favorite", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonArray favorites = favorites();
                for (int i = 0; i < favorites.size(); i++) {
                    JsonObject favorite = favorites.get(i).getAsJsonObject();
                    if (favorite.get("id").getAsString().equals(call.param("id")) && favorite.get("uid").getAsLong() == uid) {
                        favorites.remove(i);
                        return null;
                    }
                }
                throw new StandIn.Refused(1, "收藏不存在");
            }
        });
        standIn.route("/feed/submit-vote", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject feed = feed(call);
                if (feed.get("type").getAsInt() != 2) {
                    throw new StandIn.Refused(1, "不是投票");
                }
                if (feed.get("expired").getAsInt() == 1) {
                    throw new StandIn.Refused(1, "投票已过期");
                }
                if (has(feed.getAsJsonArray("actors"), uid)) {
                    throw new StandIn.Refused(1, "您已经投过票了");
                }
                List<JsonObject> chosen = new ArrayList<>();
                for (String id : call.param("options").split(",")) {
                    JsonObject option = null;
                    for (JsonElement each : feed.getAsJsonArray("options")) {
                        if (each.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                            option = each.getAsJsonObject();
                        }
                    }
                    if (option == null || chosen.contains(option)) {
                        throw new StandIn.Refused(1, "选项不存在");
                    }
                    chosen.add(option);
                }
                if (feed.get("voteType").getAsInt() == 1 && chosen.size() > 1) {
                    throw new StandIn.Refused(1, "只能选择一项");
                }
                for (JsonObject option : chosen) {
                    option.getAsJsonArray("voters").add(uid);
                }
                feed.getAsJsonArray("actors").add(uid);
                return null;
            }
        });
        standIn.route("/feed/submit-survey", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonObject feed = feed(call);
                if (feed.get("type").getAsInt() != 3) {
                    throw new StandIn.Refused(1, "不是问卷");
                }
                if (feed.get("expired").getAsInt() == 1) {
                    throw new StandIn.Refused(1, "该问卷已经过期");
                }
                if (answer(feed, uid) != null) {
                    throw new StandIn.Refused(1, "您已经参与过该问卷了");
                }
                JsonObject given = new JsonObject();
                for (JsonElement each : JsonParser.parseString(call.param("answer")).getAsJsonArray()) {
                    given.add(each.getAsJsonObject().get("subject_id").getAsString(), each);
                }
                JsonObject subjects = new JsonObject();
                for (JsonElement each : feed.getAsJsonArray("subjects")) {
                    JsonObject subject = each.getAsJsonObject();
                    JsonObject mine = given.getAsJsonObject(subject.get("id").getAsString());
                    JsonArray chosen = mine == null || !mine.has("option_ids") ? new JsonArray() : mine.getAsJsonArray("option_ids");
                    int type = subject.get("type").getAsInt();
                    boolean answered = type == 3 ? mine != null && mine.has("content") && !mine.get("content").getAsString().trim().isEmpty()
                            : chosen.size() > 0 && (type == 2 || chosen.size() == 1);
                    for (JsonElement id : chosen) {
                        boolean known = false;
                        for (JsonElement option : subject.getAsJsonArray("options")) {
                            known |= option.getAsJsonObject().get("id").getAsLong() == id.getAsLong();
                        }
                        answered &= known;
                    }
                    if (!answered) {
                        throw new StandIn.Refused(1, "填写不完整，补充后提交！");
                    }
                    subjects.add(subject.get("id").getAsString(), mine);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("uid", uid);
                answer.add("subjects", subjects);
                feed.getAsJsonArray("answers").add(answer);
                feed.getAsJsonArray("actors").add(uid);
                return null;
            }
        });
    }

    private static int category(StandIn.Call call) throws StandIn.Refused {
        return Integer.parseInt(call.param("category"));
    }

    private JsonObject feed(StandIn.Call call) throws StandIn.Refused {
        return find(category(call), Integer.parseInt(call.param("feed_id")));
    }

    /** The feed of the section that the category names (0: class feeds, 1: school feeds). */
    private JsonObject find(int category, int id) throws StandIn.Refused {
        if (category >= 0 && category < SECTIONS.length) {
            for (JsonElement element : StandIn.list(standIn.state.getAsJsonObject(SECTIONS[category]), "feeds")) {
                if (element.getAsJsonObject().get("id").getAsInt() == id) {
                    return element.getAsJsonObject();
                }
            }
        }
        throw new StandIn.Refused(1, "该消息不存在或已被删除");
    }

    private static JsonObject reply(JsonObject feed, long id) throws StandIn.Refused {
        for (JsonElement reply : feed.getAsJsonArray("replies")) {
            if (reply.getAsJsonObject().get("id").getAsLong() == id) {
                return reply.getAsJsonObject();
            }
        }
        throw new StandIn.Refused(1, "该回复不存在或已被删除");
    }

    /** SchoolNewsInfoData for a notice, SchoolNewsVoteData for a poll (type: 1 single, 2 multiple choice), SchoolNewsSurveyData for a survey. */
    private JsonObject info(JsonObject feed, int category, long uid) throws StandIn.Refused {
        int id = feed.get("id").getAsInt();
        JsonObject data = new JsonObject();
        data.add("id", feed.get("id"));
        data.add("title", feed.get("title"));
        data.add("content", feed.get("content"));
        data.add("user", user(standIn, feed.get("uid").getAsLong()));
        data.add("createTime", feed.get("createTime"));
        data.addProperty("disable_reply_feed", 0);
        int favorite = favorite(uid, category, id, 0);
        data.addProperty("liked", favorite != 0 ? 1 : 0);
        data.addProperty("favId", favorite);
        data.addProperty("smsShareContent", standIn.state.getAsJsonObject("school").get("name").getAsString() + "：" + feed.get("title").getAsString());
        data.add("replies", replies(feed, category, uid, 0, 20));
        switch (feed.get("type").getAsInt()) {
            case 1:
                JsonArray praisers = feed.has("praisers") ? feed.getAsJsonArray("praisers") : new JsonArray();
                data.addProperty("praised", has(praisers, uid) ? 1 : 0);
                if (praisers.size() > 0) {
                    data.add("praisedUserList", users(praisers));
                }
                data.addProperty("replySum", feed.getAsJsonArray("replies").size());
                JsonArray files = new JsonArray();
                if (feed.has("files")) {
                    for (JsonElement each : feed.getAsJsonArray("files")) {
                        JsonObject file = file(each.getAsJsonObject().get("name").getAsString());
                        file.add("type", each.getAsJsonObject().get("type"));
                        file.add("time", each.getAsJsonObject().get("time"));
                        files.add(file);
                    }
                }
                data.add("files", files);
                if (feed.has("attachFile")) {
                    data.add("attachFile", file(feed.get("attachFile").getAsString()));
                }
                return data;
            case 2:
                JsonArray actors = feed.getAsJsonArray("actors");
                data.add("type", feed.get("voteType"));
                data.add("uid", feed.get("uid"));
                data.add("expired", feed.get("expired"));
                data.add("open", feed.get("open"));
                data.addProperty("submitSum", actors.size());
                data.addProperty("acted", has(actors, uid) ? 1 : 0);
                JsonArray options = new JsonArray();
                for (JsonElement each : feed.getAsJsonArray("options")) {
                    JsonArray voters = each.getAsJsonObject().getAsJsonArray("voters");
                    JsonObject option = new JsonObject();
                    option.add("id", each.getAsJsonObject().get("id"));
                    option.add("content", each.getAsJsonObject().get("content"));
                    option.addProperty("ratio", actors.size() == 0 ? 0 : voters.size() * 100 / actors.size());
                    option.addProperty("acted", has(voters, uid) ? 1 : 0);
                    option.add("files", files(each.getAsJsonObject()));
                    options.add(option);
                }
                data.add("options", options);
                return data;
            case 3:
                JsonObject answer = answer(feed, uid);
                data.add("intro", feed.get("intro"));
                data.add("expired", feed.get("expired"));
                data.addProperty("actorSum", feed.getAsJsonArray("actors").size());
                data.addProperty("acted", answer != null ? 1 : 0);
                JsonArray subjects = new JsonArray();
                for (JsonElement each : feed.getAsJsonArray("subjects")) {
                    JsonObject subject = each.getAsJsonObject().deepCopy();
                    JsonObject mine = answer == null ? null : answer.getAsJsonObject(subject.get("id").getAsString());
                    for (JsonElement option : subject.getAsJsonArray("options")) {
                        boolean chosen = mine != null && mine.has("option_ids") && mine.getAsJsonArray("option_ids").contains(option.getAsJsonObject().get("id"));
                        option.getAsJsonObject().addProperty("acted", chosen ? 1 : 0);
                        option.getAsJsonObject().add("files", files(option.getAsJsonObject()));
                    }
                    if (mine != null && mine.has("content")) {
                        subject.add("answerContent", mine.get("content"));
                    }
                    subjects.add(subject);
                }
                data.add("subjects", subjects);
                return data;
            default:
                throw new StandIn.Refused(1, "该消息类型不在这里查看");
        }
    }

    /** The images of a poll's or survey's option (MessageNFile, type 1), from the seed's file names. */
    private static JsonArray files(JsonObject option) {
        JsonArray files = new JsonArray();
        if (option.has("files")) {
            for (JsonElement name : option.getAsJsonArray("files")) {
                JsonObject file = file(name.getAsString());
                file.addProperty("type", 1);
                files.add(file);
            }
        }
        return files;
    }

    /** The caller's answers to a survey by subject id (option_ids, content), or null before taking part. */
    private static JsonObject answer(JsonObject feed, long uid) {
        for (JsonElement each : feed.getAsJsonArray("answers")) {
            if (each.getAsJsonObject().get("uid").getAsLong() == uid) {
                return each.getAsJsonObject().getAsJsonObject("subjects");
            }
        }
        return null;
    }

    /** A MessageNFile for a file of stubs/files/. */
    private static JsonObject file(String name) {
        JsonObject file = new JsonObject();
        file.addProperty("url", FileStore.url(name));
        file.addProperty("smallUrl", FileStore.url(name));
        file.addProperty("middleUrl", FileStore.url(name));
        file.addProperty("size", new File("stubs/files", name).length());
        return file;
    }

    /** SchoolNewsInfoRepliesData: a page of rows, each the reply and, first, the one it answers. */
    private JsonObject replies(JsonObject feed, int category, long uid, int cursor, int count) throws StandIn.Refused {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement reply : feed.getAsJsonArray("replies")) {
            all.add(reply.getAsJsonObject());
        }
        return StandIn.page(all, cursor, count, reply -> {
            JsonArray chain = new JsonArray();
            for (JsonObject target : all) {
                if (reply.has("replyTo") && target.get("id").equals(reply.get("replyTo"))) {
                    chain.add(replyBean(target, category, feed, uid));
                }
            }
            chain.add(replyBean(reply, category, feed, uid));
            JsonObject row = new JsonObject();
            row.add("replies", chain);
            return row;
        });
    }

    /** A SchoolNewsFeedReply, with the caller's favourite of it. */
    private JsonObject replyBean(JsonObject reply, int category, JsonObject feed, long uid) throws StandIn.Refused {
        JsonObject bean = new JsonObject();
        bean.add("id", reply.get("id"));
        bean.add("chainId", reply.get("chainId"));
        bean.add("user", user(standIn, reply.get("uid").getAsLong()));
        bean.add("content", reply.get("content"));
        bean.add("time", reply.get("time"));
        int favorite = favorite(uid, category, feed.get("id").getAsInt(), reply.get("id").getAsLong());
        bean.addProperty("liked", favorite != 0 ? 1 : 0);
        bean.addProperty("favId", favorite);
        return bean;
    }

    private JsonArray favorites() {
        if (!standIn.state.has("favorites")) {
            standIn.state.add("favorites", new JsonArray());
        }
        return standIn.state.getAsJsonArray("favorites");
    }

    /** The id of the caller's favourite of the feed (reply 0) or of one of its replies; 0 without one. */
    private int favorite(long uid, int category, int feedId, long replyId) {
        for (JsonElement each : favorites()) {
            JsonObject favorite = each.getAsJsonObject();
            if (favorite.get("uid").getAsLong() == uid && favorite.get("category").getAsInt() == category
                    && favorite.get("feedId").getAsInt() == feedId && favorite.get("replyId").getAsLong() == replyId) {
                return favorite.get("id").getAsInt();
            }
        }
        return 0;
    }

    private JsonArray users(JsonArray uids) throws StandIn.Refused {
        JsonArray users = new JsonArray();
        for (JsonElement uid : uids) {
            users.add(user(standIn, uid.getAsLong()));
        }
        return users;
    }

    /** A user as a feed shows its author (UserBean: uid, type, name, avatar). */
    static JsonObject user(StandIn standIn, long uid) throws StandIn.Refused {
        JsonObject user = standIn.accounts.user(uid);
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"uid", "type", "name", "avatar"}) {
            bean.add(field, user.get(field));
        }
        return bean;
    }

    static boolean has(JsonArray uids, long uid) {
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
