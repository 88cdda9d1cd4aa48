/*
 * Stand-in for the back office that the app talks to (not to be had here): its SOAP web service
 * (AppWebService: one string parameter holding the request JSON, the reply JSON in the first child
 * of the reply's body element) and the object storage the app uploads its files to. A small HTTP
 * server (JDK com.sun.net.httpserver) on 127.0.0.1, at the address props/diff.properties names
 * (webservice.endPoint.plat); the logic is in BackOffice, the data it starts with in SeedData.
 *
 *   POST <service path>                  SOAP 1.1: the eleven operations
 *   PUT/HEAD/GET /oss/<bucket>/<key>     object storage: store, exists (200/404), read
 *   /backoffice/...                      hooks for tests and the launcher (the static methods below)
 *
 * Run alone: main. In-process (tests, launcher): start(), idempotent. Robolectric may load this
 * class once per sandbox, so the static hooks reach the running server over HTTP, whichever copy
 * of the class started it.
 */
package stub.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class BackOfficeServer {

    /** Where the app's settings name the service; the defaults are used when the file isn't there. */
    private static final String DIFF_PROPERTIES = "src/main/assets/props/diff.properties";
    private static final String DEFAULT_URL = "http://127.0.0.1:18080/gather/services/AppWebService";
    private static final String DEFAULT_NAMESPACE = "http://webservice.gather.fr.com/";

    static final String BUCKET = "gather-bucket";
    private static final String OSS_PATH = "/oss";
    private static final String HOOK_PATH = "/backoffice";

    private static BackOfficeServer running;

    private final String serviceUrl;
    private final String namespace;
    private final int port;
    private final String servicePath;
    private final BackOffice backOffice;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer http;

    private BackOfficeServer(String serviceUrl, String namespace) {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        URI uri = URI.create(serviceUrl);
        this.port = uri.getPort() == -1 ? 80 : uri.getPort();
        this.servicePath = uri.getPath();
        this.backOffice = new BackOffice(this);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Back-office stand-in: " + serviceUrl() + " (storage " + running.ossEndpoint() + ")");
        new CountDownLatch(1).await();
    }

    /**
     * Starts the server unless it runs already (in this JVM, from this or another class loader).
     */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        Properties diff = new Properties();
        File file = new File(DIFF_PROPERTIES);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                diff.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        final BackOfficeServer server = new BackOfficeServer(diff.getProperty("webservice.endPoint.plat", DEFAULT_URL),
                diff.getProperty("webservice.nameSpace.plat", DEFAULT_NAMESPACE));
        String self = String.valueOf(ProcessHandle.current().pid());
        try {
            try {
                server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port), 50);
            } catch (BindException e) {
                // Another class loader's copy of this class may be serving already in this JVM.
                if (self.equals(hook(server.hookUrl("ping"), "GET", null))) {
                    running = server;
                    return;
                }
                throw new IllegalStateException("Port " + server.port + " is taken", e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.http.createContext(server.servicePath, server::serveSoap);
        server.http.createContext(OSS_PATH + "/", server::serveStorage);
        server.http.createContext(HOOK_PATH + "/", server::serveHook);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "back-office");
            thread.setDaemon(true);
            return thread;
        }));
        // Started from a daemon thread, so that the server's dispatcher is one too and the server
        // never keeps a test run's JVM alive.
        Thread starter = new Thread(() -> server.http.start());
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running = server;
    }

    /** The service's address, as the app's settings name it. */
    public static String serviceUrl() {
        start();
        return running.serviceUrl;
    }

    /** Puts the back office back to its seed data, and empties the storage. */
    public static void reset() {
        start();
        hook(running.hookUrl("reset"), "POST", null);
    }

    /** Sets the app version the version check answers (the default is the app's own, 1.0.0). */
    public static void setAppVersionNo(String appVersionNo) {
        start();
        hook(running.hookUrl("appVersionNo"), "POST", appVersionNo);
    }

    /** Sets the configuration version the version check answers. */
    public static void setConfigVersionNo(String configVersionNo) {
        start();
        hook(running.hookUrl("configVersionNo"), "POST", configVersionNo);
    }

    /** The back office edits the customer: its update time moves on, so an upload sees it changed. */
    public static void touchCustomer(String customerId) {
        start();
        hook(running.hookUrl("touchCustomer"), "POST", customerId);
    }

    /** The business as the back office holds it (JSON), or null. */
    public static String business(String businessId) {
        start();
        return hook(running.hookUrl("business"), "POST", businessId);
    }

    /** The bytes stored under the object key in the storage's bucket, or null. */
    public static byte[] storedObject(String objectKey) {
        start();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(running.ossEndpoint() + "/" + BUCKET + "/" + objectKey).openConnection();
            try {
                return connection.getResponseCode() == 200 ? readAll(connection.getInputStream()) : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- for BackOffice

    String endpoint() {
        return serviceUrl;
    }

    String namespace() {
        return namespace;
    }

    String ossEndpoint() {
        return "http://127.0.0.1:" + port + OSS_PATH;
    }

    String appDownloadPath() {
        return ossEndpoint() + "/" + BUCKET + "/app/gather_1.apk";
    }

    boolean hasObject(String objectKey) {
        return objects.containsKey(BUCKET + "/" + objectKey);
    }

    // ---------------------------------------------------------------- HTTP

    private void serveSoap(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST a SOAP request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Element operation;
            String json;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(readAll(exchange.getRequestBody())));
                Element body = child(document.getDocumentElement(), "Body");
                operation = body == null ? null : child(body, null);
                Element param = operation == null ? null : child(operation, null);
                json = param == null ? null : param.getTextContent();
            } catch (Exception e) {
                sendFault(exchange, "soap:Client", "Bad SOAP request: " + e.getMessage());
                return;
            }
            if (operation == null) {
                sendFault(exchange, "soap:Client", "No operation in the SOAP body");
                return;
            }
            String reply = backOffice.call(operation.getLocalName(), json);
            if (reply == null) {
                sendFault(exchange, "soap:Client", "Unknown operation: " + operation.getLocalName());
                return;
            }
            String ns = operation.getNamespaceURI() == null ? namespace : operation.getNamespaceURI();
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<ns2:" + operation.getLocalName() + "Response xmlns:ns2=\"" + escape(ns) + "\">"
                    + "<return>" + escape(reply) + "</return>"
                    + "</ns2:" + operation.getLocalName() + "Response>"
                    + "</soap:Body></soap:Envelope>";
            send(exchange, 200, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            sendFault(exchange, "soap:Server", String.valueOf(e));
        }
    }

    private void serveStorage(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getRawPath().substring(OSS_PATH.length() + 1);
        key = URLDecoder.decode(key, StandardCharsets.UTF_8.name());
        int slash = key.indexOf('/');
        if (slash <= 0 || slash == key.length() - 1) {
            send(exchange, 400, "text/plain", "Expected /oss/<bucket>/<objectKey>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "PUT":
                objects.put(key, readAll(exchange.getRequestBody()));
                send(exchange, 200, null, null);
                break;
            case "HEAD": {
                byte[] bytes = objects.get(key);
                if (bytes == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
                break;
            }
            case "GET": {
                byte[] bytes = objects.get(key);
                if (bytes == null) {
                    send(exchange, 404, "text/plain", "No such object".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", bytes);
                }
                break;
            }
            default:
                send(exchange, 405, null, null);
        }
    }

    private void serveHook(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(HOOK_PATH.length() + 1);
        String value = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String reply = "";
        switch (name) {
            case "ping":
                reply = String.valueOf(ProcessHandle.current().pid());
                break;
            case "reset":
                backOffice.reset();
                objects.clear();
                break;
            case "appVersionNo":
                backOffice.setAppVersionNo(value);
                break;
            case "configVersionNo":
                backOffice.setConfigVersionNo(value);
                break;
            case "touchCustomer":
                if (!backOffice.touchCustomer(value)) {
                    send(exchange, 404, null, null);
                    return;
                }
                break;
            case "business":
                reply = backOffice.business(value);
                if (reply == null) {
                    send(exchange, 404, null, null);
                    return;
                }
                break;
            default:
                send(exchange, 404, null, null);
                return;
        }
        send(exchange, 200, "text/plain;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private String hookUrl(String name) {
        return "http://127.0.0.1:" + port + HOOK_PATH + "/" + name;
    }

    /** Calls a hook; its reply text, or null when it answers 404 or can't be reached. */
    private static String hook(String url, String method, String value) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(method);
                if (value != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(value.getBytes(StandardCharsets.UTF_8));
                    }
                }
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void sendFault(HttpExchange exchange, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        send(exchange, 500, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
    }
}
