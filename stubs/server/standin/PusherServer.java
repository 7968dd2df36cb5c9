package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Pusher service, written from the app's Pusher calls and Pusher's client
 * protocol: a websocket server on 127.0.0.1 (a free port) for pusher-java-client. It greets each
 * connection with pusher:connection_established, answers pusher:subscribe with
 * pusher_internal:subscription_succeeded and pusher:ping with pusher:pong, and trigger() sends an
 * event to every connection subscribed to the channel. The app reaches it through the JVM
 * property insplay.pusher=host:port (ChatActivity, ChatFriendActivity).
 */
public class PusherServer extends WebSocketServer {

    private final Map<WebSocket, Set<String>> mChannels = new ConcurrentHashMap<>();
    private final AtomicInteger mSocketIds = new AtomicInteger();
    private final Object mLock = new Object();
    private volatile Exception mError;

    private PusherServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    /**
     * Starts a server and returns once it listens.
     */
    public static PusherServer startServer() {
        PusherServer server = new PusherServer();
        server.start();
        long end = System.currentTimeMillis() + 10000;
        while (server.getPort() <= 0) {
            if (server.mError != null || System.currentTimeMillis() > end) {
                throw new IllegalStateException("Pusher stand-in did not start", server.mError);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public int port() {
        return getPort();
    }

    /**
     * Sends an event to every connection subscribed to the channel. The data is JSON text; it
     * goes out as a string field, as Pusher sends it.
     */
    public void trigger(String channel, String event, String data) {
        for (Map.Entry<WebSocket, Set<String>> entry : mChannels.entrySet()) {
            if (entry.getValue().contains(channel) && entry.getKey().isOpen()) {
                send(entry.getKey(), event, channel, data);
            }
        }
    }

    /**
     * Waits until some connection is subscribed to the channel; false if none is after millis.
     */
    public boolean waitForSubscriber(String channel, long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (mLock) {
            while (!isSubscribed(channel)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                try {
                    mLock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return true;
        }
    }

    public void stopServer() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean isSubscribed(String channel) {
        for (Set<String> channels : mChannels.values()) {
            if (channels.contains(channel)) return true;
        }
        return false;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        mChannels.put(conn, ConcurrentHashMap.<String>newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", mSocketIds.incrementAndGet() + "." + System.nanoTime() % 1000000);
        data.addProperty("activity_timeout", 120);
        send(conn, "pusher:connection_established", null, data.toString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        String event = message.get("event").getAsString();
        if (event.equals("pusher:ping")) {
            send(conn, "pusher:pong", null, "{}");
        } else if (event.equals("pusher:subscribe") || event.equals("pusher:unsubscribe")) {
            JsonElement data = message.get("data");
            if (data.isJsonPrimitive()) data = new JsonParser().parse(data.getAsString());
            String channel = data.getAsJsonObject().get("channel").getAsString();
            Set<String> channels = mChannels.get(conn);
            if (event.equals("pusher:unsubscribe")) {
                channels.remove(channel);
                return;
            }
            channels.add(channel);
            send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        mChannels.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) mError = ex;
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) message.addProperty("channel", channel);
        message.addProperty("data", data);
        conn.send(message.toString());
    }
}
