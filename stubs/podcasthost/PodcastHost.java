package podcasthost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the podcast host: a small static file server on this machine that serves the
 * episode files, the RSS feeds and the Shoutcast status page (7.html) that the app's track
 * arrays point at (http://localhost:8049/...). It answers GET and HEAD, and a "Range: bytes=a-b"
 * request with 206 and that part of the file.
 * Run: java podcasthost.PodcastHost [port] [folder]  (defaults 8049, stubs/podcast-host).
 */
public final class PodcastHost implements HttpHandler {

    public static final int PORT = 8049;

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final File root;
    private final HttpServer server;

    private PodcastHost(final int port, final File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static PodcastHost start(final int port, final File root) throws IOException {
        return new PodcastHost(port, root);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(final String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File(args.length > 1 ? args[1] : "stubs/podcast-host"));
        System.out.println("Podcast host stand-in serving on http://localhost:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    public void handle(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final File file = new File(root, path);
            final boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            final long length = file.length();
            long start = 0;
            long end = length - 1;
            int code = 200;
            final String range = exchange.getRequestHeaders().getFirst("Range");
            final Matcher m = range != null ? RANGE.matcher(range.trim()) : null;
            if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
                if (m.group(1).length() == 0) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (m.group(2).length() > 0) end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            final long count = end - start + 1;
            exchange.sendResponseHeaders(code, head ? -1 : count);
            if (!head) {
                final RandomAccessFile in = new RandomAccessFile(file, "r");
                final OutputStream out = exchange.getResponseBody();
                try {
                    in.seek(start);
                    final byte[] buffer = new byte[8192];
                    for (long left = count; left > 0; ) {
                        final int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n < 0) break;
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(final String name) {
        if (name.endsWith(".xml")) return "application/rss+xml; charset=UTF-8";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }
}
