/*
 * Stand-in for the news sites' feed servers, which can't be reached here: serves the files of one
 * folder over HTTP on 127.0.0.1 at a free port, as text/xml, so the app reads the charset from
 * each file's XML declaration. A missing file is a 404.
 */
package com.Drasafen.GamesNews.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {

	private final HttpServer server;

	public FeedServer(File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The URL that serves the named file of the folder. */
	public String url(String fileName) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + fileName;
	}

	public void stop() {
		server.stop(0);
	}
}
