// A plain stand-in for the push service's REST API that OneSignal's library calls (its own server
// can't be had here; pushes themselves are handed to the app's handlers, see the README). It keeps
// the devices ("players") the library registers and their tags; the app keeps its push-category
// opt-outs as tags. Served by BackendServer under /onesignal/.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushService {

    private final Map<String, JsonObject> tagsByPlayer = new HashMap<>();

    /** The tags the service keeps for this device, or null for a device it doesn't know. */
    public synchronized JsonObject tags(String playerId) {
        return tagsByPlayer.get(playerId);
    }

    synchronized void serve(HttpExchange ex) throws IOException {
        String[] segs = ex.getRequestURI().getPath().substring("/onesignal/".length()).split("/");
        String method = ex.getRequestMethod();
        byte[] in = ex.getRequestBody().readAllBytes();
        JsonObject body = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        int status = 200;
        if (segs[0].equals("apps") && method.equals("GET")) {
            // android_params.js: the app's remote settings; none differ from the library's defaults
        } else if (segs[0].equals("players") && segs.length == 1 && method.equals("POST")) {
            String id = UUID.randomUUID().toString();
            tagsByPlayer.put(id, new JsonObject());
            update(id, body);
            reply.addProperty("success", true);
            reply.addProperty("id", id);
        } else if (segs[0].equals("players") && tagsByPlayer.containsKey(segs[1])) {
            if (method.equals("GET")) reply.add("tags", tagsByPlayer.get(segs[1]));
            else update(segs[1], body); // PUT players/ID, POST players/ID/on_session
            reply.addProperty("success", true);
            reply.addProperty("id", segs[1]);
        } else {
            status = 404;
            reply.addProperty("errors", "not found");
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Sets the body's tags on the device; an empty value deletes a tag. */
    private void update(String playerId, JsonObject body) {
        if (!body.has("tags")) return;
        JsonObject tags = tagsByPlayer.get(playerId);
        for (Map.Entry<String, JsonElement> tag : body.getAsJsonObject("tags").entrySet()) {
            if (tag.getValue().isJsonNull() || tag.getValue().getAsString().isEmpty()) tags.remove(tag.getKey());
            else tags.add(tag.getKey(), tag.getValue());
        }
    }
}
