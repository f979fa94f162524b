/*
 * Stand-in for the game's server: it answers every URL of res/values/server_urls.xml that the
 * unnamed/*Task.java classes fetch; a plain local replacement, see README. It listens on the host
 * and port those URLs name (the file is the one place that holds them), keeps its data in memory
 * for the life of the process (LevelStore), and serves the cross-promotion settings and images
 * and the upsell details and images from the files in stubs/server/data, read on each request so
 * that a run can change them.
 *
 * The tasks append "key=value&..." unencoded (HttpUtils.fetchWithParams), so a request line can
 * hold the raw quotes and braces of level JSON; com.sun.net.httpserver rejects such a line, so
 * this reads the plain GET requests from a ServerSocket itself.
 *
 * Tests call start() and stop(); main() runs it alone until the process ends.
 */
package com.meldarex.loop.server;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

public final class GameServer {

    private static final String TEXT = "text/plain; charset=utf-8";
    /** How long start() waits for the port when another process still holds it. */
    private static final long BIND_WAIT_MILLIS = 30000;

    private static GameServer running;

    private final LevelStore store = new LevelStore();
    private final Map<String, Function<Map<String, String>, String>> endpoints = new HashMap<>();
    /** Fixed files by URL path: the settings text, the upsell details, the three images. */
    private final Map<String, File> files = new HashMap<>();
    private final String imageFolderPath;
    private final File dataDir;
    private final ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "game-server");
        thread.setDaemon(true);
        return thread;
    });
    private final URI address;
    /** The target ("/path?query") of each request, in the order they came. */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private GameServer(File projectDir) throws IOException {
        Map<String, String> urls = readUrls(new File(projectDir, "res/values/server_urls.xml"));
        dataDir = new File(projectDir, "stubs/server/data");
        address = URI.create(urls.get("userLoginURL")).resolve("/");
        for (String url : urls.values()) {
            URI uri = URI.create(url);
            if (!uri.resolve("/").equals(address)) {
                throw new IllegalStateException("server_urls.xml names a second server: " + url);
            }
        }
        endpoint(urls, store::userLogin, "userLoginURL", "userLoginURLdebug");
        endpoint(urls, store::updateFcm, "updateFcmURL", "updateFcmURLdebug");
        endpoint(urls, store::submitLevel, "submitLevelURL", "submitLevelURLdebug");
        endpoint(urls, store::myLevels, "getMyLevelsURL", "getMyLevelsURLdebug");
        endpoint(urls, store::deleteLevel, "deleteMyLevelURL", "deleteMyLevelURLdebug");
        endpoint(urls, store::nextGlobalLevel, "getNextGlobalLevelForUserURL", "getNextGlobalLevelForUserURLdebug");
        endpoint(urls, store::levelById, "getGlobalLevelWithIDURL", "getGlobalLevelWithIDURLdebug");
        endpoint(urls, store::levelCreator, "getLevelCreator", "getLevelCreatordebug");
        endpoint(urls, store::likeLevel, "likeGlobalLevelURL", "likeGlobalLevelURLdebug");
        endpoint(urls, store::levelSolved, "globalLevelSolvedURL", "globalLevelSolvedURLdebug");
        endpoint(urls, store::reportLevel, "setInappropriateLevelURL", "setInappropriateLevelDebug");
        endpoint(urls, store::progressError, "saveProgressErrorURL", "saveProgressErrorURLdebug");
        endpoint(urls, store::top5Levels, "getTop5LevelsURL", "getTop5LevelsURLdebug");
        file(urls, "crossAdPrefs.txt", "getCrossAdPrefsURL", "getCrossAdPrefsDebug");
        file(urls, "dialogAdDetails.json", "getDialogAdDetailsURL");
        for (String name : new String[] {"getCrossAdFirstImageURL", "getCrossAdSecondImageURL", "getCrossAdThirdImageURL"}) {
            String path = URI.create(urls.get(name)).getPath();
            files.put(path, new File(dataDir, path));
        }
        imageFolderPath = URI.create(urls.get("upsellImagesURL")).getPath();
        serverSocket = bind(InetAddress.getByName(address.getHost()), address.getPort());
        Thread acceptor = new Thread(this::accept, "game-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the server on the address of server_urls.xml, with the project's base dir (the
     * "basedir" property Maven's test runner sets, else the working directory); returns the one
     * already running in this class loader instead. The data lives until stop().
     */
    public static synchronized GameServer start() throws IOException {
        if (running == null) {
            running = new GameServer(new File(System.getProperty("basedir", System.getProperty("user.dir"))));
        }
        return running;
    }

    /** Stops the running server, if any, and frees its port; its data is gone. */
    public static synchronized void stop() {
        if (running != null) {
            try {
                running.serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            running.workers.shutdownNow();
            running = null;
        }
    }

    /** Test hook: the targets ("/path?query") of the requests the running server has read. */
    public static synchronized List<String> requestsForTest() {
        return running == null ? new ArrayList<>() : new ArrayList<>(running.requests);
    }

    public static void main(String[] args) throws Exception {
        GameServer server = start();
        System.out.println("Game server stand-in on " + server.address + ", data in " + server.dataDir);
        Thread.currentThread().join();
    }

    private static Map<String, String> readUrls(File xml) throws IOException {
        try {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("string");
            Map<String, String> urls = new HashMap<>();
            for (int i = 0; i < strings.getLength(); i++) {
                Element string = (Element) strings.item(i);
                urls.put(string.getAttribute("name"), string.getTextContent().trim());
            }
            return urls;
        } catch (Exception e) {
            throw new IOException("Cannot read " + xml, e);
        }
    }

    /** Another process, e.g. a build beside this one, may still hold the port for a while. */
    private static ServerSocket bind(InetAddress host, int port) throws IOException {
        long deadline = System.currentTimeMillis() + BIND_WAIT_MILLIS;
        while (true) {
            try {
                return new ServerSocket(port, 50, host);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    private void endpoint(Map<String, String> urls, Function<Map<String, String>, String> handler, String... names) {
        for (String name : names) {
            endpoints.put(URI.create(urls.get(name)).getPath(), handler);
        }
    }

    private void file(Map<String, String> urls, String fileName, String... names) {
        for (String name : names) {
            files.put(URI.create(urls.get(name)).getPath(), new File(dataDir, fileName));
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    workers.execute(() -> serve(socket));
                } catch (RejectedExecutionException e) {
                    // Accepted as stop() ran: closed, so the client's read ends instead of waiting.
                    socket.close();
                }
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    /** Answers one GET request: "GET /path?key=value&... HTTP/1.1", then headers up to a blank line. */
    private void serve(Socket socket) {
        try (Socket client = socket) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = readLine(in);
            while (!readLine(in).isEmpty()) {
                // The headers are not needed.
            }
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            if (first < 0 || last <= first) {
                reply(client.getOutputStream(), 400, TEXT, "Bad request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String target = requestLine.substring(first + 1, last);
            requests.add(target);
            int query = target.indexOf('?');
            String path = query < 0 ? target : target.substring(0, query);
            Function<Map<String, String>, String> handler = endpoints.get(path);
            if (handler != null) {
                String answer = handler.apply(parseQuery(query < 0 ? "" : target.substring(query + 1)));
                reply(client.getOutputStream(), 200, TEXT, answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = files.get(path);
            if (file == null && path.startsWith(imageFolderPath) && !path.contains("..")) {
                file = new File(dataDir, path);
            }
            if (file == null || !file.isFile()) {
                reply(client.getOutputStream(), 404, TEXT, ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] content = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".png")) {
                reply(client.getOutputStream(), 200, "image/png", content);
            } else {
                // A trailing line break would end up in the last link or value.
                reply(client.getOutputStream(), 200, TEXT, new String(content, StandardCharsets.UTF_8).trim().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** HttpUtils sends spaces as '+' and '[' ']' as %5B %5D; URLDecoder undoes both. */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.putIfAbsent(pair.substring(0, equals), decode(pair.substring(equals + 1)));
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value.replace('+', ' ');
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void reply(OutputStream out, int status, String contentType, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
                + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
