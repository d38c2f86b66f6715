// Stands in for the hub server (the app setting service.host, http://localhost:8089): barcode
// lookups and VIN decoding answered from stubs/vehicles.json, and the sync uploads (JSON or
// multipart POSTs on any other path) kept in memory for tests to read.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HubServer {
    /** One multipart part as received. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;
        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name; this.filename = filename; this.contentType = contentType; this.data = data;
        }
        public String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    /** One accepted POST: json is the parsed body (or the multipart part "metadata"), parts the multipart parts. */
    public static final class Received {
        public final String path, contentType, authorization;
        public final byte[] body;
        public final Object json;
        public final List<Part> parts;
        Received(String path, String contentType, String authorization, byte[] body, Object json, List<Part> parts) {
            this.path = path; this.contentType = contentType; this.authorization = authorization;
            this.body = body; this.json = json; this.parts = parts;
        }
        public Part part(String name) {
            return parts.stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
        }
    }

    // Message codes as the app reads them (InventoryModel / TemplateScannerViewModel `when (messageCode)`):
    // 1 and 6 ask to assign the barcode, 2 and 5 show the vehicle's details, others show the message.
    static final int NOT_FOUND = 1, FOUND = 2, BAD_REQUEST = 3, FOUND_WITH_NOTICE = 5, NO_VIN = 6;
    static final List<String> WORKFLOWS = List.of("departure", "arrival", "inventory", "exercise", "battery-check", "battery-charge");
    private static final Pattern BARCODE = Pattern.compile("^/search/barcode/([^/]+)/([^/]+)/?$");
    private static final Pattern VIN_DECODE = Pattern.compile("^/vin-decode/([^/]*)/?$");

    private final int requestedPort;
    private final Map<String, Object> data;
    private final Map<String, List<Received>> received = new ConcurrentHashMap<>();
    private final Map<String, String> assignments = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile AuthTenant tenant;
    private int failStatus, failTimes;
    private HttpServer server;
    private ExecutorService executor;

    public HubServer() { this(8089); }
    public HubServer(int port) { this(port, "/stubs/vehicles.json"); }

    public HubServer(int port, String dataResource) {
        this.requestedPort = port;
        try (InputStream in = HubServer.class.getResourceAsStream(dataResource)) {
            if (in == null) throw new IllegalStateException("Missing data resource " + dataResource);
            this.data = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accept only bearer tokens this tenant issued (without one, any non-empty bearer passes). */
    public HubServer trustTenant(AuthTenant tenant) { this.tenant = tenant; return this; }

    public synchronized HubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public int getPort() { return server != null ? server.getAddress().getPort() : requestedPort; }
    public String baseUrl() { return "http://localhost:" + getPort(); }

    /** POSTs stored for a path such as "/scan" (leading and trailing slashes do not matter). */
    public List<Received> received(String path) {
        return Collections.unmodifiableList(received.getOrDefault(norm(path), List.of()));
    }
    public Map<String, List<Received>> receivedAll() { return Collections.unmodifiableMap(received); }
    /** Every request seen, as "METHOD /path?query". */
    public List<String> requests() { return Collections.unmodifiableList(requests); }

    /** Test switch: the next `times` POSTs answer `status` and are not stored. */
    public synchronized void failNext(int status, int times) { failStatus = status; failTimes = times; }

    public void clear() { received.clear(); requests.clear(); assignments.clear(); }

    private static String norm(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
            Matcher barcode = BARCODE.matcher(path), vin = VIN_DECODE.matcher(path);
            boolean getRoute = barcode.matches() || vin.matches();
            if ("GET".equals(ex.getRequestMethod()) && getRoute) {
                if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Bearer");
                    send(ex, 401, Map.of("message", "Unauthorized"));
                } else if (barcode.matches()) {
                    lookup(ex, barcode.group(1), barcode.group(2).toLowerCase(), query(query));
                } else {
                    decode(ex, vin.group(1).toUpperCase());
                }
            } else if ("POST".equals(ex.getRequestMethod()) && !getRoute) {
                post(ex, norm(path));
            } else {
                send(ex, getRoute ? 405 : 404, Map.of("message", "No route for " + ex.getRequestMethod() + " " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, Map.of("message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return false;
        String token = header.substring(7).trim();
        AuthTenant t = tenant;
        return !token.isEmpty() && (t == null || t.isValidAccessToken(token));
    }

    // ---- GET /search/barcode/{barcode}/{workflow} ----

    @SuppressWarnings("unchecked")
    private void lookup(HttpExchange ex, String barcode, String workflow, Map<String, String> q) throws IOException {
        for (String k : new String[]{"latitude", "longitude"}) {
            String v = q.get(k);
            double limit = k.equals("latitude") ? 90 : 180;
            try {
                if (v != null && Math.abs(Double.parseDouble(v)) > limit) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                send(ex, 400, answer(barcode, null, null, "Invalid " + k + ": " + v, BAD_REQUEST));
                return;
            }
        }
        if (!WORKFLOWS.contains(workflow)) {
            send(ex, 400, answer(barcode, null, null, "Unknown workflow " + workflow, BAD_REQUEST));
            return;
        }
        Map<String, Object> v = vehicleForBarcode(barcode);
        if (v == null) {
            send(ex, 200, answer(barcode, null, null,
                    "Barcode <b>" + barcode + "</b> is not assigned to a vehicle. Assign it to a VIN?", NOT_FOUND));
            return;
        }
        if (v.get("vin") == null) {
            send(ex, 200, answer(barcode, v, null,
                    "Barcode <b>" + barcode + "</b> is registered but has no VIN. Assign it to a VIN?", NO_VIN));
            return;
        }
        String notice = (String) v.get("notice");
        Map<String, Object> a = answer(barcode, v, workflow, notice, notice != null ? FOUND_WITH_NOTICE : FOUND);
        send(ex, 200, a);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String barcode, Map<String, Object> v, String workflow, String message, int code) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("barcode", barcode);
        a.put("vin", v == null ? null : v.get("vin"));
        a.put("make", v == null ? null : v.get("make"));
        a.put("model", v == null ? null : v.get("model"));
        a.put("fuelType", v == null ? null : v.get("fuelType"));
        a.put("blNumbers", v == null || v.get("blNumbers") == null ? List.of() : v.get("blNumbers"));
        Object reasons = workflow == null ? null : byWorkflow(v, "reasons", workflow);
        a.put("reasons", reasons == null ? List.of() : reasons);
        a.put("template", workflow == null ? null : byWorkflow(v, "templates", workflow));
        a.put("message", message);
        a.put("messageCode", code);
        return a;
    }

    /** The vehicle's own entry for the workflow under `key`, else the data file's shared one. */
    @SuppressWarnings("unchecked")
    private Object byWorkflow(Map<String, Object> vehicle, String key, String workflow) {
        for (Object src : new Object[]{vehicle.get(key), data.get(key)}) {
            if (src instanceof Map && ((Map<String, Object>) src).containsKey(workflow)) return ((Map<String, Object>) src).get(workflow);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> vehicleForBarcode(String barcode) {
        List<Map<String, Object>> vehicles = (List<Map<String, Object>>) data.get("vehicles");
        String assignedVin = assignments.get(barcode);
        if (assignedVin != null) {
            Map<String, Object> v = new LinkedHashMap<>(vehicles.stream()
                    .filter(x -> assignedVin.equalsIgnoreCase((String) x.get("vin"))).findFirst()
                    .orElse(Map.of("make", make(assignedVin))));
            v.put("barcode", barcode);
            v.put("vin", assignedVin);
            return v;
        }
        return vehicles.stream().filter(x -> barcode.equals(x.get("barcode"))).findFirst().orElse(null);
    }

    // ---- GET /vin-decode/{vin} ----

    private void decode(HttpExchange ex, String vin) throws IOException {
        String problem = vinProblem(vin);
        Map<String, Object> results = new LinkedHashMap<>();
        if (problem == null) {
            results.put("message", "Decoded " + vin + ": model year " + modelYear(vin) + ", " + make(vin));
            results.put("reasonCode", "DECODE_SUCCESS");
        } else {
            results.put("message", problem);
            results.put("reasonCode", "DECODE_FAILURE");
        }
        send(ex, 200, Map.of("results", results));
    }

    private static final String TRANSLIT = "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ";
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    /** ISO 3779 / North American check: null when the VIN is well formed, else why not. */
    static String vinProblem(String vin) {
        if (vin.length() != 17) return "A VIN has 17 characters; " + vin + " has " + vin.length();
        if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) return "A VIN may only hold the letters A-Z (not I, O or Q) and digits";
        int sum = 0;
        for (int k = 0; k < 17; k++) {
            char c = vin.charAt(k);
            int value = Character.isDigit(c) ? c - '0' : TRANSLIT.indexOf(c) % 10;
            sum += value * WEIGHTS[k];
        }
        char expected = sum % 11 == 10 ? 'X' : (char) ('0' + sum % 11);
        return vin.charAt(8) == expected ? null
                : "Check digit mismatch: position 9 is " + vin.charAt(8) + ", expected " + expected;
    }

    /** Position 10 gives the year; a letter at position 7 selects the 2010-2039 cycle. */
    static int modelYear(String vin) {
        int idx = "ABCDEFGHJKLMNPRSTVWXY123456789".indexOf(vin.charAt(9));
        if (idx < 0) return 0;
        return (Character.isLetter(vin.charAt(6)) ? 2010 : 1980) + idx;
    }

    @SuppressWarnings("unchecked")
    private String make(String vin) {
        Map<String, Object> wmi = (Map<String, Object>) data.getOrDefault("manufacturers", Map.of());
        Object m = wmi.get(vin.substring(0, Math.min(3, vin.length())));
        return m != null ? (String) m : "manufacturer code " + vin.substring(0, Math.min(3, vin.length()));
    }

    // ---- POST (sync uploads) ----

    @SuppressWarnings("unchecked")
    private void post(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            if (failTimes > 0) {
                failTimes--;
                send(ex, failStatus, Map.of("message", "Failure requested by the test"));
                return;
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        Object json = null;
        List<Part> parts = List.of();
        try {
            if (lower.startsWith("application/json")) {
                json = Json.parse(new String(body, StandardCharsets.UTF_8));
            } else if (lower.startsWith("multipart/form-data")) {
                parts = multipart(body, type);
                for (Part p : parts) {
                    if (p.name.equals("metadata")) json = Json.parse(p.text());
                }
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                json = query(new String(body, StandardCharsets.UTF_8));
            } else {
                throw new IllegalArgumentException("Unreadable content type " + type);
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, Map.of("message", e.getMessage()));
            return;
        }
        if (json instanceof Map) learnAssignment((Map<String, Object>) json);
        received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>())
                .add(new Received(path, type, ex.getRequestHeaders().getFirst("Authorization"), body, json, parts));
        send(ex, 201, Map.of("message", "Created"));
    }

    /** An assignment scan pairs its sticker with its VIN for later lookups, as the hub would. */
    private void learnAssignment(Map<String, Object> scan) {
        Object type = scan.get("scanType"), barcode = scan.get("barcode"), vin = scan.get("vin");
        if (("assign_barcode".equals(type) || "reassign_barcode".equals(type))
                && barcode instanceof String && vin instanceof String && !((String) vin).isEmpty()) {
            assignments.put((String) barcode, ((String) vin).toUpperCase());
        }
    }

    static List<Part> multipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) throw new IllegalArgumentException("multipart without boundary");
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new IllegalArgumentException("multipart boundary not found");
        List<Part> parts = new ArrayList<>();
        while (true) {
            pos += delim.length;
            if (pos + 2 <= body.length && body[pos] == '-' && body[pos + 1] == '-') return parts;
            if (pos + 2 > body.length || body[pos] != '\r' || body[pos + 1] != '\n') throw new IllegalArgumentException("bad boundary line");
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos + 2);
            if (headerEnd < 0) throw new IllegalArgumentException("part headers not terminated");
            String headers = new String(body, pos + 2, headerEnd - pos - 2, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n" + new String(delim, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) throw new IllegalArgumentException("multipart not closed");
            String name = null, filename = null, partType = null;
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(h, "name");
                    filename = param(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = h.substring(13).trim();
                }
            }
            if (name == null) throw new IllegalArgumentException("part without a name");
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            parts.add(new Part(name, filename, partType, data));
            pos = next + 2;
        }
    }

    private static String param(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = Math.max(from, 0); k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] out = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
