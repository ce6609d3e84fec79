// Stand-in for the rest-area web service behind call_back_url, which can't be had here: a small
// HTTP server on localhost that reads the rest areas from a data file (stubs/rest_areas.json) and
// answers GET ?minlat=&maxlat=&minlng=&maxlng= (microdegrees) with a JSON array of those inside
// the box, in UTF-8.
package service;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestAreaService {
	/** Serves the rest areas of dataFile at the port and path of url; stop() the server returned. */
	public static HttpServer start(String url, String dataFile) throws IOException, JSONException {
		JSONArray areas = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		URI uri = URI.create(url);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			Map<String, Long> box = new HashMap<String, Long>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				box.put(kv[0], Long.parseLong(kv[1]));
			}
			JSONArray inside = new JSONArray();
			for (int i = 0; i < areas.length(); i++) {
				JSONObject area = areas.optJSONObject(i);
				long lat = Math.round(area.optDouble("lat") * 1E6), lng = Math.round(area.optDouble("lng") * 1E6);
				if (box.get("minlat") <= lat && lat <= box.get("maxlat") && box.get("minlng") <= lng && lng <= box.get("maxlng")) {
					inside.put(area);
				}
			}
			byte[] bytes = inside.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}
}
