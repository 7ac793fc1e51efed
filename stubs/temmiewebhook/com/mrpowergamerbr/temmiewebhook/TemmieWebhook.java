// Stand-in for TemmieWebhook, not served here: POSTs a DiscordMessage to the webhook URL as JSON.
package com.mrpowergamerbr.temmiewebhook;

import com.google.gson.Gson;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;

public class TemmieWebhook {
	private final URL url;

	public TemmieWebhook(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	public void sendMessage(DiscordMessage message) {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(new Gson().toJson(message).getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
