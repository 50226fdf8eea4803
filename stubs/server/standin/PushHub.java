/*
 * Stand-in for the push backend (part of the backend stand-in, see StandIn): the token server and
 * the HTTP poll over /push/, and the socket side in the PKG protocol of com.dorrilin.protocol
 * (an addressing server that names the push server, and the push server itself). Also the app's
 * user/upload_token, which stores the caller's push token.
 */
package standin;

import com.dorrilin.protocol.pkg.PKG;
import com.dorrilin.protocol.pkg.PKGAddrReply;
import com.dorrilin.protocol.pkg.PKGAuth;
import com.dorrilin.protocol.pkg.PKGAuthReply;
import com.dorrilin.protocol.pkg.PKGHeartbeat;
import com.dorrilin.protocol.pkg.PKGHeartbeatReply;
import com.dorrilin.protocol.pkg.PKGPushMessage;
import com.dorrilin.protocol.pkg.PKGPushMessageReply;
import com.dorrilin.protocol.util.PKGWriter;
import com.dorrilin.protocol.util.ProtocolCacheData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PushHub {

    /** One queued message of a uid. */
    public static class Queued {
        public final String id;
        public final String message;

        Queued(String id, String message) {
            this.id = id;
            this.message = message;
        }
    }

    private final AtomicLong ids = new AtomicLong(1);
    /** uid → messages not yet confirmed. */
    private final Map<String, List<Queued>> queues = new ConcurrentHashMap<>();
    /** token → device id it was handed to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** confirmed ids, in the order they came. */
    public final List<String> confirmed = new CopyOnWriteArrayList<>();
    /** uid → the push token the app uploaded for it (user/upload_token). */
    public final Map<Long, String> uploaded = new ConcurrentHashMap<>();
    /** uid → sockets authenticated for it. */
    private final Map<String, List<Socket>> sockets = new ConcurrentHashMap<>();
    private final ServerSocket addressing;
    private final ServerSocket pushServer;

    PushHub(StandIn standIn) throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        addressing = new ServerSocket(0, 50, local);
        pushServer = new ServerSocket(0, 50, local);
        if (standIn.state.has("pushes")) {
            for (JsonElement push : StandIn.list(standIn.state, "pushes")) {
                JsonObject item = push.getAsJsonObject();
                queue(item.get("uid").getAsString(), standIn.gson.toJson(item.get("message")));
            }
        }
        standIn.route("/push/token", call -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, call.param("device-id"));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("desc", "成功");
            reply.addProperty("token", token);
            reply.addProperty("addressHost", addressing.getInetAddress().getHostAddress());
            reply.addProperty("addressPort", addressing.getLocalPort());
            return new StandIn.Raw(reply, "application/json");
        });
        standIn.route("/push/anpns", call -> {
            JsonObject reply = new JsonObject();
            if (!tokens.containsKey(String.valueOf(call.header("token")))) {
                reply.addProperty("code", 1);
                reply.addProperty("desc", "token无效");
            } else {
                reply.addProperty("code", 0);
                reply.addProperty("desc", "成功");
                reply.add("data", standIn.gson.toJsonTree(queued(call.header("uid"))));
            }
            return new StandIn.Raw(reply, "application/json");
        });
        standIn.route("/push/confirm", call -> {
            for (String id : call.param("ids").split(",")) {
                drop(call.header("uid"), id);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            return new StandIn.Raw(reply, "application/json");
        });
        standIn.route("/user/upload_token", call -> {
            String token = call.param("token");
            if (!tokens.containsKey(token)) {
                throw new StandIn.Refused(1, "token无效");
            }
            uploaded.put(call.uid(), token);
            return null;
        });
        StandIn.daemon(() -> accept(addressing, true));
        StandIn.daemon(() -> accept(pushServer, false));
    }

    /** Queues a message for a uid, and sends it at once to the sockets signed in for it. */
    public Queued queue(String uid, String message) {
        Queued queued = new Queued(String.valueOf(ids.getAndIncrement()), message);
        queues.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(queued);
        for (Socket socket : sockets.getOrDefault(uid, new ArrayList<>())) {
            send(socket, uid, queued);
        }
        return queued;
    }

    public List<Queued> queued(String uid) {
        return new ArrayList<>(queues.getOrDefault(String.valueOf(uid), new ArrayList<>()));
    }

    private void drop(String uid, String id) {
        List<Queued> queue = queues.get(String.valueOf(uid));
        if (queue != null && queue.removeIf(q -> q.id.equals(id))) {
            confirmed.add(id);
        }
    }

    private void accept(ServerSocket server, boolean isAddressing) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                StandIn.daemon(() -> converse(socket, isAddressing));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void converse(Socket socket, boolean isAddressing) {
        String uid = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            ProtocolCacheData cache = new ProtocolCacheData();
            String line;
            while ((line = in.readLine()) != null) {
                cache.append(line + "\n");
                for (PKG pkg : cache.parse()) {
                    if (isAddressing && PKG.CMD_ADDR.equals(pkg.getCmd())) {
                        PKGAddrReply reply = new PKGAddrReply();
                        boolean known = tokens.containsKey(((PKGAuth) pkg).getToken());
                        reply.setCode(known ? 0 : 1);
                        reply.setServer(known ? pushServer.getInetAddress().getHostAddress() + ":" + pushServer.getLocalPort() : "");
                        PKGWriter.write(socket, reply);
                        socket.close();
                        return;
                    } else if (pkg instanceof PKGAuth) {
                        PKGAuth auth = (PKGAuth) pkg;
                        PKGAuthReply reply = new PKGAuthReply();
                        reply.setCode(tokens.containsKey(auth.getToken()) ? 0 : 1);
                        PKGWriter.write(socket, reply);
                        if (reply.getCode() != 0) {
                            socket.close();
                            return;
                        }
                        uid = auth.getUid();
                        sockets.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(socket);
                        for (Queued queued : queued(uid)) {
                            send(socket, uid, queued);
                        }
                    } else if (pkg instanceof PKGHeartbeat) {
                        PKGHeartbeatReply reply = new PKGHeartbeatReply();
                        reply.setCode(0);
                        PKGWriter.write(socket, reply);
                    } else if (pkg instanceof PKGPushMessageReply && uid != null) {
                        drop(uid, ((PKGPushMessageReply) pkg).getMid());
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (uid != null) {
                sockets.get(uid).remove(socket);
            }
        }
    }

    private void send(Socket socket, String uid, Queued queued) {
        PKGPushMessage message = new PKGPushMessage();
        message.setMid(queued.id);
        message.setMessage(queued.message);
        message.setExpiredTime(System.currentTimeMillis() + 24 * 3600 * 1000L);
        message.setUid(Long.parseLong(uid));
        try {
            synchronized (socket) {
                PKGWriter.write(socket, message);
            }
        } catch (Exception ignored) {
        }
    }

    void stop() throws Exception {
        addressing.close();
        pushServer.close();
    }

}
