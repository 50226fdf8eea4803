/*
 * Part of the backend stand-in (see StandIn): private messages. The seed's chats hold the messages
 * of each pair of users (users, messages: id, from, type, content, file = an upload's id or a seed
 * file's name, time of a voice clip, createTime in seconds; read once the receiver fetched it,
 * deletedBy the users who deleted it). chat/conversations lists the caller's pairs with their last
 * message and an unread mark; chat/chat-records pages a pair's messages by cursor (the message id,
 * newest page first, next_cursor for older ones, preCursor -1 when none are left);
 * chat/chat-records-fresh gives those after pre_cursor; chat/send-message and
 * chat/retransmission-message add messages and queue a push for the receiver; chat/delete-message
 * deletes one message (target_id 0) or a conversation up to a cursor, for the caller only.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class Chat {

    private static final int PAGE = 5;

    private final StandIn standIn;
    private final JsonArray chats;
    private long nextId;

    Chat(StandIn standIn) {
        this.standIn = standIn;
        this.chats = standIn.state.getAsJsonArray("chats");
        for (JsonElement pair : chats) {
            for (JsonElement message : pair.getAsJsonObject().getAsJsonArray("messages")) {
                nextId = Math.max(nextId, message.getAsJsonObject().get("id").getAsLong() + 1);
            }
        }
        standIn.route("/chat/conversations", call -> {
            long uid = call.uid();
            List<JsonObject> rows = new ArrayList<>();
            synchronized (chats) {
                for (JsonElement element : chats) {
                    JsonObject pair = element.getAsJsonObject();
                    List<JsonObject> seen = visible(pair, uid);
                    if (!users(pair).contains(new JsonPrimitive(uid)) || seen.isEmpty()) {
                        continue;
                    }
                    JsonObject last = entry(pair, seen.get(seen.size() - 1), uid);
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"targetId", "from", "to", "createTime", "type", "content", "cursor"}) {
                        row.add(field, last.get(field));
                    }
                    int read = 1;
                    for (JsonObject message : seen) {
                        if (message.get("from").getAsLong() != uid && !message.has("read")) {
                            read = 0;
                        }
                    }
                    row.addProperty("read", read);
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
            JsonArray list = new JsonArray();
            rows.forEach(list::add);
            return list;
        });
        standIn.route("/chat/chat-records", call -> {
            long uid = call.uid();
            long before = Long.parseLong(call.params.getOrDefault("next_cursor", "0"));
            synchronized (chats) {
                JsonObject pair = pair(uid, Long.parseLong(call.param("target_id")));
                List<JsonObject> older = new ArrayList<>();
                for (JsonObject message : visible(pair, uid)) {
                    if (before <= 0 || message.get("id").getAsLong() < before) {
                        older.add(message);
                    }
                }
                List<JsonObject> page = older.subList(Math.max(0, older.size() - PAGE), older.size());
                JsonObject records = new JsonObject();
                records.add("data", entries(pair, page, uid));
                records.addProperty("preCursor", older.size() > PAGE ? page.get(0).get("id").getAsLong() : -1);
                return records;
            }
        });
        standIn.route("/chat/chat-records-fresh", call -> {
            long uid = call.uid();
            long after = Long.parseLong(call.params.getOrDefault("pre_cursor", "0"));
            synchronized (chats) {
                JsonObject pair = pair(uid, Long.parseLong(call.param("target_id")));
                List<JsonObject> fresh = new ArrayList<>();
                for (JsonObject message : visible(pair, uid)) {
                    if (message.get("id").getAsLong() > after) {
                        fresh.add(message);
                    }
                }
                return entries(pair, fresh, uid);
            }
        });
        standIn.route("/chat/send-message", call -> {
            long uid = call.uid();
            long target = Long.parseLong(call.param("target_id"));
            int type = Integer.parseInt(call.param("type"));
            String content = call.param("content");
            JsonObject message = new JsonObject();
            message.addProperty("type", type);
            message.addProperty("content", content);
            if (type != 0) {
                // 图片、语音：content是上传后文件的FileBean
                JsonObject file = JsonParser.parseString(content).getAsJsonObject();
                message.add("file", file.get("fid"));
                message.addProperty("time", file.has("time") ? file.get("time").getAsInt() : 0);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("sendTime", Long.parseLong(call.param("send_time")));
            reply.add("message", send(uid, target, message));
            return reply;
        });
        standIn.route("/chat/retransmission-message", call -> {
            long uid = call.uid();
            long id = Long.parseLong(call.param("message_id"));
            JsonObject original = null;
            synchronized (chats) {
                for (JsonElement pair : chats) {
                    for (JsonObject message : visible(pair.getAsJsonObject(), uid)) {
                        if (message.get("id").getAsLong() == id && users(pair.getAsJsonObject()).contains(new JsonPrimitive(uid))) {
                            original = message;
                        }
                    }
                }
            }
            if (original == null) {
                throw new StandIn.Refused(1, "消息不存在");
            }
            JsonArray sent = new JsonArray();
            for (String target : call.param("target_ids").split(",")) {
                JsonObject copy = new JsonObject();
                for (String field : new String[]{"type", "content", "file", "time"}) {
                    if (original.has(field)) {
                        copy.add(field, original.get(field));
                    }
                }
                JsonObject item = new JsonObject();
                item.add("message", send(uid, Long.parseLong(target.trim()), copy));
                sent.add(item);
            }
            return sent;
        });
        standIn.route("/chat/delete-message", call -> {
            long uid = call.uid();
            long target = Long.parseLong(call.param("target_id"));
            long id = Long.parseLong(call.param("id"));
            boolean deleted = false;
            synchronized (chats) {
                for (JsonElement pair : chats) {
                    if (!users(pair.getAsJsonObject()).contains(new JsonPrimitive(uid))
                            || target != 0 && !users(pair.getAsJsonObject()).contains(new JsonPrimitive(target))) {
                        continue;
                    }
                    // target_id 0：删一条消息；否则删到cursor为止的整个会话
                    for (JsonObject message : visible(pair.getAsJsonObject(), uid)) {
                        long messageId = message.get("id").getAsLong();
                        if (target == 0 ? messageId == id : messageId <= id) {
                            message.getAsJsonArray("deletedBy").add(uid);
                            deleted = true;
                        }
                    }
                }
            }
            if (!deleted) {
                throw new StandIn.Refused(1, "消息不存在");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("target_id", target);
            reply.addProperty("id", id);
            return reply;
        });
    }

    /** Stores a message from one user to another and queues a push for the receiver. */
    private JsonObject send(long from, long to, JsonObject message) throws StandIn.Refused {
        JsonObject sender = standIn.accounts.user(from);
        standIn.accounts.user(to);
        JsonObject entry;
        synchronized (chats) {
            JsonObject pair = pair(from, to);
            message.addProperty("id", nextId++);
            message.addProperty("from", from);
            message.addProperty("createTime", System.currentTimeMillis() / 1000);
            pair.getAsJsonArray("messages").add(message);
            entry = entry(pair, message, from);
        }
        JsonObject aps = new JsonObject();
        int type = message.get("type").getAsInt();
        aps.addProperty("alert", sender.get("name").getAsString() + "："
                + (type == 0 ? message.get("content").getAsString() : type == 1 ? "[图片]" : "[语音]"));
        JsonObject info = new JsonObject();
        info.addProperty("type", 4);
        info.addProperty("id", from);
        JsonObject push = new JsonObject();
        push.add("aps", aps);
        push.add("info", info);
        standIn.push.queue(String.valueOf(to), standIn.gson.toJson(push));
        return entry;
    }

    /** The pair of the two users, made when they have none yet. */
    private JsonObject pair(long a, long b) throws StandIn.Refused {
        standIn.accounts.user(b);
        for (JsonElement element : chats) {
            JsonArray users = users(element.getAsJsonObject());
            if (users.contains(new JsonPrimitive(a)) && users.contains(new JsonPrimitive(b))) {
                return element.getAsJsonObject();
            }
        }
        JsonObject pair = new JsonObject();
        JsonArray users = new JsonArray();
        users.add(a);
        users.add(b);
        pair.add("users", users);
        pair.add("messages", new JsonArray());
        chats.add(pair);
        return pair;
    }

    private static JsonArray users(JsonObject pair) {
        return pair.getAsJsonArray("users");
    }

    /** The pair's messages that the user has not deleted, oldest first. */
    private static List<JsonObject> visible(JsonObject pair, long uid) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement element : pair.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (!message.has("deletedBy")) {
                message.add("deletedBy", new JsonArray());
            }
            if (!message.getAsJsonArray("deletedBy").contains(new JsonPrimitive(uid))) {
                messages.add(message);
            }
        }
        messages.sort((x, y) -> Long.compare(x.get("id").getAsLong(), y.get("id").getAsLong()));
        return messages;
    }

    /** The messages as the user reads them; those sent to the user count as read from now on. */
    private JsonArray entries(JsonObject pair, List<JsonObject> messages, long uid) throws StandIn.Refused {
        JsonArray list = new JsonArray();
        for (JsonObject message : messages) {
            list.add(entry(pair, message, uid));
            if (message.get("from").getAsLong() != uid) {
                message.addProperty("read", true);
            }
        }
        return list;
    }

    /** A MessageEntry as the user reads it: targetId is the other user of the pair. */
    private JsonObject entry(JsonObject pair, JsonObject message, long uid) throws StandIn.Refused {
        long from = message.get("from").getAsLong();
        long to = 0;
        for (JsonElement user : users(pair)) {
            if (user.getAsLong() != from) {
                to = user.getAsLong();
            }
        }
        JsonObject entry = new JsonObject();
        entry.add("id", message.get("id"));
        entry.addProperty("targetId", from == uid ? to : from);
        entry.add("from", user(from));
        entry.add("to", user(to));
        entry.add("type", message.get("type"));
        entry.add("content", message.get("content"));
        if (message.has("file")) {
            JsonObject file = new JsonObject();
            file.addProperty("url", FileStore.url(message.get("file").getAsString()));
            file.addProperty("smallUrl", FileStore.url(message.get("file").getAsString()));
            if (message.has("time")) {
                file.add("time", message.get("time"));
            }
            entry.add("file", file);
        }
        entry.add("createTime", message.get("createTime"));
        entry.add("cursor", message.get("id"));
        return entry;
    }

    private JsonObject user(long uid) throws StandIn.Refused {
        JsonObject user = standIn.accounts.user(uid);
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"uid", "type", "name", "avatar"}) {
            bean.add(field, user.get(field));
        }
        return bean;
    }
}
