/*
 * Stand-in for the web services: the special-campaign service (planner.campaigns.example, https
 * on port 443, with the JVM's default TLS context: the key in the javax.net.ssl.keyStore that the
 * test run names), the word-report mail sender (www.signals.example) and the avatar images
 * (arena.example) on the given http port. The campaign is the one held in a folder: one image
 * file for each reference code (SC30 ...), or no campaign when the folder has none.
 */
package com.calrolin.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class WebServices {
	private static final Pattern ENVELOPE = Pattern.compile(
			"<envelope>\\s*<category><!\\[CDATA\\[(.*?)\\]\\]></category>\\s*<word><!\\[CDATA\\[(.*?)\\]\\]></word>\\s*<version><!\\[CDATA\\[(.*?)\\]\\]></version>\\s*</envelope>",
			Pattern.DOTALL);

	private final File campaignFolder;
	private final boolean keepAdvEnabled;
	private final int campaignId;
	private final HttpServer server;
	private final HttpsServer secureServer;
	/** The views registered: their query parameters. */
	public final List<Map<String, String>> registeredViews = new CopyOnWriteArrayList<Map<String, String>>();
	/** The word reports received: category, word and version. */
	public final List<String[]> wordReports = new CopyOnWriteArrayList<String[]>();

	public WebServices(File campaignFolder, boolean keepAdvEnabled, int campaignId, int port) throws IOException {
		this.campaignFolder = campaignFolder;
		this.keepAdvEnabled = keepAdvEnabled;
		this.campaignId = campaignId;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		try {
			secureServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		secureServer.createContext("/ws/get_skin.php", this::campaignService);
		secureServer.createContext("/files/", exchange -> {
			File file = new File(campaignFolder, exchange.getRequestURI().getPath().substring("/files/".length()));
			if (file.isFile() && file.getParentFile().equals(campaignFolder)) {
				reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/iphone/ncc2/mailsender.php", this::mailSender);
		server.createContext("/avatar/", exchange -> reply(exchange, 200, "image/png", avatar(exchange.getRequestURI().getPath())));
		server.start();
		secureServer.start();
	}

	public void stop() {
		server.stop(0);
		secureServer.stop(0);
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private void campaignService(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		String method = params.get("method");
		if ("register_view".equals(method)) {
			registeredViews.add(params);
			reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else if ("get_campaign".equals(method)) {
			reply(exchange, 200, "application/json", campaign(exchange).getBytes(StandardCharsets.UTF_8));
		} else {
			reply(exchange, 400, "text/plain", "unknown method".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The campaign as a JSON array: one campaign with the folder's images, or none. */
	private String campaign(HttpExchange exchange) throws IOException {
		JSONArray campaigns = new JSONArray();
		File[] images = campaignFolder.listFiles(File::isFile);
		if (images != null && images.length > 0) {
			Arrays.sort(images);
			try {
				JSONArray files = new JSONArray();
				String host = exchange.getRequestHeaders().getFirst("Host");
				for (File image : images) {
					files.put(new JSONObject()
							.put("filepath", "https://" + (host == null ? "planner.campaigns.example" : host) + "/files/" + image.getName())
							.put("md5", DictionaryUpdateServer.md5(Files.readAllBytes(image.toPath())).toLowerCase())
							.put("reference_name", image.getName().replaceFirst("\\.[^.]*$", "")));
				}
				campaigns.put(new JSONObject().put("keep_adv_enabled", keepAdvEnabled).put("camp_id", campaignId).put("files", files));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		return campaigns.toString();
	}

	private void mailSender(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher envelope = ENVELOPE.matcher(body);
		if ("POST".equals(exchange.getRequestMethod()) && envelope.find()) {
			ArrayList<String> report = new ArrayList<String>();
			for (int i = 1; i <= 3; i++) {
				report.add(envelope.group(i).replace("]]]]><![CDATA[>", "]]>"));
			}
			wordReports.add(report.toArray(new String[0]));
			reply(exchange, 200, "text/plain", "SUCCESS".getBytes(StandardCharsets.UTF_8));
		} else {
			reply(exchange, 200, "text/plain", "ERROR".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A plain avatar: a square whose colour comes from the path. */
	private static byte[] avatar(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x3060C0 ^ (path.hashCode() & 0x3F3F3F)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
