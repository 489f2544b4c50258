/*
 * Stand-in for the translation server that Translator asks, which can't be had here.
 * It answers GET /translate_a/t?sl=..&tl=..&q=.. with {"sentences":[{"trans":"..."},...]},
 * one entry per sentence of q, each translated word by word through the small glossary below;
 * unknown words stay as they are. Run it alone with: java stubs/translate/TranslateServer.java PORT
 * and point the app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateServer {

    private static final List<String> LANGUAGES = Arrays.asList("en", "es", "pt", "fr", "de", "it");
    private static final String[][] GLOSSARY = {
        {"the", "el", "o", "le", "der", "il"},
        {"and", "y", "e", "et", "und", "e"},
        {"good", "bueno", "bom", "bon", "gut", "buono"},
        {"night", "noche", "noite", "nuit", "Nacht", "notte"},
        {"friend", "amigo", "amigo", "ami", "Freund", "amico"},
        {"house", "casa", "casa", "maison", "Haus", "casa"},
        {"cat", "gato", "gato", "chat", "Katze", "gatto"},
        {"dog", "perro", "cachorro", "chien", "Hund", "cane"},
        {"thanks", "gracias", "obrigado", "merci", "danke", "grazie"},
        {"book", "libro", "livro", "livre", "Buch", "libro"},
        {"red", "rojo", "vermelho", "rouge", "rot", "rosso"},
        {"big", "grande", "grande", "grand", "gross", "grande"},
    };
    private static final Pattern SENTENCE_END = Pattern.compile("(?<=[.!?]\\s)");
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    public static HttpServer start(InetSocketAddress address) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/translate_a/t", TranslateServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        String q = params.getOrDefault("q", "");
        StringBuilder json = new StringBuilder("{\"sentences\":[");
        if (!q.isEmpty()) {
            String[] sentences = SENTENCE_END.split(q);
            for (int i = 0; i < sentences.length; i++) {
                json.append(i > 0 ? "," : "").append("{\"trans\":\"")
                    .append(escape(translate(sentences[i], params.get("sl"), params.get("tl"))))
                    .append("\"}");
            }
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String translate(String sentence, String from, String to) {
        int source = LANGUAGES.indexOf(from), target = LANGUAGES.indexOf(to);
        if (source < 0 || target < 0) {
            return sentence;
        }
        Matcher m = WORD.matcher(sentence);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String word = m.group(), translated = word;
            for (String[] row : GLOSSARY) {
                if (row[source].equalsIgnoreCase(word)) {
                    translated = row[target];
                    if (Character.isUpperCase(word.charAt(0))) {
                        translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
                    }
                    break;
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(translated));
        }
        return m.appendTail(out).toString();
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
