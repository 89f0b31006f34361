/*
 * Answers HTTP on localhost from the "cities" object of a JSON data file and from a pictures
 * folder, with handle routing each request by path. /photos/ sends a file from the pictures
 * folder, /stats reads idCity and language from the form body and sends that city's interstitial,
 * and /othercities lists every city's name as HTML. /database, /agenda and /tourism_office need a
 * city query parameter naming a known city, else 404, as does any other path. JSON replies are
 * gzip-compressed, the office comes as ISO-8859-1 XML, and a RuntimeException while answering
 * becomes a 500 carrying its text. start must run before any request, and stop ends the server.
 */
package cityserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the city's web service, which can't be had here: a small HTTP server on this
 * machine that answers the app's requests from a data file (cities, each with its office, agenda,
 * interstitials and, per language, its monuments, circuits, chase and quiz) and a folder of
 * pictures, and lists the cities on the other-cities page. Run it with: java cityserver.CityServer [port] [data file] [pictures folder].
 */
public class CityServer {

	public static final int PORT = 8765;

	private final JsonObject cities;
	private final File pictures;
	private final int port;
	private HttpServer server;

	public CityServer(File dataFile, File pictures, int port) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
			cities = new Gson().fromJson(reader, JsonObject.class).getAsJsonObject("cities");
		}
		this.pictures = pictures;
		this.port = port;
	}

	/** The server on the data and pictures kept in stubs/ of the working folder. */
	public static CityServer fromStubs() throws IOException {
		return new CityServer(new File("stubs/city-data.json"), new File("stubs/pictures"), PORT);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("/photos/")) {
				sendPicture(exchange, path.substring("/photos/".length()));
				return;
			}
			JsonObject city = query.containsKey("city") ? cities.getAsJsonObject(query.get("city")) : null;
			if (path.equals("/stats")) {
				Map<String, String> form = parse(new String(body, StandardCharsets.UTF_8));
				sendJson(exchange, interstitial(cities.getAsJsonObject(form.get("idCity")), form.get("language")));
			} else if (path.equals("/othercities")) {
				StringBuilder page = new StringBuilder("<html><body><ul>");
				for (String id : cities.keySet()) {
					page.append("<li>").append(escape(cities.getAsJsonObject(id).get("name").getAsString())).append("</li>");
				}
				send(exchange, 200, "text/html; charset=UTF-8", page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
			} else if (city == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else if (path.equals("/database")) {
				sendJson(exchange, database(city, query.get("language")));
			} else if (path.equals("/agenda")) {
				JsonObject reply = new JsonObject();
				reply.add("agenda", city.get("agenda"));
				sendJson(exchange, reply);
			} else if (path.equals("/tourism_office")) {
				send(exchange, 200, "text/xml; charset=ISO-8859-1",
						officeXml(city.getAsJsonArray("tourisme").get(0).getAsJsonObject()).getBytes(StandardCharsets.ISO_8859_1));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The city's data in the language asked, English when it has not that one. */
	private JsonObject database(JsonObject city, String language) {
		JsonObject languages = city.getAsJsonObject("languages");
		JsonObject data = languages.has(language) ? languages.getAsJsonObject(language) : languages.getAsJsonObject("en");
		JsonObject reply = data.deepCopy();
		reply.add("tourisme", city.get("tourisme"));
		// The database gives agenda items in the shape of monuments.
		JsonArray agenda = new JsonArray();
		for (JsonElement element : city.getAsJsonArray("agenda")) {
			JsonObject item = element.getAsJsonObject();
			JsonObject monument = new JsonObject();
			monument.add("id", item.get("id"));
			monument.add("name", item.get("title"));
			monument.add("photo", item.get("picture"));
			monument.add("url", item.get("url"));
			monument.add("descriptionBold", item.get("description"));
			agenda.add(monument);
		}
		reply.add("agenda", agenda);
		return reply;
	}

	/** {url, image} of the city's interstitial for the device's language, {} when it has none. */
	private JsonObject interstitial(JsonObject city, String language) {
		JsonObject reply = new JsonObject();
		if (city != null && city.has("interstitiel") && city.getAsJsonObject("interstitiel").has(language)) {
			JsonObject inter = city.getAsJsonObject("interstitiel").getAsJsonObject(language);
			reply.addProperty("url", inter.get("url").getAsString());
			reply.addProperty("image", "http://localhost:" + port + "/" + inter.get("image").getAsString());
		}
		return reply;
	}

	private static String officeXml(JsonObject office) {
		String[][] tags = { { "id", "id" }, { "nom", "name" }, { "nom_office", "officeName" },
				{ "logo_office", "officeLogo" }, { "adresse_office", "officeAddress" },
				{ "nom_contact", "contactName" }, { "prenom_contact", "contactFirstname" },
				{ "num_contact", "contactPhone" }, { "mail_contact", "contactMail" },
				{ "Descriptif_office", "description" } };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><offices><office>");
		for (String[] tag : tags) {
			String value = office.has(tag[1]) ? office.get(tag[1]).getAsString() : "";
			xml.append('<').append(tag[0]).append('>').append(escape(value)).append("</").append(tag[0]).append('>');
		}
		return xml.append("</office></offices>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void sendPicture(HttpExchange exchange, String name) throws IOException {
		File file = new File(pictures, name);
		boolean inside = file.getCanonicalPath().startsWith(pictures.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		}
	}

	private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
		send(exchange, 200, "application/json", bytes.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text == null) return values;
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File data = new File(args.length > 1 ? args[1] : "stubs/city-data.json");
		File pictures = new File(args.length > 2 ? args[2] : "stubs/pictures");
		new CityServer(data, pictures, port).start();
		System.out.println("City server on http://localhost:" + port + "/");
	}
}
