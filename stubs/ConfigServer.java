// Stands in for the app's config server (the aes.url* URLs: Api.fetch / Api.fetchData) and for the web
// site that link_backup names (its "m." hosts), dns.google and api.example.
// Run from the repo root: java stubs/ConfigServer.java <port> <datafile> [<httpsPort>]
//   GET /fetch/*     -> the FetchModel JSON built from <datafile> (re-read on every request)
//   GET /fetchData/* -> {"data": FetchModel}
//   any other path   -> a tiny HTML page naming the host/path served (HEAD: headers only); *.png -> a 1x1 PNG
// Fields link_* and apk_name are encrypted as com.dev.core.utils.AESEncryption decrypts them:
// AES/CBC/PKCS5Padding, key and IV = UTF-8 bytes of aes.key / aes.iv in src/main/assets/config.properties,
// ciphertext Base64. With <httpsPort> (443 for dns.google) the same answers are served over TLS with a key
// made at start for the names in stubs/hosts; stubs/tls.p12 (password "changeit") is then the client's
// trust store: -Djavax.net.ssl.trustStore=stubs/tls.p12 -Djavax.net.ssl.trustStorePassword=changeit
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ConfigServer {
    static Path data;
    static Properties cfg;

    public static void main(String[] a) throws Exception {
        data = Path.of(a[1]);
        cfg = load(Path.of("src/main/assets/config.properties"));
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.parseInt(a[0])), 0);
        http.createContext("/", ConfigServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        if (a.length > 2) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.parseInt(a[2])), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(Path.of("stubs/hosts"), Path.of("stubs/tls.p12"))));
            https.createContext("/", ConfigServer::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        System.out.println("ConfigServer on " + String.join(" ", a) + ", pid " + ProcessHandle.current().pid());
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json";
        int code = 200;
        byte[] body;
        try {
            if (path.startsWith("/fetchData")) body = ("{\"data\":" + model() + "}").getBytes(UTF_8);
            else if (path.startsWith("/fetch")) body = model().getBytes(UTF_8);
            else if (path.endsWith(".png")) {
                type = "image/png";
                body = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMwSJgAAAHkASHKbNIyAAAAAElFTkSuQmCC");
            } else {
                type = "text/html; charset=utf-8";
                String page = ex.getRequestHeaders().getFirst("Host") + path;
                body = ("<html><body><h1>Stand-in site</h1><p id=\"served\">" + page.replace("&", "&amp;").replace("<", "&lt;")
                        + "</p></body></html>").getBytes(UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain";
            body = e.toString().getBytes(UTF_8);
        }
        System.out.println(code + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        ex.close();
    }

    // The data file's fields as a flat JSON object of strings, link_* and apk_name encrypted.
    static String model() throws Exception {
        Properties p = load(data);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cfg.getProperty("aes.key").getBytes(UTF_8), "AES"),
                new IvParameterSpec(cfg.getProperty("aes.iv").getBytes(UTF_8)));
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (String k : new TreeSet<>(p.stringPropertyNames())) {
            String v = p.getProperty(k);
            if (k.startsWith("link_") || k.equals("apk_name"))
                v = Base64.getEncoder().encodeToString(c.doFinal(v.getBytes(UTF_8)));
            json.add("\"" + k + "\":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return json.toString();
    }

    static Properties load(Path f) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(f, UTF_8)) { p.load(r); }
        return p;
    }

    // A self-signed key for every name in the hosts file, written with keytool to ks (key and trust store).
    static SSLContext tls(Path hosts, Path ks) throws Exception {
        String san = Files.readAllLines(hosts).stream().map(l -> l.replaceAll("#.*", "").trim())
                .filter(l -> !l.isEmpty()).flatMap(l -> Arrays.stream(l.split("\\s+")).skip(1))
                .map(h -> "dns:" + h).collect(Collectors.joining(","));
        Files.deleteIfExists(ks);
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        if (new ProcessBuilder(keytool, "-genkeypair", "-keystore", ks.toString(), "-storepass", "changeit",
                "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=stubs", "-validity", "3650", "-ext", "SAN=" + san)
                .inheritIO().start().waitFor() != 0) throw new IOException("keytool failed");
        char[] pass = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(ks.toFile(), pass), pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
