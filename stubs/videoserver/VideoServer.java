/*
 * A stand-in for the video server, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on this machine over stubs/videos.json. It answers the four searches with
 * page, count and total, serves stubs/thumbnail.png as every video's thumbnail and each video's
 * stream per quality (bytes of the length that the data file gives), and answers an error, with a
 * Chinese description, for a request that it can't serve.
 */
package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoServer {
	private static final Pattern STREAM = Pattern.compile("/videos/([^/]+)/stream");
	/** Each search's path, and the parameter it can't go without. */
	private static final Map<String, String> PARAMETERS = Map.of("/searches/video/by_keyword", "keyword",
			"/videos/by_user", "user_name", "/videos/favorite/by_user", "user_name", "/playlists/videos", "playlist_id");
	private final JSONObject data;
	private final HttpServer server;

	/** Listens on this machine at the port, or at a free one for 0. */
	public VideoServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/videos.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to give the app's server setting. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		try {
			Matcher stream = STREAM.matcher(path);
			if (path.startsWith("/thumbnails/")) {
				send(exchange, 200, Files.readAllBytes(Paths.get("stubs/thumbnail.png")));
			} else if (stream.matches()) {
				int length = data.getJSONObject("streams").optInt(String.valueOf(query.get("format")));
				if (video(stream.group(1)) == null || length == 0) {
					error(exchange, 404, "No such stream", "没有这个视频流");
					return;
				}
				byte[] pattern = (stream.group(1) + " " + query.get("format") + "\n").getBytes(StandardCharsets.UTF_8);
				byte[] bytes = new byte[length];
				for (int i = 0; i < length; i++) {
					bytes[i] = pattern[i % pattern.length];
				}
				send(exchange, 200, bytes);
			} else {
				search(exchange, path, query);
			}
		} catch (JSONException e) {
			error(exchange, 500, e.getMessage(), "服务器出错");
		}
	}

	private void search(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
		String parameter = PARAMETERS.get(path);
		if (parameter == null) {
			error(exchange, 404, "No such request", "没有这个接口");
			return;
		}
		String value = query.get(parameter);
		if (value == null || value.isEmpty()) {
			error(exchange, 400, "Missing parameter " + parameter, "缺少参数 " + parameter);
			return;
		}
		List<JSONObject> found = new ArrayList<>();
		JSONArray videos = data.getJSONArray("videos");
		switch (path) {
			case "/searches/video/by_keyword":
				for (int i = 0; i < videos.length(); i++) {
					if (videos.getJSONObject(i).getString("title").toLowerCase().contains(value.toLowerCase())) {
						found.add(videos.getJSONObject(i));
					}
				}
				break;
			case "/videos/by_user":
				for (int i = 0; i < videos.length(); i++) {
					if (videos.getJSONObject(i).getJSONObject("user").getString("name").equals(value)) {
						found.add(videos.getJSONObject(i));
					}
				}
				break;
			case "/videos/favorite/by_user":
				addVideos(found, find(data.getJSONArray("users"), "name", value), "favorites");
				break;
			default:
				addVideos(found, find(data.getJSONArray("playlists"), "id", value), "videos");
		}
		int page = Integer.parseInt(query.getOrDefault("page", "1"));
		int count = Integer.parseInt(query.getOrDefault("count", "10"));
		JSONArray pageVideos = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < Math.min(found.size(), page * count); i++) {
			JSONObject video = new JSONObject(found.get(i).toString());
			video.put("thumbnail", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumbnails/" + video.getString("id") + ".png");
			pageVideos.put(video);
		}
		send(exchange, 200, new JSONObject().put("total", found.size()).put("videos", pageVideos).toString().getBytes(StandardCharsets.UTF_8));
	}

	private void addVideos(List<JSONObject> found, JSONObject owner, String key) throws JSONException {
		JSONArray ids = owner == null ? new JSONArray() : owner.getJSONArray(key);
		for (int i = 0; i < ids.length(); i++) {
			found.add(video(ids.getString(i)));
		}
	}

	private JSONObject video(String id) throws JSONException {
		return find(data.getJSONArray("videos"), "id", id);
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static void error(HttpExchange exchange, int code, String description, String description_cn) throws IOException {
		try {
			JSONObject error = new JSONObject().put("code", code).put("description", description).put("description_cn", description_cn);
			send(exchange, code, new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
