// Stand-in for the BungeeCord proxy, not served here: runs a folder's plug-ins through the real PluginManager
// and fires a player's event for each line read.
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.*;
import java.util.logging.*;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.*;

public class BungeeStandIn {
	static final ProxyServer proxy = mock(ProxyServer.class);
	static final Map<String, ProxiedPlayer> players = new HashMap<>();

	public static PluginManager start(File folder) {
		if (ProxyServer.getInstance() == null) ProxyServer.setInstance(proxy);
		when(proxy.getLogger()).thenReturn(Logger.getLogger("BungeeCord"));
		PluginManager manager = new PluginManager(proxy);
		when(proxy.getPluginsFolder()).thenReturn(folder);
		when(proxy.getPluginManager()).thenReturn(manager);
		manager.detectPlugins(folder);
		manager.loadPlugins();
		manager.enablePlugins();
		return manager;
	}

	public static void fire(PluginManager manager, String line) {
		String[] words = line.split(" ", 3);
		ProxiedPlayer player = players.computeIfAbsent(words[1], name -> {
			ProxiedPlayer p = mock(ProxiedPlayer.class, withSettings().extraInterfaces(PendingConnection.class).defaultAnswer(RETURNS_DEEP_STUBS));
			when(p.getName()).thenReturn(name);
			when(p.getDisplayName()).thenReturn(name);
			when(p.getUniqueId()).thenReturn(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
			return p;
		});
		switch (words[0]) {
			// join fires only LoginEvent here, whereas BungeeCord also fires PostLoginEvent and
			// server connect events afterwards.
			case "join" -> manager.callEvent(new LoginEvent((PendingConnection) player, (event, error) -> {}));
			case "switch" -> {
				when(player.getServer().getInfo().getName()).thenReturn(words[2]);
				manager.callEvent(new ServerSwitchEvent(player, null));
			}
			case "chat" -> manager.callEvent(new ChatEvent(player, null, words[2]));
			case "quit" -> manager.callEvent(new PlayerDisconnectEvent(player));
		}
	}

	public static void stop(PluginManager manager) {
		for (Plugin plugin : manager.getPlugins()) {
			try {
				plugin.onDisable();
			} catch (Throwable t) {
				proxy.getLogger().log(Level.SEVERE, "Error disabling " + plugin.getDescription().getName(), t);
			}
		}
	}

	public static void main(String[] args) {
		PluginManager manager = start(new File(args[0]));
		for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
			String line = in.nextLine();
			if (line.contains(" ")) fire(manager, line);
		}
		stop(manager);
	}
}
