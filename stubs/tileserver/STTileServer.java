// Stand-in for the outside tile web service used by com.ZalviVik.Scene.STLayerTileService,
// for tests and tries on this machine. It answers GET /{z}/{x}/{y}.jpg with a 256x256 JPEG that
// shows "z/x/y" on a colour derived from the tile, so a viewer can see which tile was fetched.
// Run:   java stubs/tileserver/STTileServer.java <port>      (0 = any free port)
// Layer: Tile Service = http://127.0.0.1:<port>/             (keep the trailing slash)
// Tests: HttpServer s = tileserver.STTileServer.start(0); int port = STTileServer.port(s);
//        ... STTileServer.stop(s);
package tileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class STTileServer {
    private static final Pattern TILE = Pattern.compile("/(\\d{1,2})/(\\d{1,10})/(\\d{1,10})\\.jpg");
    private static volatile boolean log = false;

    /** Starts the server on 127.0.0.1:port (0 = a free port); stop it with stop(server). */
    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", STTileServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "STTileServer");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    public static int port(HttpServer s) { return s.getAddress().getPort(); }

    public static void stop(HttpServer s) {
        s.stop(0);
        ((ExecutorService) s.getExecutor()).shutdownNow();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String m = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = null;
            int code = 404;
            Matcher t = TILE.matcher(path);
            if (!m.equals("GET") && !m.equals("HEAD")) code = 405;
            else if (t.matches()) {
                int z = Integer.parseInt(t.group(1));
                long x = Long.parseLong(t.group(2)), y = Long.parseLong(t.group(3));
                if (z <= 30 && x < (1L << z) && y < (1L << z)) { body = draw(z, x, y); code = 200; }
            }
            if (log) System.out.println(m + " " + path + " " + code);
            if (body == null) body = (code + (code == 404 ? " Not Found\n" : " Method Not Allowed\n")).getBytes();
            ex.getResponseHeaders().set("Content-Type", code == 200 ? "image/jpeg" : "text/plain");
            boolean head = m.equals("HEAD");
            ex.sendResponseHeaders(code, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
        }
    }

    /** A 256x256 JPEG: background from z/x/y, a border, and the text "z/x/y". */
    public static byte[] draw(int z, long x, long y) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (float) ((x * 0.618034 + y * 0.381966 + z * 0.1) % 1.0);
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.95f));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.DARK_GRAY);
        g.setStroke(new BasicStroke(4));
        g.drawRect(2, 2, 251, 251);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        String text = z + "/" + x + "/" + y;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.BLACK);
        g.drawString(text, (256 - fm.stringWidth(text)) / 2, 128 + fm.getAscent() / 2 - 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        log = true;
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Tile server on http://127.0.0.1:" + port(s) + "/");
        System.out.flush();
    }
}
