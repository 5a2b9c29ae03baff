// Stands in for the maker's config and usage-log server (not reachable here).
// Run: java stubs/server/ConfigServer.java PORT [config file]
// It serves the config file (star_cfg.txt beside this file) at /star_cfg.txt and /backup/star_cfg.txt,
// answers /log/regphone with a new GUID (32 hex digits) and /log/vmallpass with OK, and prints each
// request it answers.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path cfg = Path.of(args.length > 1 ? args[1] : "stubs/server/star_cfg.txt");
        String cfgPath = "/" + cfg.getFileName();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int code = 200;
            String body;
            if (path.equals(cfgPath) || path.equals("/backup" + cfgPath))
                body = Files.readString(cfg, StandardCharsets.UTF_8);
            else if (path.equals("/log/regphone"))
                body = UUID.randomUUID().toString().replace("-", "");
            else if (path.equals("/log/vmallpass"))
                body = "OK";
            else {
                code = 404;
                body = "Not found";
            }
            System.out.println("config server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " -> " + code + (path.startsWith("/log/") ? " " + body : ""));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("config server: listening on 127.0.0.1:" + port);
    }
}
