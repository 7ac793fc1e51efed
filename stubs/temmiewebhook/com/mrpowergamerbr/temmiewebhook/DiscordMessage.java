// Stand-in for TemmieWebhook's DiscordMessage, not served here: a webhook's JSON body.
package com.mrpowergamerbr.temmiewebhook;

public class DiscordMessage {
	String username, content, avatar_url;

	public DiscordMessage(String username, String content, String avatarUrl) {
		this.username = username;
		this.content = content;
		this.avatar_url = avatarUrl;
	}
}
