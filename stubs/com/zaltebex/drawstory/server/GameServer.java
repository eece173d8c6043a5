// Stand-in for the game's server: an in-memory HTTP server on 127.0.0.1:8089 for the app's API calls.
package com.zaltebex.drawstory.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GameServer {

    static final String HOST = "127.0.0.1";
    static final int PORT = 8089;

    private static HttpServer server;
    private static final Store store = new Store();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("game server cannot listen on " + HOST + ":" + PORT, e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "game-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new Handler(store, "http://" + HOST + ":" + PORT + "/assets/"));
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Routes ("METHOD path") that a test answers itself, in place of the stand-in's own answer.
    public static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    // The server's data, for tests that need to change a player's state (e.g. a ban).
    public static Store store() {
        return store;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("game server listening on http://" + HOST + ":" + PORT + "/");
        Thread.currentThread().join();
    }
}
