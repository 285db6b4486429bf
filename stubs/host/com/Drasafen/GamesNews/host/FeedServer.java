/*
 * Stand-in for the news sites' feed servers, which can't be reached here: serves the files of one
 * folder over HTTP on 127.0.0.1 at a free port, as contentType (text/xml, so the app reads the
 * charset from each file's XML declaration). A missing file is a 404. The sites' rows are pointed
 * at it through the app's own DBManager.
 */
package com.Drasafen.GamesNews.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.Drasafen.GamesNews.DB.DBManager;
import com.Drasafen.GamesNews.DB.WebConfigEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {

	public String contentType = "text/xml";
	private final HttpServer server;
	private SharedPreferences.OnSharedPreferenceChangeListener firstStart;

	public FeedServer(File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Points each site's feed URL at the file named after the site: IGN reads ign.xml. */
	public void pointSites(Context context) {
		DBManager db = new DBManager(context);
		for (WebConfigEntity site : db.getAllWebConfigEntity()) {
			db.updateWebConfigEntity(new WebConfigEntity(site.getId(), site.getWebName(), "http://127.0.0.1:"
					+ server.getAddress().getPort() + "/" + site.getWebName().toLowerCase() + ".xml",
					site.getOrder(), site.getVisible(), site.getCountry()));
		}
		db.close();
	}

	/**
	 * A first start deletes the database, stores the first day of use, then rebuilds the database
	 * from websites.txt and reads the sites: between the last two, the sites are pointed here.
	 */
	public void pointSitesOnFirstStart(Context context) {
		firstStart = (prefs, key) -> {
			if ("FIRST_DAY_APP_USED".equals(key)) {
				pointSites(context);
			}
		};
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(firstStart);
	}

	public void stop() {
		server.stop(0);
	}
}
