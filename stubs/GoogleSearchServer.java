/*
 * Stand-in for the Google search server (this machine reaches no search engine), JDK only.
 * Start: java stubs/GoogleSearchServer.java PORT FILE_OR_FOLDER...
 * Listens on 127.0.0.1:PORT. GET /search?q=WORDS (also as http://host/search?q=..., the form a proxy
 * receives) counts the lines of the given files that hold every word, ignoring case, and answers
 * <div id="resultStats">約 N 件</div>.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GoogleSearchServer {
  public static void main(String[] args) throws IOException {
    List<Path> files = new ArrayList<>();
    for (int i = 1; i < args.length; i++) {
      try (Stream<Path> walk = Files.walk(Paths.get(args[i]))) {
        files.addAll(walk.filter(Files::isRegularFile).collect(Collectors.toList()));
      }
    }
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/search", ex -> {
      String q = "";
      String query = ex.getRequestURI().getRawQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        if (pair.startsWith("q=")) {
          q = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
        }
      }
      String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
      long n = 0;
      for (Path f : files) {
        String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        n += text.lines().map(l -> l.toLowerCase(Locale.ROOT))
            .filter(l -> Stream.of(words).allMatch(l::contains)).count();
      }
      byte[] body = ("<html><body><div id=\"resultStats\">約 " + String.format(Locale.ROOT, "%,d", n)
          + " 件</div></body></html>").getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }
}
