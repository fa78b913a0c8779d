// Stand-in for the online translator service that Translation.getAuth() and translateText() call.
// POST /sts/v1.0/issueToken with an Ocp-Apim-Subscription-Key header issues a fresh token;
// GET /v2/http.svc/Translate?appid=Bearer%20<token>&text=<text>&to=<language> translates the
// text word by word through the word list stubs/server/words.tsv (a header line of language
// codes, then one word a column), keeps unknown words as they are, and answers in UTF-8 as
// <string xmlns="...">text</string>. Run alone: java stubs/server/translator/TranslatorService.java PORT
package translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TranslatorService {
    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> languages;
    private final List<String[]> words = new ArrayList<>();

    public TranslatorService(int port, Path wordList) throws IOException {
        List<String> lines = Files.readAllLines(wordList, StandardCharsets.UTF_8);
        languages = Arrays.asList(lines.get(0).split("\t"));
        for (String line : lines.subList(1, lines.size())) {
            words.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sts/v1.0/issueToken", this::issueToken);
        server.createContext("/v2/http.svc/Translate", this::translate);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TranslatorService service = new TranslatorService(Integer.parseInt(args[0]), Paths.get("stubs/server/words.tsv"));
        System.out.println("Translator stand-in on " + service.url());
    }

    /** The value for the app's setting translator.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void issueToken(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())
                || exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key") == null) {
            answer(exchange, 401, "");
            return;
        }
        String token = UUID.randomUUID().toString();
        // Tokens here stay valid until the service stops, unlike the real service's access tokens,
        // which expire after about ten minutes.
        tokens.add(token);
        answer(exchange, 200, token);
    }

    private void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            query.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        String appid = query.getOrDefault("appid", "");
        int to = languages.indexOf(query.get("to"));
        if (!appid.startsWith("Bearer ") || !tokens.contains(appid.substring("Bearer ".length())) || to < 0) {
            answer(exchange, 401, "");
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String word : query.getOrDefault("text", "").trim().split("\\s+")) {
            text.append(text.length() > 0 ? " " : "").append(translate(word, to));
        }
        answer(exchange, 200, "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + text + "</string>");
    }

    private String translate(String word, int to) {
        for (String[] row : words) {
            for (String known : row) {
                if (known.equalsIgnoreCase(word)) {
                    return row[to];
                }
            }
        }
        return word;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
