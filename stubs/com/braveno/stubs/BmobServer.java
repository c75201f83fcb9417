/*
 * Stand-in for the game's Bmob REST server: the part of its REST API that BmobApi calls, answered
 * from memory on this machine. It keeps the classes User, Levels and Records; Levels is loaded
 * from a data file (stubs/levels.json) at start, the others start empty. Nothing survives a stop.
 *
 *   GET  /1/classes/<Class>?where={json}  -> 200 {"results":[...]}, objects equal on each field
 *   POST /1/classes/<Class>               -> 201 {"objectId":..,"createdAt":..}
 *   PUT  /1/classes/<Class>/<objectId>    -> 200 {"updatedAt":..}, or 404 if unknown
 *
 * Point the game at it with -Dbmob.url=http://127.0.0.1:<port>/1/classes.
 */
package com.braveno.stubs;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter.OutputType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class BmobServer {

	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static Map<String, Map<String, JsonValue>> classes;
	static HttpServer http;
	static ServerSocket front;

	public static void main (String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/levels.json");
		System.out.println("Bmob stand-in: http://127.0.0.1:" + port + "/1/classes");
	}

	/** Starts on 127.0.0.1:port (0 takes a free one) with the levels in levelsFile; returns the port. */
	public static synchronized int start (int port, String levelsFile) throws IOException {
		classes = new LinkedHashMap<>();
		for (String name : new String[] {"User", "Levels", "Records"})
			classes.put(name, new LinkedHashMap<>());
		for (JsonValue level = new JsonReader().parse(new FileHandle(levelsFile)).child; level != null; level = level.next)
			create("Levels", new JsonReader().parse(level.toJson(OutputType.json)));
		http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		http.createContext("/1/classes/", BmobServer::handle);
		http.start();
		// com.sun.net.httpserver answers 400 to a request line that java.net.URI rejects, and
		// BmobApi sends its where={"..."} unencoded. The front socket percent-encodes such bytes of
		// the request line, asks for Connection: close, and passes the rest through unchanged.
		front = new ServerSocket(port, 50, LOOPBACK);
		Thread accept = new Thread(BmobServer::accept, "bmob-front");
		accept.setDaemon(true);
		accept.start();
		return front.getLocalPort();
	}

	public static synchronized void stop () throws IOException {
		if (front == null) return;
		front.close();
		http.stop(0);
		front = null;
	}

	static void accept () {
		ServerSocket socket = front;
		int backPort = http.getAddress().getPort();
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				Thread relay = new Thread(() -> relay(client, backPort), "bmob-relay");
				relay.setDaemon(true);
				relay.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	static void relay (Socket client, int backPort) {
		try (client; Socket back = new Socket(LOOPBACK, backPort)) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != '\n'; line.write(b))
				if (b < 0) return;
			String request = line.toString(StandardCharsets.ISO_8859_1).trim();
			int first = request.indexOf(' '), last = request.lastIndexOf(' ');
			if (first < 0 || last <= first) return;
			StringBuilder target = new StringBuilder();
			for (byte b : request.substring(first + 1, last).getBytes(StandardCharsets.ISO_8859_1)) {
				int c = b & 0xff;
				if (c > ' ' && c < 0x7f && "\"<>[\\]^`{|}".indexOf(c) < 0) target.append((char) c);
				else target.append(String.format("%%%02X", c));
			}
			OutputStream out = back.getOutputStream();
			out.write((request.substring(0, first) + " " + target + request.substring(last) + "\r\nConnection: close\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// the exchange is over
				}
			}, "bmob-relay-up");
			up.setDaemon(true);
			up.start();
			back.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	static void handle (HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring("/1/classes/".length()).split("/");
		Map<String, JsonValue> objects = classes.get(path[0]);
		int status;
		String answer;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String method = ex.getRequestMethod();
			if (objects == null) {
				status = 404;
				answer = error(101, "object not found for " + path[0] + ".");
			} else if (path.length == 1 && method.equals("GET")) {
				status = 200;
				answer = find(objects, where(ex.getRequestURI().getRawQuery()));
			} else if (path.length == 1 && method.equals("POST")) {
				JsonValue object = object(body);
				status = 201;
				answer = "{\"objectId\":\"" + create(path[0], object) + "\",\"createdAt\":\""
					+ object.getString("createdAt") + "\"}";
			} else if (path.length == 2 && method.equals("PUT")) {
				JsonValue object = objects.get(path[1]);
				JsonValue changes = object(body);
				if (object == null) {
					status = 404;
					answer = error(101, "object not found for " + path[1] + ".");
				} else {
					List<JsonValue> fields = new ArrayList<>();
					for (JsonValue field = changes.child; field != null; field = field.next)
						fields.add(field);
					for (JsonValue field : fields)
						if (!field.name.equals("objectId") && !field.name.equals("createdAt")) put(object, field.name, field);
					put(object, "updatedAt", new JsonValue(LocalDateTime.now().format(TIME)));
					status = 200;
					answer = "{\"updatedAt\":\"" + object.getString("updatedAt") + "\"}";
				}
			} else {
				status = 405;
				answer = error(105, method + " " + ex.getRequestURI().getPath() + " is not served here.");
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = error(107, "bad request: " + e.getMessage());
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** Stores object in the class with a new objectId and createdAt; returns the id. */
	static String create (String className, JsonValue object) {
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		put(object, "objectId", new JsonValue(id));
		put(object, "createdAt", new JsonValue(LocalDateTime.now().format(TIME)));
		classes.get(className).put(id, object);
		return id;
	}

	static JsonValue object (String json) {
		JsonValue value = new JsonReader().parse(json);
		if (value == null || !value.isObject()) throw new IllegalArgumentException("a JSON object is expected");
		return value;
	}

	/** The where={json} parameter of a raw query, or an empty object when there is none. */
	static JsonValue where (String rawQuery) {
		if (rawQuery != null)
			for (String pair : rawQuery.split("&"))
				if (pair.startsWith("where="))
					return object(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8));
		return new JsonValue(JsonValue.ValueType.object);
	}

	static String find (Map<String, JsonValue> objects, JsonValue where) {
		StringBuilder results = new StringBuilder("{\"results\":[");
		for (JsonValue object : objects.values()) {
			boolean match = true;
			for (JsonValue field = where.child; field != null && match; field = field.next)
				match = same(object.get(field.name), field);
			if (match) results.append(results.charAt(results.length() - 1) == '[' ? "" : ",").append(object.toJson(OutputType.json));
		}
		return results.append("]}").toString();
	}

	static boolean same (JsonValue a, JsonValue b) {
		if (a == null) return false;
		if (a.isNumber() && b.isNumber()) return a.asDouble() == b.asDouble();
		return a.type() == b.type() && Objects.equals(a.toJson(OutputType.json), b.toJson(OutputType.json));
	}

	/** Sets the named field of object to value, replacing any field of that name. */
	static void put (JsonValue object, String name, JsonValue value) {
		object.remove(name);
		value.setPrev(null);
		value.setNext(null);
		object.addChild(name, value);
	}

	static String error (int code, String message) {
		return "{\"code\":" + code + ",\"error\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}
}
