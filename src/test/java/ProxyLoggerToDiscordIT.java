/*
 * Integration tests that load the packaged plug-in jar into BungeeStandIn, fire player events at
 * it and check the webhook bodies that DiscordStandIn records. Each test uses a fresh temporary
 * plugins folder and may write a config derived from the shipped one. It then stops the plug-ins
 * so that their shutdown posts arrive. Bodies are compared as space-joined username, content and
 * avatar_url strings.
 */
import static org.junit.Assert.*;

import com.google.gson.Gson;
import java.nio.file.*;
import java.util.*;
import net.md_5.bungee.api.plugin.PluginManager;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ProxyLoggerToDiscordIT {
	/**
	 * LOGO's leading space matches the separator that posts() puts before avatar_url.
	 */
	static final String LOGO = " http://www.network.example/img/icon.jpg", ONLINE = "Server :robot: Online!" + LOGO, OFFLINE = "Server :robot: Offline" + LOGO;
	/**
	 * This is the same name-based UUID that BungeeStandIn gives a player named Al.
	 */
	static final String ID = UUID.nameUUIDFromBytes("OfflinePlayer:Al".getBytes()).toString();
	static String url;
	@Rule public TemporaryFolder plugins = new TemporaryFolder();

	@BeforeClass public static void listen() throws Exception {
		// Port 0 picks a free port, and one server serves the whole class.
		url = "http://127.0.0.1:" + DiscordStandIn.start(0) + "/x";
	}

	static String byAl(String content) {
		return "Al " + content + " https://crafatar.com/avatars/" + ID + "?overlay";
	}

	PluginManager start(String webHookURL) throws Exception {
		// bodies is static, so it is emptied before each start.
		DiscordStandIn.bodies.clear();
		Files.copy(Path.of("target/ProxyLoggerToDiscord-1.0.jar"), Path.of(plugins.getRoot() + "/p.jar"));
		// Without a URL no config is written, as on a first install. Otherwise the WebHookURL line
		// is replaced and every false in the shipped config becomes true.
		if (webHookURL != null) Files.writeString(Path.of(plugins.newFolder("ProxyLoggerToDiscord") + "/config.yml"),
			Files.readString(Path.of("src/main/resources/config.yml")).replaceFirst("WebHookURL: .*", "WebHookURL: " + webHookURL).replace("false", "true"));
		return BungeeStandIn.start(plugins.getRoot());
	}

	List<String> run(String webHookURL, String... lines) throws Exception {
		PluginManager manager = start(webHookURL);
		for (String line : lines) BungeeStandIn.fire(manager, line);
		BungeeStandIn.stop(manager);
		return posts();
	}

	static List<String> posts() {
		return DiscordStandIn.bodies.stream().map(body -> new Gson().fromJson(body, Map.class))
			.map(post -> post.get("username") + " " + post.get("content") + " " + post.get("avatar_url")).toList();
	}

	@Test public void firstStartWritesConfigAndPostsNothing() throws Exception {
		assertEquals(List.of(), run(null, "join Al"));
		assertTrue(Files.readString(Path.of(plugins.getRoot() + "/ProxyLoggerToDiscord/config.yml")).contains("Your Webhook URL"));
	}

	@Test public void postsJoinAndQuit() throws Exception {
		assertEquals(List.of(ONLINE, byAl("Al joined the Network! (Al, " + ID + ")"), byAl("Al left the Network! (Al, " + ID + ")"), OFFLINE),
			run(url, "join Al", "quit Al"));
	}

	@Test public void postsSwitchAndChatButNoCommand() throws Exception {
		assertEquals(List.of(ONLINE, byAl("Al(Al) are now playing on Lobby (" + ID + ")"), byAl("Lobby | Al(" + ID + ", Al) sayed hi"), OFFLINE),
			run(url, "switch Al Lobby", "chat Al /login secret", "chat Al hi"));
	}

	@Test public void otherPluginsSendMessage() throws Exception {
		PluginManager manager = start(url);
		// It is invoked with a null target, so sendMessage must be static.
		manager.getPlugin("ProxyLoggerToDiscord").getClass().getMethod("sendMessage", String.class, String.class, String.class).invoke(null, "T", "C", "A");
		BungeeStandIn.stop(manager);
		assertEquals(List.of(ONLINE, "T C A", OFFLINE), posts());
	}

	@Test public void notAURLPostsNothing() throws Exception {
		assertEquals(List.of(), run("not a url", "join Al"));
	}

	@Test public void unreadableConfigPostsNothing() throws Exception {
		// '[' leaves the config unparsable, and a second, manual onEnable must still post nothing.
		start("[").getPlugin("ProxyLoggerToDiscord").onEnable();
		assertEquals(List.of(), posts());
	}
}
