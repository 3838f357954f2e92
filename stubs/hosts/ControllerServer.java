package stubs.hosts;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the pool controller's local WebSocket (the device the app reaches at
 * ws://host:port/ on the home network, default port 6680): a Java-WebSocket server on 127.0.0.1
 * that hands every text frame to one {@link Controller} state and sends back what it answers.
 * Usage: {@code ControllerServer [port] [controller.json]} (or -Dcontroller.port / -Dcontroller.data).
 */
public class ControllerServer extends WebSocketServer {

    private final Controller controller;
    private final Map<WebSocket, Controller.Link> links = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    public ControllerServer(int port, Controller controller) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.controller = controller;
        setReuseAddr(true);
    }

    /** Starts and returns once the port is bound (or throws why it could not be). */
    public void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
            throw new IllegalStateException("controller stand-in did not start on port " + getPort(), failure);
        }
    }

    public Controller getController() {
        return controller;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Controller.Link link = text -> {
            if (conn.isOpen()) conn.send(text);
        };
        links.put(conn, link);
        controller.attach(link);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Controller.Link link = links.remove(conn);
        if (link != null) controller.detach(link);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Controller.Link link = links.get(conn);
        if (link != null) controller.handle(message, link);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("controller stand-in: " + ex);
        if (conn == null) {
            // the server itself failed (e.g. the port is taken)
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        System.out.println("controller stand-in listening on ws://127.0.0.1:" + getPort() + "/");
        started.countDown();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("controller.port", 6680);
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty("controller.data", "stubs/controller.json"));
        new ControllerServer(port, Controller.load(data)).startAndWait();
    }
}
