// Stands in for the device's AndroidKeyStore (secure key hardware): a JCA provider named
// "AndroidKeyStore" with an in-memory key store, an RSA KeyPairGenerator (self-signed X.509
// certificate by BouncyCastle) and an AES KeyGenerator, each taking the Android spec classes
// (KeyGenParameterSpec, KeyPairGeneratorSpec) read by reflection. Enough for androidx.security
// EncryptedSharedPreferences / MasterKey(s) and Auth0's SecureCredentialsManager (CryptoUtil).
package stubs;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class AndroidKeyStoreProvider extends Provider {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "AndroidKeyStore";
    /**
     * Keys live in static maps for as long as this class is loaded and are lost when the process
     * ends, unlike AndroidKeyStore, which keeps them in device storage.
     */
    private static final Map<String, KeyStore.Entry> ENTRIES = new ConcurrentHashMap<>();
    private static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the AndroidKeyStore");
        add("KeyStore", NAME, Store::new);
        add("KeyPairGenerator", "RSA", RsaGenerator::new);
        add("KeyGenerator", "AES", AesGenerator::new);
    }

    private void add(String type, String algorithm, Supplier<Object> factory) {
        putService(new Service(this, type, algorithm, factory.get().getClass().getName(), null, null) {
            @Override public Object newInstance(Object param) { return factory.get(); }
        });
    }

    /** Adds the provider (last, so JDK defaults are unchanged); idempotent per class loader. */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && present.getClass() == AndroidKeyStoreProvider.class) return;
        if (present != null) Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** Forgets every key, as a fresh device would. */
    public static void forgetAll() { ENTRIES.clear(); CREATED.clear(); }

    private static void put(String alias, KeyStore.Entry entry) {
        ENTRIES.put(alias, entry);
        CREATED.put(alias, new Date());
    }

    /** Calls the first of the getters that exists on the Android spec object; null if none. */
    private static Object read(Object spec, String... getters) {
        for (String g : getters) {
            try { return spec.getClass().getMethod(g).invoke(spec); } catch (ReflectiveOperationException ignored) { }
        }
        return null;
    }

    private static String alias(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        Object alias = spec == null ? null : read(spec, "getKeystoreAlias");
        if (!(alias instanceof String)) throw new InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec or KeyPairGeneratorSpec, got " + spec);
        return (String) alias;
    }

    private static int size(AlgorithmParameterSpec spec, int fallback) {
        Object s = read(spec, "getKeySize");
        return s instanceof Integer && (Integer) s > 0 ? (Integer) s : fallback;
    }

    static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry e = ENTRIES.get(alias);
            if (e instanceof KeyStore.PrivateKeyEntry) return ((KeyStore.PrivateKeyEntry) e).getPrivateKey();
            if (e instanceof KeyStore.SecretKeyEntry) return ((KeyStore.SecretKeyEntry) e).getSecretKey();
            return null;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.Entry e = ENTRIES.get(alias);
            return e instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) e).getCertificateChain() : null;
        }
        @Override public Certificate engineGetCertificate(String alias) {
            KeyStore.Entry e = ENTRIES.get(alias);
            if (e instanceof KeyStore.PrivateKeyEntry) return ((KeyStore.PrivateKeyEntry) e).getCertificate();
            if (e instanceof KeyStore.TrustedCertificateEntry) return ((KeyStore.TrustedCertificateEntry) e).getTrustedCertificate();
            return null;
        }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) { return ENTRIES.get(alias); }
        @Override public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) throws KeyStoreException {
            if (!(entry instanceof KeyStore.PrivateKeyEntry || entry instanceof KeyStore.SecretKeyEntry || entry instanceof KeyStore.TrustedCertificateEntry))
                throw new KeyStoreException("Unsupported entry " + entry);
            put(alias, entry);
        }
        @Override public Date engineGetCreationDate(String alias) { return CREATED.get(alias); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (key instanceof SecretKey) put(alias, new KeyStore.SecretKeyEntry((SecretKey) key));
            else if (key instanceof java.security.PrivateKey && chain != null && chain.length > 0) put(alias, new KeyStore.PrivateKeyEntry((java.security.PrivateKey) key, chain));
            else throw new KeyStoreException("Unsupported key " + key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { put(alias, new KeyStore.TrustedCertificateEntry(cert)); }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); CREATED.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.get(alias) instanceof KeyStore.PrivateKeyEntry || ENTRIES.get(alias) instanceof KeyStore.SecretKeyEntry; }
        @Override public boolean engineIsCertificateEntry(String alias) { return ENTRIES.get(alias) instanceof KeyStore.TrustedCertificateEntry; }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            for (String a : ENTRIES.keySet()) if (cert.equals(engineGetCertificate(a))) return a;
            return null;
        }
        /**
         * Does nothing here, unlike AndroidKeyStore, which throws UnsupportedOperationException
         * because it cannot be written to a stream.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        /**
         * Ignores the stream here, unlike AndroidKeyStore, which rejects a non-null stream with
         * IllegalArgumentException.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    static final class RsaGenerator extends KeyPairGeneratorSpi {
        private AlgorithmParameterSpec spec;
        @Override public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec naming the alias");
        }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias(params);
            this.spec = params;
        }
        @Override public KeyPair generateKeyPair() {
            try {
                String alias = alias(spec);
                KeyPairGenerator g = null;
                for (Provider p : Security.getProviders("KeyPairGenerator.RSA")) {
                    if (!NAME.equals(p.getName())) { g = KeyPairGenerator.getInstance("RSA", p); break; }
                }
                if (g == null) throw new IllegalStateException("No RSA KeyPairGenerator besides AndroidKeyStore");
                g.initialize(size(spec, 2048));
                // Creates an ordinary software key pair whose private key can be encoded and
                // exported, unlike AndroidKeyStore, whose private keys stay in secure hardware and
                // give null from getEncoded.
                KeyPair keys = g.generateKeyPair();
                Object subject = read(spec, "getCertificateSubject", "getSubjectDN");
                Object serial = read(spec, "getCertificateSerialNumber", "getSerialNumber");
                Object from = read(spec, "getCertificateNotBefore", "getStartDate");
                Object to = read(spec, "getCertificateNotAfter", "getEndDate");
                X500Name name = new X500Name(subject instanceof X500Principal ? ((X500Principal) subject).getName() : "CN=" + alias);
                long now = System.currentTimeMillis();
                JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name,
                        serial instanceof BigInteger ? (BigInteger) serial : BigInteger.ONE,
                        from instanceof Date ? (Date) from : new Date(now),
                        to instanceof Date ? (Date) to : new Date(now + 25L * 365 * 86_400_000L), name, keys.getPublic());
                Certificate cert = new JcaX509CertificateConverter().getCertificate(
                        b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
                put(alias, new KeyStore.PrivateKeyEntry(keys.getPrivate(), new Certificate[]{cert}));
                return keys;
            } catch (Exception e) {
                throw new IllegalStateException("AndroidKeyStore RSA generation failed", e);
            }
        }
    }

    static final class AesGenerator extends KeyGeneratorSpi {
        private AlgorithmParameterSpec spec;
        private SecureRandom random = new SecureRandom();
        @Override protected void engineInit(SecureRandom r) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec naming the alias");
        }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) throws InvalidAlgorithmParameterException {
            alias(params);
            spec = params;
            if (r != null) random = r;
        }
        @Override protected void engineInit(int keysize, SecureRandom r) { engineInit(r); }
        @Override protected SecretKey engineGenerateKey() {
            try {
                byte[] bytes = new byte[size(spec, 256) / 8];
                random.nextBytes(bytes);
                // The key bytes are held in plain memory and returned by getEncoded. The spec's
                // purposes, block modes, paddings and authentication rules are not enforced,
                // unlike AndroidKeyStore, which keeps the key material out of reach and enforces
                // those rules when a Cipher is initialised.
                SecretKey key = new SecretKeySpec(bytes, "AES");
                put(alias(spec), new KeyStore.SecretKeyEntry(key));
                return key;
            } catch (InvalidAlgorithmParameterException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
