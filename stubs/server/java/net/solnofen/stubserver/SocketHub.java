package net.solnofen.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.solnofen.android.socket.NotificationType;

/**
 * The notification socket. A client sends one frame (int length, a zero byte, its access token);
 * the server then sends it frames of an int length and that many bytes of a Notification's JSON.
 */
class SocketHub {
    /** The client drops frames of 1000 bytes or more, so longer last messages are cut to fit. */
    static final int MAX_FRAME = 999;

    interface TokenCheck {
        /** The user id of an access token, or null. */
        String userIdFor(String token);
    }

    private static class Connection {
        final Socket socket;
        final String token;
        final String userId;

        Connection(Socket socket, String token, String userId) {
            this.socket = socket;
            this.token = token;
            this.userId = userId;
        }
    }

    private final Gson gson;
    private final TokenCheck tokenCheck;
    private final ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor(daemon("stub-server-socket-writer"));

    SocketHub(int port, Gson gson, TokenCheck tokenCheck) throws IOException {
        this.gson = gson;
        this.tokenCheck = tokenCheck;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        daemon("stub-server-socket").newThread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }).start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                daemon("stub-server-socket-client").newThread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket socket) {
        Connection connection = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readInt();
            if (length < 1 || length > 4096) {
                StubServer.log("socket: bad first frame, closed");
                return;
            }
            byte[] frame = new byte[length];
            in.readFully(frame);
            // frame[0] is the zero byte before the token
            String token = new String(frame, 1, length - 1, StandardCharsets.UTF_8);
            String userId = tokenCheck.userIdFor(token);
            if (userId == null) {
                StubServer.log("socket: unknown access token, closed");
                return;
            }
            connection = new Connection(socket, token, userId);
            connections.add(connection);
            StubServer.log("socket: user " + userId + " connected");
            // the client sends nothing more: wait until it goes
            while (in.read() != -1) {
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (connection != null) {
                connections.remove(connection);
                StubServer.log("socket: user " + connection.userId + " disconnected");
            }
            close(socket);
        }
    }

    /** Sends a notification about a communication to every connection of the user. */
    void push(String userId, NotificationType type, Store.Communication communication) {
        JsonObject data = gson.toJsonTree(communication).getAsJsonObject();
        JsonObject notification = new JsonObject();
        notification.addProperty("type", type.name());
        notification.addProperty("target", userId);
        notification.add("data", data);
        byte[] bytes = gson.toJson(notification).getBytes(StandardCharsets.UTF_8);
        while (bytes.length > MAX_FRAME && data.has("lastMessage")) {
            String text = data.get("lastMessage").getAsString();
            data.addProperty("lastMessage", text.substring(0, Math.max(0, text.length() - (bytes.length - MAX_FRAME) - 1)));
            bytes = gson.toJson(notification).getBytes(StandardCharsets.UTF_8);
            if (text.isEmpty()) break;
        }
        int sent = 0;
        for (final Connection connection : connections) {
            if (!connection.userId.equals(userId)) continue;
            sent++;
            final byte[] frame = bytes;
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DataOutputStream out = new DataOutputStream(connection.socket.getOutputStream());
                        out.writeInt(frame.length);
                        out.write(frame);
                        out.flush();
                    } catch (IOException e) {
                        close(connection.socket);
                    }
                }
            });
        }
        StubServer.log("socket: " + type + " for user " + userId + (sent == 0 ? " not delivered (not connected)" : " sent"));
    }

    boolean connected(String token) {
        for (Connection connection : connections) {
            if (connection.token.equals(token)) return true;
        }
        return false;
    }

    void closeToken(String token) {
        for (Connection connection : connections) {
            if (connection.token.equals(token)) close(connection.socket);
        }
    }

    void closeUser(String userId) {
        for (Connection connection : connections) {
            if (connection.userId.equals(userId)) close(connection.socket);
        }
    }

    void closeAll() {
        for (Connection connection : connections) close(connection.socket);
    }

    void stop() {
        close(serverSocket);
        closeAll();
        writer.shutdownNow();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
