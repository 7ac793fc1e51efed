/*
 * Mirrors player activity on a BungeeCord proxy into a Discord webhook. On enable it copies the
 * bundled config.yml into the data folder if that file is absent. It then loads the webhook URL,
 * the logo URL, four message templates and the ignoreCommands flag, builds the shared webhook
 * client, posts an online notice and registers itself as an event listener. Each handler fills the
 * placeholders its event provides into its template and posts the result under the player's name.
 */
package ninja.Gama.ProxyLoggerToDiscord;

import com.mrpowergamerbr.temmiewebhook.DiscordMessage;
import com.mrpowergamerbr.temmiewebhook.TemmieWebhook;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class ProxyLoggerToDiscord extends Plugin implements Listener {
	/**
	 * Holds this instance once enabled; it is passed as the owning plugin when the listener is
	 * registered.
	 */
	Plugin plugin;
	
	String WebHookURL = null;
	String Serverlogo = "http://www.network.example/img/icon.jpg";
	
	/**
	 * Shared by every send method. It stays null when the configured URL is still the placeholder
	 * text or the client could not be built, so no listener is registered and onDisable posts
	 * nothing.
	 */
	private static TemmieWebhook temmie = null;
	
	/**
	 * These defaults apply only until onEnable overwrites them with the values read from
	 * config.yml.
	 */
	String JoinMessage = "%Player% joined the Network! (%Displayname%, %UUID%)";
	String QuitMessage = "%Player% left the Network! (%Displayname%, %UUID%)";
	String SwitchMessage = "%Player%(%Displayname%) are now playing on %Server% (%UUID%)";
	String ChatMessage = "%Server% | %Player%(%UUID%, %Displayname%) sayed %Message%";
	boolean ignoreCommands = false;
	
	public void onEnable(){
		plugin = this;
		
		try {
			if(!getDataFolder().exists()) getDataFolder().mkdir();
			File file = new File(getDataFolder().getPath(), "config.yml");
			
			// The bundled file is copied only when none exists, so edits to the file on disk
			// survive restarts.
			if(!file.exists()) try(var in = this.getResourceAsStream("config.yml")) { Files.copy(in, file.toPath()); }

			Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
	
			WebHookURL = config.getString("WebHookURL");
			Serverlogo = config.getString("ServerLogoURL");
			
			JoinMessage = config.getString("JoinMessage");
			QuitMessage	= config.getString("QuitMessage");
			SwitchMessage = config.getString("SwitchMessage");
			ChatMessage = config.getString("ChatMessage");
			ignoreCommands = config.getBoolean("ignoreCommands");
		} catch (Exception e) { e.printStackTrace(); return; }
		
		// Only start logging once the default placeholder URL has been replaced
		if(!WebHookURL.equals("Your Webhook URL here (Get it by going to your server configurations -> Webhook)")){
			try{
				// If building the client or posting the first notice throws, a message is printed
				// and the listener is never registered, so no events are sent.
				temmie = new TemmieWebhook(WebHookURL);
				
				sendServerMessage("Online!");
				getProxy().getPluginManager().registerListener(plugin, this);
			}catch(Exception e){
				System.out.println("webhook url wrong!");
			}
		}
		
		
	}
	
	public void onDisable(){
		
		if(temmie != null){
			sendServerMessage("Offline");
		}
		
	}
	
	@EventHandler
	public void onJoin(LoginEvent e){
		String message = JoinMessage;
		
		message = message.replace("%Player%", e.getConnection().getName());
		// A LoginEvent only exposes the pending connection, which has no display name, so the
		// login name fills both placeholders.
		message = message.replace("%Displayname%", e.getConnection().getName());
		message = message.replace("%UUID%", e.getConnection().getUniqueId().toString());
		
		sendMessage(
				e.getConnection().getName(),
				e.getConnection().getUniqueId(),
				message
				);
	}
	
	@EventHandler
	public void onQuit(PlayerDisconnectEvent e){
		String message = QuitMessage;
		
		message = message.replace("%Player%", e.getPlayer().getName());
		message = message.replace("%Displayname%", e.getPlayer().getDisplayName());
		message = message.replace("%UUID%", e.getPlayer().getUniqueId().toString());
		
		sendMessage(
				e.getPlayer().getName(),
				e.getPlayer().getUniqueId(),
				message
				);
	}
	
	@EventHandler
	public void onChat(ChatEvent e){
		String message = ChatMessage;
		
		// Chat from any sender that is not a player is ignored and nothing is posted.
		if(e.getSender() instanceof ProxiedPlayer){
			// With ignoreCommands set, commands (messages starting with "/") are dropped before any
			// placeholder is filled.
			if(e.getMessage().startsWith("/") && ignoreCommands == true){
				return;
			}
			
			ProxiedPlayer p = (ProxiedPlayer) e.getSender();
			
			message = message.replace("%Player%", p.getName());
			message = message.replace("%Displayname%", p.getDisplayName());
			message = message.replace("%UUID%", p.getUniqueId().toString());
			message = message.replace("%Message%", e.getMessage());
			// This is the name of the backend server the player is connected to when the chat
			// passes through the proxy.
			message = message.replace("%Server%", p.getServer().getInfo().getName());
			
			sendMessage(
					p.getName(),
					p.getUniqueId(),
					message
					);
		}
	}
	
	@EventHandler
	public void onSwitch(ServerSwitchEvent e){
		String message = SwitchMessage;
		ProxiedPlayer p = e.getPlayer();
		
		message = message.replace("%Player%", p.getName());
		message = message.replace("%Displayname%", p.getDisplayName());
		message = message.replace("%UUID%", p.getUniqueId().toString());
		message = message.replace("%Server%", p.getServer().getInfo().getName());
		
		sendMessage(
				p.getName(),
				p.getUniqueId(),
				message
				);
	}
	
	private void sendServerMessage(String Content){
		// Server notices post under the fixed name "Server", with a robot emoji prefix and the
		// configured logo as the avatar.
		temmie.sendMessage(new DiscordMessage("Server", ":robot: " + Content, Serverlogo));
	}
	
	/**
	 * This public static overload lets callers choose any title and avatar while still posting
	 * through the shared client.
	 */
	public static void sendMessage(String Title, String Content, String AvatarURL){
		temmie.sendMessage(new DiscordMessage(Title, Content, AvatarURL));
	}
	
	private void sendMessage(String PlayerName, UUID uuid, String Content){
		// The avatar is a Crafatar image looked up by the player's UUID, with the overlay option,
		// so each post shows that player's skin face.
		temmie.sendMessage(new DiscordMessage(PlayerName, Content, "https://crafatar.com/avatars/"+uuid.toString()+"?overlay"));
	}
	
}
