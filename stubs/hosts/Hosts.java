package stubs.hosts;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts and stops the two host stand-ins on this machine: the pool controller's local WebSocket
 * ({@link ControllerServer}, ws://127.0.0.1:controllerPort/) and the remote server
 * ({@link RemoteServer}, http://127.0.0.1:serverPort/). Nothing here is the app's own code.
 * Usage: {@code Hosts [controllerPort=6680] [serverPort=8080] [stubsDir=stubs]}; stops on Ctrl-C.
 */
public final class Hosts {

    private static ControllerServer controller;
    private static RemoteServer server;

    private Hosts() {
    }

    /** Starts both stand-ins with the data files in {@code stubsDir} (controller.json, server.json). */
    public static synchronized void start(int controllerPort, int serverPort, Path stubsDir) throws Exception {
        stop();
        ControllerServer c = new ControllerServer(controllerPort, Controller.load(stubsDir.resolve("controller.json")));
        c.startAndWait();
        controller = c;
        RemoteServer s = new RemoteServer(serverPort, stubsDir.resolve("server.json"));
        s.start();
        server = s;
    }

    public static synchronized void start(int controllerPort, int serverPort) throws Exception {
        start(controllerPort, serverPort, Paths.get("stubs"));
    }

    public static synchronized void stop() throws Exception {
        if (controller != null) {
            controller.stop(1000);
            controller = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static synchronized ControllerServer getControllerServer() {
        return controller;
    }

    public static synchronized RemoteServer getRemoteServer() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        int controllerPort = args.length > 0 ? Integer.parseInt(args[0]) : 6680;
        int serverPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(controllerPort, serverPort, Paths.get(args.length > 2 ? args[2] : "stubs"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stop();
            } catch (Exception e) {
                // stopping anyway
            }
        }));
        Thread.currentThread().join();
    }
}
