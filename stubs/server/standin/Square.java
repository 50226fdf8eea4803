/*
 * Part of the backend stand-in (see StandIn): the subscription square and its resource catalogue.
 * The seed's square holds the advert, the resource categories, the resources (title, subTitle,
 * image (a file under stubs/files/), intro, tel, url, subscribeCount; def 1 for a fixed item) and
 * each parent's subscribed resource ids in order. parent/user-square gives the caller's items and
 * the advert; parent/update-resource-order stores a new order; parent/add-to-square and
 * parent/del-from-square change the caller's items and the resource's count (the reply's data);
 * parent/square-resource-categories, parent/square-resource (one category's resources) and
 * parent/square-search (title or subTitle containing the keyword, by id, PAGE a page, paged by
 * cursor: the id of the last row sent; nextCursor -1 when nothing follows) mark each row liked
 * when the caller has it. The web pages that the square opens are plain HTML computed from the
 * state: /page/<id> a resource (title, subtitle, intro, phone), /page/advert the advert's title,
 * /find the discover page (each category with the titles of its resources).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Square {

    static final int PAGE = 5;

    private final StandIn standIn;

    Square(StandIn standIn) {
        this.standIn = standIn;
        standIn.route("/parent/user-square", call -> {
            long uid = call.uid();
            synchronized (standIn.state) {
                JsonArray comm = new JsonArray();
                for (JsonElement id : items(uid)) {
                    JsonObject resource = resource(id.getAsLong());
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"id", "title", "def", "url"}) {
                        item.add(field, resource.get(field));
                    }
                    item.addProperty("imgUrl", FileStore.url(resource.get("image").getAsString()));
                    comm.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("advert", seed().get("advert"));
                data.add("comm", comm);
                return data;
            }
        });
        standIn.route("/parent/update-resource-order", call -> {
            long uid = call.uid();
            Map<Long, Integer> orders = new HashMap<>();
            for (JsonElement each : JsonParser.parseString(call.param("order")).getAsJsonArray()) {
                orders.put(each.getAsJsonObject().get("id").getAsLong(), each.getAsJsonObject().get("order").getAsInt());
            }
            synchronized (standIn.state) {
                List<JsonElement> ids = items(uid).asList();
                ids.sort((a, b) -> Integer.compare(orders.getOrDefault(a.getAsLong(), Integer.MAX_VALUE),
                        orders.getOrDefault(b.getAsLong(), Integer.MAX_VALUE)));
                return null;
            }
        });
        standIn.route("/parent/add-to-square", call -> {
            long uid = call.uid();
            JsonPrimitive id = new JsonPrimitive(Long.parseLong(call.param("id")));
            synchronized (standIn.state) {
                JsonObject resource = resource(id.getAsLong());
                if (!items(uid).contains(id)) {
                    items(uid).add(id);
                    resource.addProperty("subscribeCount", resource.get("subscribeCount").getAsInt() + 1);
                }
                return resource.get("subscribeCount");
            }
        });
        standIn.route("/parent/del-from-square", call -> {
            long uid = call.uid();
            JsonPrimitive id = new JsonPrimitive(Long.parseLong(call.param("id")));
            synchronized (standIn.state) {
                JsonObject resource = resource(id.getAsLong());
                if (items(uid).remove(id)) {
                    resource.addProperty("subscribeCount", resource.get("subscribeCount").getAsInt() - 1);
                }
                return resource.get("subscribeCount");
            }
        });
        standIn.route("/parent/square-resource-categories", call -> {
            call.uid();
            return seed().get("categories");
        });
        standIn.route("/parent/square-resource", call -> {
            long uid = call.uid();
            int category = Integer.parseInt(call.param("category_id"));
            synchronized (standIn.state) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement each : StandIn.list(seed(), "resources")) {
                    if (each.getAsJsonObject().get("categoryId").getAsInt() == category) {
                        rows.add(each.getAsJsonObject());
                    }
                }
                JsonObject data = new JsonObject();
                data.add("data", page(uid, rows, 0, rows.size()));
                return data;
            }
        });
        standIn.route("/parent/square-search", call -> {
            long uid = call.uid();
            String keyword = call.param("keyword");
            long cursor = Long.parseLong(call.params.getOrDefault("cursor", "0"));
            synchronized (standIn.state) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement each : StandIn.list(seed(), "resources")) {
                    JsonObject resource = each.getAsJsonObject();
                    if (resource.get("title").getAsString().contains(keyword)
                            || resource.get("subTitle").getAsString().contains(keyword)) {
                        rows.add(resource);
                    }
                }
                return page(uid, rows, cursor, PAGE);
            }
        });
        standIn.route("/find", call -> {
            synchronized (standIn.state) {
                StringBuilder body = new StringBuilder();
                for (JsonElement each : seed().getAsJsonArray("categories")) {
                    JsonObject category = each.getAsJsonObject();
                    body.append("<h2>").append(category.get("name").getAsString()).append("</h2><ul>");
                    for (JsonElement resource : StandIn.list(seed(), "resources")) {
                        if (resource.getAsJsonObject().get("categoryId").equals(category.get("id"))) {
                            body.append("<li>").append(resource.getAsJsonObject().get("title").getAsString()).append("</li>");
                        }
                    }
                    body.append("</ul>");
                }
                return html("发现", body.toString());
            }
        });
        standIn.prefix("/page/", call -> {
            String id = call.path.substring("/page/".length());
            synchronized (standIn.state) {
                if (id.equals("advert")) {
                    String title = seed().getAsJsonObject("advert").get("title").getAsString();
                    return html(title, "<h1>" + title + "</h1>");
                }
                for (JsonElement each : StandIn.list(seed(), "resources")) {
                    JsonObject resource = each.getAsJsonObject();
                    if (resource.get("id").getAsString().equals(id)) {
                        String title = resource.get("title").getAsString();
                        return html(title, "<h1>" + title + "</h1><h3>" + resource.get("subTitle").getAsString()
                                + "</h3><p>" + resource.get("intro").getAsString() + "</p><p>电话："
                                + resource.get("tel").getAsString() + "</p>");
                    }
                }
                throw new StandIn.Refused(404, "页面不存在");
            }
        });
    }

    /** A plain HTML page (UTF-8) with that title and body. */
    private static StandIn.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new StandIn.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    private JsonObject seed() {
        return standIn.state.getAsJsonObject("square");
    }

    /** The caller's subscribed resource ids in order (a parent that signed up starts with none). */
    private JsonArray items(long uid) {
        for (JsonElement each : StandIn.list(seed(), "squares")) {
            if (each.getAsJsonObject().get("uid").getAsLong() == uid) {
                return each.getAsJsonObject().getAsJsonArray("items");
            }
        }
        JsonObject square = new JsonObject();
        square.addProperty("uid", uid);
        square.add("items", new JsonArray());
        seed().getAsJsonArray("squares").add(square);
        return square.getAsJsonArray("items");
    }

    private JsonObject resource(long id) throws StandIn.Refused {
        for (JsonElement each : StandIn.list(seed(), "resources")) {
            if (each.getAsJsonObject().get("id").getAsLong() == id) {
                return each.getAsJsonObject();
            }
        }
        throw new StandIn.Refused(1, "资源不存在");
    }

    /** PlazaResourceList: total, nextCursor and the rows after the cursor as PlazaResourceIndex. */
    private JsonObject page(long uid, List<JsonObject> rows, long cursor, int count) {
        rows.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        JsonArray data = new JsonArray();
        long last = -1;
        boolean more = false;
        for (JsonObject resource : rows) {
            long id = resource.get("id").getAsLong();
            if (id <= cursor) {
                continue;
            }
            if (data.size() == count) {
                more = true;
                break;
            }
            JsonObject row = new JsonObject();
            for (String field : new String[]{"id", "title", "subTitle", "intro", "tel", "subscribeCount"}) {
                row.add(field, resource.get(field));
            }
            row.addProperty("imgUrl", FileStore.url(resource.get("image").getAsString()));
            row.addProperty("liked", items(uid).contains(resource.get("id")) ? 1 : 0);
            data.add(row);
            last = id;
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", rows.size());
        page.addProperty("nextCursor", more ? last : -1);
        page.add("data", data);
        return page;
    }
}
