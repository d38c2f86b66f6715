// Stands in for the Auth0 tenant (the sign-in service the real com.auth0.android:auth0 SDK talks
// to) and for the browser's fetch of its pages: an HTTPS server on localhost (Conscrypt TLS, a
// BouncyCastle certificate for localhost) answering /authorize, /oauth/token (PKCE S256, RS256 id
// token for the user in stubs/test-user.json), /.well-known/jwks.json, /userinfo and /v2/logout.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AuthTenant {
    public static final String HOST = "localhost";
    public static final long EXPIRES_IN = 86400;
    private static final String STORE_PASSWORD = "changeit";
    private static KeyPair tlsKeys;
    private static X509Certificate tlsCert;
    private static Path trustStore;

    private record Grant(String clientId, String redirectUri, String nonce, String challenge, String method, String scope, String audience) {}
    private record Access(String clientId, String audience, String scope, long expiresAt) {}

    private final int requestedPort;
    private final KeyPair signingKeys;
    private final String kid;
    private final Map<String, Object> user;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Access> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private volatile boolean failNextToken;
    private HttpsServer server;
    private ExecutorService executor;

    public AuthTenant() { this(8443); }

    public AuthTenant(int port) {
        this.requestedPort = port;
        try (InputStream in = AuthTenant.class.getResourceAsStream("/stubs/test-user.json")) {
            if (in == null) throw new IllegalStateException("Missing /stubs/test-user.json");
            user = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            user.keySet().removeIf(k -> k.startsWith("_"));
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            signingKeys = g.generateKeyPair();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signingKeys.getPublic().getEncoded());
            kid = b64(Arrays.copyOf(digest, 12));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the TLS certificate for localhost (once per JVM), writes it to a PKCS12 trust store and
     * points javax.net.ssl.trustStore(+Password, +Type) at it. Call before the app builds Auth0(...).
     */
    public static synchronized Path installTrust() {
        try {
            if (trustStore == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                tlsKeys = g.generateKeyPair();
                X500Name name = new X500Name("CN=" + HOST);
                long now = System.currentTimeMillis();
                JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                        new Date(now - 86_400_000L), new Date(now + 365L * 86_400_000L), name, tlsKeys.getPublic());
                b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                        new GeneralName(GeneralName.dNSName, HOST), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
                b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
                tlsCert = new JcaX509CertificateConverter().getCertificate(
                        b.build(new JcaContentSignerBuilder("SHA256withRSA").build(tlsKeys.getPrivate())));
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setCertificateEntry(HOST, tlsCert);
                Path file = Files.createTempFile("auth-tenant-trust", ".p12");
                file.toFile().deleteOnExit();
                try (OutputStream out = Files.newOutputStream(file)) { ks.store(out, STORE_PASSWORD.toCharArray()); }
                trustStore = file;
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return trustStore;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void ensureConscrypt() {
        // Robolectric installs Conscrypt itself; elsewhere it is added last so JDK defaults stay.
        if (Security.getProvider("Conscrypt") == null) Security.addProvider(org.conscrypt.Conscrypt.newProvider());
    }

    public synchronized AuthTenant start() throws IOException {
        installTrust();
        ensureConscrypt();
        try {
            SSLContext ctx = SSLContext.getInstance("TLS", "Conscrypt");
            ctx.init(new KeyManager[]{new ServerKey()}, null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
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
    /** The Auth0 domain setting (com_auth0_domain), e.g. "localhost:8443". */
    public String domain() { return HOST + ":" + getPort(); }
    public String issuer() { return "https://" + domain() + "/"; }
    public Map<String, Object> user() { return user; }

    /** Test switch: the next /oauth/token request answers 403 access_denied. */
    public void failNextToken() { failNextToken = true; }

    public boolean isValidAccessToken(String token) {
        Access a = token == null ? null : accessTokens.get(token);
        return a != null && a.expiresAt() > System.currentTimeMillis() / 1000;
    }

    /** The browser's fetch: GET over Conscrypt TLS trusting this tenant, no redirects followed; returns Location. */
    public String browse(String url) throws IOException {
        URI u = URI.create(url);
        int port = u.getPort() < 0 ? 443 : u.getPort();
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(HOST, tlsCert);
            TrustManagerFactory tmf;
            try { tmf = TrustManagerFactory.getInstance("PKIX", "Conscrypt"); }
            catch (java.security.NoSuchAlgorithmException e) { tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); }
            tmf.init(trust);
            SSLContext ctx = SSLContext.getInstance("TLS", "Conscrypt");
            ctx.init(null, tmf.getTrustManagers(), null);
            try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(u.getHost(), port)) {
                SSLParameters p = s.getSSLParameters();
                p.setEndpointIdentificationAlgorithm("HTTPS");
                s.setSSLParameters(p);
                String target = (u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath())
                        + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
                OutputStream out = s.getOutputStream();
                out.write(("GET " + target + " HTTP/1.1\r\nHost: " + u.getHost() + ":" + port
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String status = in.readLine(), line, location = null;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    if (line.regionMatches(true, 0, "Location:", 0, 9)) location = line.substring(9).trim();
                }
                if (location == null) throw new IOException("No redirect from " + url + ": " + status);
                return location;
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = HubServer.query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/authorize": authorize(ex, q); break;
                case "/oauth/token": token(ex); break;
                case "/.well-known/jwks.json": send(ex, 200, Map.of("keys", List.of(jwk()))); break;
                case "/userinfo": {
                    String h = ex.getRequestHeaders().getFirst("Authorization");
                    if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) && isValidAccessToken(h.substring(7).trim())) send(ex, 200, user);
                    else send(ex, 401, Map.of("error", "invalid_token", "error_description", "Unauthorized"));
                    break;
                }
                case "/v2/logout":
                    // returnTo is followed exactly as given and no session is ended, since none is
                    // kept; Auth0 redirects only to URLs on the allowed logout list.
                    if (q.get("returnTo") != null) redirect(ex, q.get("returnTo"));
                    else send(ex, 200, Map.of("message", "logged out"));
                    break;
                default: send(ex, 404, Map.of("error", "not_found", "error_description", path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, Map.of("error", "server_error", "error_description", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirectUri = q.get("redirect_uri");
        if (redirectUri == null || redirectUri.isEmpty()) {
            send(ex, 400, Map.of("error", "invalid_request", "error_description", "Missing redirect_uri"));
            return;
        }
        String state = q.get("state") == null ? "" : "&state=" + enc(q.get("state"));
        String sep = redirectUri.contains("?") ? "&" : "?";
        // Only a non-empty client_id is required here, and any redirect_uri is accepted; Auth0
        // rejects a client_id that names no application and a callback URL missing from that
        // application's allowed callback list.
        if (!"code".equals(q.get("response_type")) || q.get("client_id") == null || q.get("client_id").isEmpty()) {
            redirect(ex, redirectUri + sep + "error=" + ("code".equals(q.get("response_type")) ? "invalid_request" : "unsupported_response_type") + state);
            return;
        }
        // The code is issued at once for the single user from test-user.json, so no credentials
        // are ever asked for or checked; Auth0 would first show its login page unless the browser
        // already has a session.
        String code = b64(bytes(24));
        codes.put(code, new Grant(q.get("client_id"), redirectUri, q.get("nonce"), q.get("code_challenge"),
                q.getOrDefault("code_challenge_method", "plain"), q.getOrDefault("scope", "openid"), q.get("audience")));
        redirect(ex, redirectUri + sep + "code=" + enc(code) + state);
    }

    private void token(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, Map.of("error", "invalid_request")); return; }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        Map<String, String> p = new LinkedHashMap<>();
        try {
            if (type.startsWith("application/json")) Json.parseObject(body).forEach((k, v) -> p.put(k, v == null ? null : String.valueOf(v)));
            else p.putAll(HubServer.query(body));
        } catch (IllegalArgumentException e) {
            send(ex, 400, Map.of("error", "invalid_request", "error_description", "Unreadable body"));
            return;
        }
        if (failNextToken) {
            failNextToken = false;
            send(ex, 403, Map.of("error", "access_denied", "error_description", "Unauthorized"));
            return;
        }
        String grantType = String.valueOf(p.get("grant_type"));
        Grant g;
        if (grantType.equals("authorization_code")) {
            g = p.get("code") == null ? null : codes.remove(p.get("code"));
            String fail = g == null || !g.clientId().equals(p.get("client_id")) ? "Invalid authorization code"
                    : p.get("redirect_uri") != null && !p.get("redirect_uri").equals(g.redirectUri()) ? "Redirect URI mismatch"
                    : g.challenge() != null && !g.challenge().equals(challengeOf(p.get("code_verifier"), g.method())) ? "Failed to verify code verifier"
                    : null;
            if (fail != null) { send(ex, 403, Map.of("error", "invalid_grant", "error_description", fail)); return; }
        } else if (grantType.equals("refresh_token")) {
            g = p.get("refresh_token") == null ? null : refreshTokens.get(p.get("refresh_token"));
            if (g == null || !g.clientId().equals(p.get("client_id"))) {
                send(ex, 403, Map.of("error", "invalid_grant", "error_description", "Unknown or invalid refresh token."));
                return;
            }
            g = new Grant(g.clientId(), g.redirectUri(), null, null, null, g.scope(), g.audience());
        } else {
            send(ex, 403, Map.of("error", "unsupported_grant_type", "error_description", "Unsupported grant type: " + grantType));
            return;
        }
        send(ex, 200, issue(g, grantType.equals("authorization_code")));
    }

    private Map<String, Object> issue(Grant g, boolean mayRefresh) {
        long now = System.currentTimeMillis() / 1000;
        // The access token is always an opaque random string, even when an audience was given, so
        // it can only be checked through isValidAccessToken or /userinfo here; Auth0 issues a JWT
        // access token when the audience names one of its APIs.
        String access = b64(bytes(32));
        accessTokens.put(access, new Access(g.clientId(), g.audience(), g.scope(), now + EXPIRES_IN));
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", issuer());
        claims.put("sub", user.get("sub"));
        claims.put("aud", g.clientId());
        claims.put("iat", now);
        claims.put("exp", now + EXPIRES_IN);
        if (g.nonce() != null) claims.put("nonce", g.nonce());
        // Every field of the test user is copied into the id token whatever the scope; Auth0 adds
        // profile and email claims only when those scopes were requested, and its /userinfo
        // likewise depends on scope, unlike the full user map returned at /userinfo here.
        user.forEach(claims::putIfAbsent);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("access_token", access);
        r.put("id_token", jwt(claims));
        r.put("token_type", "Bearer");
        r.put("expires_in", EXPIRES_IN);
        r.put("scope", g.scope());
        if (mayRefresh && List.of(g.scope().split(" ")).contains("offline_access")) {
            String refresh = b64(bytes(32));
            refreshTokens.put(refresh, g);
            r.put("refresh_token", refresh);
        }
        return r;
    }

    private String jwt(Map<String, Object> claims) {
        try {
            String head = b64(Json.write(Map.of("alg", "RS256", "typ", "JWT", "kid", kid)).getBytes(StandardCharsets.UTF_8));
            String body = b64(Json.write(claims).getBytes(StandardCharsets.UTF_8));
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(signingKeys.getPrivate());
            sig.update((head + "." + body).getBytes(StandardCharsets.US_ASCII));
            return head + "." + body + "." + b64(sig.sign());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> jwk() {
        RSAPublicKey k = (RSAPublicKey) signingKeys.getPublic();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kty", "RSA");
        m.put("use", "sig");
        m.put("alg", "RS256");
        m.put("kid", kid);
        m.put("n", b64(unsigned(k.getModulus())));
        m.put("e", b64(unsigned(k.getPublicExponent())));
        return m;
    }

    private static String challengeOf(String verifier, String method) {
        if (verifier == null) return null;
        if (!"S256".equals(method)) return verifier;
        try {
            return b64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unsigned(BigInteger v) {
        byte[] b = v.toByteArray();
        return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private byte[] bytes(int n) { byte[] b = new byte[n]; random.nextBytes(b); return b; }
    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] out = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Serves the localhost certificate for RSA key exchanges. */
    private static final class ServerKey extends X509ExtendedKeyManager {
        private static String alias(String keyType) { return keyType != null && keyType.toUpperCase().contains("RSA") ? HOST : null; }
        @Override public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) { return alias(keyType); }
        @Override public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) { return alias(keyType); }
        @Override public String[] getServerAliases(String keyType, Principal[] issuers) { return alias(keyType) == null ? null : new String[]{HOST}; }
        @Override public X509Certificate[] getCertificateChain(String alias) { return HOST.equals(alias) ? new X509Certificate[]{tlsCert} : null; }
        @Override public PrivateKey getPrivateKey(String alias) { return HOST.equals(alias) ? tlsKeys.getPrivate() : null; }
        @Override public String[] getClientAliases(String keyType, Principal[] issuers) { return null; }
        @Override public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) { return null; }
    }
}
