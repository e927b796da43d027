/*
 * Stand-in for the blog's web server at feeds.example, which can't be had here. It serves, on
 * 127.0.0.1, the RSS feed GET /blog/feed and the posts API GET /wp-json/wp/v2/posts/{id} from the
 * posts that it is given, and points every https://feeds.example URL of this JVM at itself.
 */
package com.tormevel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BlogServer {

    private static final String PORT = "feeds.example.port";

    private final Map<Integer, String[]> posts = new TreeMap<>();
    private final HttpServer server;
    public volatile int feedRequests;

    public BlogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/blog/feed", exchange -> {
            feedRequests++;
            send(exchange, 200, "application/rss+xml", feed());
        });
        server.createContext("/wp-json/wp/v2/posts/", exchange -> {
            String[] post = posts.get(Integer.valueOf(exchange.getRequestURI().getPath().replaceAll(".*/", "")));
            if (post == null) {
                // A missing post gets only the code field here, whereas WordPress's REST API also
                // sends message and data fields with its 404.
                send(exchange, 404, "application/json", "{\"code\":\"rest_post_invalid_id\"}");
                return;
            }
            // Only id, title.rendered and content.rendered are sent, whereas WordPress's posts
            // endpoint returns many more fields, such as date, link and excerpt.
            send(exchange, 200, "application/json", String.format("{\"id\":%s,\"title\":{\"rendered\":%s},"
                    + "\"content\":{\"rendered\":%s}}", post[0], JSONObject.quote(post[1]), JSONObject.quote(post[2])));
        });
        server.start();
        if (System.getProperty(PORT) == null) {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().equals("feeds.example"))
                        throw new IOException("only feeds.example is served here: " + url);
                    int port = Integer.parseInt(System.getProperty(PORT));
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        }
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    public BlogServer post(int id, String title, String content) {
        posts.put(id, new String[]{String.valueOf(id), title, content});
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private String feed() {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
                + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Blog</title>"
                + "<link>https://feeds.example/blog</link>");
        for (String[] post : posts.values()) {
            // Each item has only title, link, guid and content:encoded, whereas a WordPress feed
            // also gives items fields such as pubDate and description.
            rss.append("<item><title>").append(escape(post[1]))
                    .append("</title><link>https://feeds.example/").append(post[0])
                    .append("/</link><guid isPermaLink=\"false\">https://feeds.example/?p=").append(post[0])
                    .append("</guid><content:encoded>").append(escape(post[2]))
                    .append("</content:encoded></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
