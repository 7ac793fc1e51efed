// Stand-in for Discord's webhook endpoint, not reachable here: on 127.0.0.1:PORT, prints and keeps each post.
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

public class DiscordStandIn {
	public static final List<String> bodies = new Vector<>();

	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			System.out.println(body);
			bodies.add(body);
			// Any path gets 204 here, whereas Discord answers an unknown webhook with 404.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
