/*
 * Stand-in for the magazine portal's web API and its image host, which can't be had here: a small
 * HTTP server (the JDK's com.sun.net.httpserver) on this machine that computes its answers from the
 * data file it is given (portal.json beside this file) and the request. The app keeps its fixed
 * host names; useAsProxy() points them at this server through the JVM's http.proxyHost and
 * http.proxyPort.
 *
 *   /api/items?server=S        the items of server S, all of them for -1
 *   /api/item?server=S&id=N    the full text and url of item N of server S
 *   /api/weather               the weather of every place
 *   /images/content/sml/F      an item's small image, /images/content/middle/F its large one
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {

    private static final String SMALL_IMAGES = "http://img.example/images/content/sml/";

    private final JSONObject data;
    private final HttpServer server;

    public PortalServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/api/items")) {
                body = items(query.get("server"));
            } else if (path.equals("/api/item")) {
                body = item(query.get("server"), query.get("id"));
            } else if (path.equals("/api/weather")) {
                body = data.getJSONArray("weather").toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/content/")) {
                body = image(path.substring("/images/content/".length()));
                type = "image/png";
            }
        } catch (JSONException | NumberFormatException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private byte[] items(String server) throws JSONException {
        int id = Integer.parseInt(server);
        JSONArray items = data.getJSONArray("items");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (id == -1 || item.getInt("IdServer") == id) {
                answer.put(new JSONObject()
                        .put("Id", item.getInt("Id"))
                        .put("IdServer", item.getInt("IdServer"))
                        .put("Nazov", item.getString("Nazov"))
                        .put("Popisok", item.getString("Popisok"))
                        .put("Obrazok", SMALL_IMAGES + item.getString("Obrazok")));
            }
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] item(String server, String id) throws JSONException {
        JSONObject item = find("Id", Integer.parseInt(id));
        if (item == null || item.getInt("IdServer") != Integer.parseInt(server)) {
            return null;
        }
        return new JSONObject().put("Id", item.getInt("Id")).put("Obsah", item.getString("Obsah"))
                .put("Url", item.getString("Url")).toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject find(String name, Object value) throws JSONException {
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).get(name).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A PNG of one colour, taken from the file name, at the size of its folder.
     */
    private byte[] image(String sizeAndName) throws IOException, JSONException {
        String[] parts = sizeAndName.split("/", 2);
        boolean large = parts[0].equals("middle");
        if ((!large && !parts[0].equals("sml")) || parts.length < 2 || find("Obrazok", parts[1]) == null) {
            return null;
        }
        BufferedImage image = large ? new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((parts[1].hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
