/*
 * Stand-in for the socket.io server that pushes messages to the phones (SocketService's other end),
 * on netty-socketio. It accepts `login` with an account and sends that client each message it was
 * given as `message` (the message's number, then its JSON), asking for an ack.
 * Run: java ... com.peltavex.stubs.SocketServer PORT FILE (one message JSON a line).
 */
package com.peltavex.stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.VoidAckCallback;
import com.corundumstudio.socketio.listener.DataListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketServer {

    /** The accounts that logged in, and the messages acked, in order. */
    public final List<String> logins = new CopyOnWriteArrayList<String>();
    public final List<String> acked = new CopyOnWriteArrayList<String>();

    private final List<String> messages;
    private final SocketIOServer server;

    public SocketServer(int port, List<String> messages) {
        this.messages = messages;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("login", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String account, AckRequest ackRequest) {
                logins.add(account);
                for (int i = 0; i < SocketServer.this.messages.size(); i++) {
                    final String message = SocketServer.this.messages.get(i);
                    client.sendEvent("message", new VoidAckCallback() {
                        @Override
                        protected void onSuccess() {
                            acked.add(message);
                        }
                    }, String.valueOf(i), message);
                }
            }
        });
    }

    public SocketServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** Waits up to the given time until `count` messages are acked. */
    public boolean awaitAcks(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (acked.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return acked.size() >= count;
    }

    public static void main(String[] args) throws Exception {
        new SocketServer(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(args[1]))).start();
        Thread.currentThread().join();
    }
}
