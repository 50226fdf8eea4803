/*
 * Runs both push clients end to end against the StandIn from Host.standIn(): the HTTP path through
 * PushService and the socket path through ClientSocketEngine. Each test queues messages on
 * standIn.push for one uid. It then polls with Host.waitFor until the observer has collected them
 * and the hub lists their ids as confirmed. Observers write into CopyOnWriteArrayLists because the
 * callbacks can run on threads other than the test's while the test thread reads. Recorder and
 * SocketRecorder give empty callbacks, so each test overrides only the ones it checks.
 */
package com.dorrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alravio.xxztc.android.parents.Host;
import com.dorrilin.android.bean.ServerToken;
import com.dorrilin.android.engin.ClientEngineObserver;
import com.dorrilin.android.engin.socket.ClientSocketEngine;
import com.dorrilin.android.engin.socket.ClientSocketThread;
import com.dorrilin.android.push.PushConfigProtocol;
import com.dorrilin.android.push.PushService;
import com.dorrilin.android.push.PushServiceObserver;
import com.dorrilin.android.util.Curl;
import com.dorrilin.protocol.pkg.PKG;
import com.dorrilin.protocol.pkg.PKGAuthReply;
import com.dorrilin.protocol.pkg.PKGHeartbeat;
import com.dorrilin.protocol.pkg.PKGPushMessage;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PushHub;
import standin.StandIn;

public class PushTest {

	/**
	 * Same value as Accounts.PUSH_TOKEN_SERVER, the address that Accounts.logon returns as
	 * push_token_server. The HTTP test hands it to PushService, and the socket test fetches a
	 * token from it directly.
	 */
	private static final String TOKEN_SERVER = "http://push.school-app.example/push/token";

	@Test
	public void httpPushDeliversQueuedMessagesAndConfirmsThem() throws Exception {
		StandIn standIn = Host.standIn();
		// Both messages are queued before the service starts, so the test checks that a backlog is
		// delivered in queue order, not only live pushes.
		PushHub.Queued first = standIn.push.queue("7001", "{\"aps\":{\"alert\":\"一\"}}");
		PushHub.Queued second = standIn.push.queue("7001", "{\"aps\":{\"alert\":\"二\"}}");
		final List<String> tokens = new CopyOnWriteArrayList<String>();
		final List<String> messages = new CopyOnWriteArrayList<String>();
		PushService service = new PushService(new Recorder() {
			public void handleTokenResponse(String token, Exception e) {
				tokens.add(token);
			}

			public void handleMessage(String msg) {
				messages.add(msg);
			}
		});
		// The uid in this config matches the uid that both messages were queued under in the hub.
		service.start(new PushConfigProtocol() {
			public String deviceId() {
				return "device-7001";
			}

			public String uid() {
				return "7001";
			}

			public int appId() {
				return 0;
			}

			public int appType() {
				return 2;
			}

			public String tokenHttpServer() {
				return TOKEN_SERVER;
			}
		});
		// This is checked as soon as start returns, without waiting, so the test expects exactly
		// one token response to have come in during start itself.
		assertEquals(1, tokens.size());
		// Messages arrive asynchronously, so the count is polled. The two asserts below then
		// require delivery in the order queued.
		assertTrue(Host.waitFor(() -> messages.size() == 2));
		assertEquals(first.message, messages.get(0));
		assertEquals(second.message, messages.get(1));
		// Confirmation is polled on its own because it may land after the observer has seen the
		// messages. Both ids must be confirmed.
		assertTrue(Host.waitFor(() -> standIn.push.confirmed.containsAll(List.of(first.id, second.id))));
		// Confirmed messages must have left the hub's queue for this uid.
		assertTrue(standIn.push.queued("7001").isEmpty());
	}

	@Test
	public void socketPushAuthenticatesDeliversAndConfirms() throws Exception {
		StandIn standIn = Host.standIn();
		// Gets the token by HTTP GET with a device-id parameter, and Gson parses it into a
		// ServerToken. That token also carries the host and port the socket engine is pointed at
		// below.
		ServerToken token = new Gson().fromJson(Curl.get(TOKEN_SERVER,
				Collections.<String, Object>singletonMap("device-id", "device-7002"), null), ServerToken.class);
		final List<PKG> received = new CopyOnWriteArrayList<PKG>();
		// A one-element array lets the anonymous observer, which is built before the engine
		// exists, call confirm on the engine once instance has returned.
		final ClientSocketEngine[] engine = new ClientSocketEngine[1];
		engine[0] = ClientSocketEngine.instance(new SocketRecorder() {
			public void handleReceivedPkg(PKG pkg) {
				received.add(pkg);
				if (pkg instanceof PKGPushMessage) {
					try {
						engine[0].confirm((PKGPushMessage) pkg);
					} catch (Exception e) {
						// handleReceivedPkg declares no checked exceptions, so a failed confirm is
						// rethrown unchecked.
						throw new RuntimeException(e);
					}
				}
			}
		});
		// App id, app type and the addressing host and port are all set before startWithToken, so
		// it starts with them.
		engine[0].setAppId(0);
		engine[0].setAppType(2);
		engine[0].setAddressingHost(token.getAddressHost());
		engine[0].setAddressingPort(token.getAddressPort());
		// Uid 7002 differs from the HTTP test's 7001, so messages queued by one test cannot reach
		// the other test's client.
		engine[0].startWithToken(token.getToken(), "7002");
		assertTrue(Host.waitFor(() -> !received.isEmpty()));
		// The first package must be the auth reply, and code 0 is what the test takes as success.
		assertEquals(0, (int) ((PKGAuthReply) received.get(0)).getCode());

		// Queued only after authentication, so this message reaches an open connection as a live
		// push rather than as a backlog.
		PushHub.Queued queued = standIn.push.queue("7002", "{\"aps\":{\"alert\":\"三\"}}");
		// received.get(1) is cast to PKGPushMessage below, so any other kind of package arriving
		// second fails the test.
		assertTrue(Host.waitFor(() -> received.size() == 2));
		assertEquals(queued.message, ((PKGPushMessage) received.get(1)).getMessage());
		assertTrue(Host.waitFor(() -> standIn.push.confirmed.contains(queued.id)));
		engine[0].halt();
	}

	/** Records nothing; each test overrides what it watches. */
	static class Recorder implements PushServiceObserver {
		public void handleMessage(String msg) {
		}

		public void handleMessageWithError(String errorMsg, Throwable serviceError) {
		}

		public void handleAuth(int code) {
		}

		public void handleTokenResponse(String token, Exception e) {
		}

		public void handleFetchedServerToken(ServerToken serverToken) {
		}

		public void handleServiceStatus(String status, Exception e) {
		}

		public void handleReceivedHeartbeat(PKGHeartbeat heartbeat, Exception e) {
		}

		public void handleServiceStarted(PushService service) {
		}

		public void handleServiceStoppedWithError(PushService service, Throwable e) {
		}
	}

	/**
	 * Counterpart of Recorder for the socket engine's observer: every callback is empty, and
	 * lastHeartbeatTime gives null.
	 */
	static class SocketRecorder implements ClientEngineObserver {
		public void handleFetchedServerToken(ServerToken serverToken) {
		}

		public void handleSocketThreadStart(ClientSocketThread clientSocketThread) {
		}

		public void handleSocketThreadStopped(ClientSocketThread clientSocketThread, Throwable e) {
		}

		public void handleReceivedPkg(PKG pkg) {
		}

		public void handleReceivedMessage(String message) {
		}

		public void handleContentError(ClientSocketThread clientSocketThread, String content, Throwable e) {
		}

		public void handleHeartbeatError(PKGHeartbeat pkgHeartbeat, Exception e) {
		}

		public Long lastHeartbeatTime() {
			return null;
		}
	}
}
