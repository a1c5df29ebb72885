/*
 * The private constructor, reached through Builder, loads the Android KeyStore and runs setup in a
 * fixed order. It moves any auth state kept under the old alias, makes sure the RSA pair exists,
 * and then wraps and stores an AES key if none is saved. keyStore and pref are shared by every
 * method. Each encrypt or decrypt call reads the wrapped key from pref and unwraps it again.
 * Output has the form "IV::ciphertext". Input without the delimiter is treated as legacy data
 * under a fixed stored IV and is converted first. Setup failures are only logged, so a built
 * instance can still throw on first use.
 */
package com.zalbetia.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import timber.log.Timber;

/**
 * Helper class to obtain AES keys via RSA encrypted data stored in a SharedPreference.
 * <ol>
 * <li>a `KeyPair` with keys is stored in the Android `KeyStore`</li>
 * <li>On API 23+ it uses RSA with OAEP padding to encrypt and decrypt the AES key, PKCS1 padding below that</li>
 * <li>A 16 byte AES key is generated with `SecureRandom`</li>
 * <li>This key is then encrypted using the RSA protected `KeyPair` and stored in `SharedPreferences`</li>
 * <li>Data encrypted under the key of the old alias is migrated to the current key</li>
 * </ol>
 * <p>
 * The `SharedPreferences` are opened with `Context.MODE_PRIVATE`.
 */
public class MMKeyStoreManager {

    /**
     * The same provider name is used for KeyStore.getInstance and KeyPairGenerator.getInstance, so
     * generated pairs go into the store loaded here and are found again by alias.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    // Current key alias; keys stored under OLD_KEY_ALIAS are migrated to it.
    private static final String KEY_ALIAS = "com.zalbetia.mobile.auth.key_alias2";
    /**
     * If this alias exists, checkAndUpgradeKey runs. Its key unwraps the legacy AES key, and then
     * the entry is deleted.
     */
    private static final String OLD_KEY_ALIAS = "com.zalbetia.mobile.auth.key_alias";
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";
    private static final String AUTH_PREFERENCES = "authPreferences";
    /**
     * Preference key for the Base64 RSA-wrapped AES key. When it is absent, storeAESKey generates
     * a new key.
     */
    private static final String ENCRYPTED_KEY = "authKey";
    /**
     * Preference key for the fixed IV used by legacy ciphertext that has no delimiter.
     */
    private static final String LEGACY_IVX_KEY = "ivxKey";
    /**
     * PKCS1 padding, used for the old alias at any API level and for the current alias below API
     * 23.
     */
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final String AUTH_STATE_KEY = "authState";
    /**
     * Separates the Base64 IV from the Base64 ciphertext. ':' is not in the Base64 alphabet, so
     * the delimiter cannot appear inside either part.
     */
    private static final String IV_DELIMITER = "::";
    /**
     * On API 23+, wrapping uses this transformation and unwrapping uses the next one, both with
     * the same OAEPParameterSpec. They must stay in agreement or stored keys can no longer be
     * unwrapped.
     */
    private static final String OAEP_RSA_ENCRYPT = "RSA/None/OAEPWithSHA-512AndMGF1Padding";
    private static final String OAEP_RSA_DECRYPT = "RSA/ECB/OAEPWITHSHA-512ANDMGF1PADDING";
    /**
     * Assigned and loaded in prepareKeyStore during construction.
     */
    private KeyStore keyStore;
    private Context context;
    /**
     * Private preferences that hold the wrapped AES key, the legacy IV and the encrypted auth
     * state.
     */
    private SharedPreferences pref;

    /**
     * Builder api to get a MMKeyStoreManager
     */
    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each build creates a new instance, so the full key setup runs again, including migration
         * and key creation.
         */
        public MMKeyStoreManager build() {
            return new MMKeyStoreManager(context);
        }
    }

    ///////////////////////////////////////////////////////////////
    ///
    /// Private helpers
    ///
    ///////////////////////////////////////////////////////////////

    private void checkAndUpgradeKey() {
        // If a key exists under the old alias, move the stored auth state over to a new key.
        try {
            // Migration runs only when the old alias exists and only on API 23+; below that the
            // old entry is left alone. Any exception on the way is caught at the end and only
            // logged.
            if (keyStore.containsAlias(OLD_KEY_ALIAS)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Decrypt with the legacy key and IV, then encrypt again with the new key.
                    Key key = getOldSecretKey(context);
                    // Auth state encrypted under the legacy AES key and the fixed legacy IV.
                    String encodedString = pref.getString(AUTH_STATE_KEY, null);

                    // Initialize with the legacy key and fallback IVX spec.
                    // This matters only for the migration path as new versions use an IV state.
                    Cipher cipher = Cipher.getInstance(AES_MODE);
                    IvParameterSpec ivParams = getLegacyIVX();
                    cipher.init(Cipher.DECRYPT_MODE, key, ivParams);

                    byte[] original = cipher.doFinal(Base64.decode(encodedString, Base64.DEFAULT));
                    String state = new String(original, "utf-8");
                    // Wipe both the stored AES key and the old alias.
                    deleteAESKey();
                    // The old wrapped AES key is removed first because storeAESKey only generates
                    // a key when none is stored. createNewKey must run before storeAESKey, since
                    // wrapping needs the new alias's certificate.
                    keyStore.deleteEntry(OLD_KEY_ALIAS);
                    createNewKey();
                    // TODO kill old ivxKey
                    storeAESKey();
                    // encrypt unwraps the key that was just stored, so the state is saved back in
                    // the current "IV::ciphertext" form.
                    String encrypted = encrypt(state);
                    // commit writes synchronously, so the migrated state is on disk before
                    // construction continues.
                    pref.edit().putString(AUTH_STATE_KEY, encrypted).commit();
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "Error migrating keys.");
        }
    }

    private void createNewKey() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // An existing pair is kept and a new one is generated only when the alias is absent, so
        // repeated calls have no further effect.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            // Create new key if needed
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The certificate is valid from now for 30 years; a key created in year Y stays valid
            // until year Y+30.
            end.add(Calendar.YEAR, 30);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AlgorithmParameterSpec spec;
                // The key is limited to these padding, block mode and digest settings, so the
                // ciphers in rsaEncrypt and rsaDecrypt must request parameters the key allows.
                KeyGenParameterSpec.Builder specBuilder = new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setCertificateSubject(new X500Principal("CN=" + KEY_ALIAS))
                        .setCertificateSerialNumber(BigInteger.TEN)
                        .setKeyValidityStart(start.getTime())
                        .setKeyValidityEnd(end.getTime())
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setDigests(KeyProperties.DIGEST_SHA256);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On API 28+ the key is placed in StrongBox only when the device reports that
                    // feature.
                    specBuilder.setIsStrongBoxBacked(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE));
                }
                spec = specBuilder.build();

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
                keyPairGenerator.initialize(spec);
                // The returned pair is not kept; later code reads it back from keyStore by
                // KEY_ALIAS.
                keyPairGenerator.generateKeyPair();
            } else {
                // Below API 23 this older spec is used, and the RSA helpers take their PKCS1
                // branch.
                AlgorithmParameterSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_ALIAS)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS))
                        .setSerialNumber(BigInteger.TEN)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
            }
        }
    }

    private void deleteAESKey() {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(ENCRYPTED_KEY);
        // The removal takes effect before any later storeAESKey checks for a stored key, so that
        // call creates a new one.
        editor.commit();
    }

    private IvParameterSpec getLegacyIVX() {
        // A missing value defaults to "", which gives a zero-length IV; migrateOldEncryptedData
        // checks for that and returns null.
        String base64EncodediVXString = pref.getString(LEGACY_IVX_KEY, "");
        // Each character of the stored string becomes one byte through ISO-8859-1. The string is
        // used directly as IV bytes, with no Base64 decoding.
        byte[] base64EncodedIVXBytes = base64EncodediVXString.getBytes(StandardCharsets.ISO_8859_1);
        IvParameterSpec ivParams = new IvParameterSpec(base64EncodedIVXBytes);
        return ivParams;
    }

    private Key getOldSecretKey(Context context) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException {
        // Used only by checkAndUpgradeKey, before the old entry is deleted.
        String encryptedKeyB64 = pref.getString(ENCRYPTED_KEY, null);
        byte[] encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT);
        byte[] key = oldRSADecrypt(encryptedKey);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        return secretKey;
    }

    private Key getSecretKey(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException {
        // The key is read and unwrapped on every call with nothing cached, so each encrypt or
        // decrypt costs one RSA decryption in the KeyStore.
        String encryptedKeyB64 = pref.getString(ENCRYPTED_KEY, null);
        byte[] encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT);
        byte[] key = rsaDecrypt(encryptedKey);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        return secretKey;
    }

    private byte[] oldRSADecrypt(byte[] encryptedData) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException {
        // Private key of the old alias; PKCS1 is used here whatever the API level.
        Key key = keyStore.getKey(OLD_KEY_ALIAS, null);
        Cipher output = Cipher.getInstance(RSA_MODE);
        output.init(Cipher.DECRYPT_MODE, key);
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encryptedData), output);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        // The stream is read one byte at a time until -1 and collected in a list, then copied into
        // an array of exact size; for a wrapped 16-byte AES key this gives 16 bytes.
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }

        return bytes;
    }

    private void prepareKeyStore() {
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            checkAndUpgradeKey();
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                // A stored AES key without its RSA key pair can no longer be decrypted
                deleteAESKey();
            }
            createNewKey();
            storeAESKey();
        } catch (Exception e) {
            Timber.e(e, "Error during prepareKeyStore");
        }
    }

    private byte[] rsaDecrypt(byte[] encryptedData) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException {
        Cipher output;
        Key key = keyStore.getKey(KEY_ALIAS, null);
        // The branch must match the one rsaEncrypt took when the key was wrapped, or unwrapping
        // fails. cleanIncompatibleKeys detects that case and discards both the key and the pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            output = Cipher.getInstance(OAEP_RSA_DECRYPT);
            OAEPParameterSpec mgf1PaddingSpec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            output.init(Cipher.DECRYPT_MODE, key, mgf1PaddingSpec);
        } else {
            output = Cipher.getInstance(RSA_MODE);
            output.init(Cipher.DECRYPT_MODE, key);
        }

        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encryptedData), output);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }

        return bytes;
    }

    private byte[] rsaEncrypt(byte[] secret) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchPaddingException {

        // Public key of the stored key pair
        PublicKey publicKey = keyStore.getCertificate(KEY_ALIAS).getPublicKey();

        Cipher input;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            input = Cipher.getInstance(OAEP_RSA_ENCRYPT);
            OAEPParameterSpec mgf1PaddingSpec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            input.init(Cipher.ENCRYPT_MODE, publicKey, mgf1PaddingSpec);
        } else {
            input = Cipher.getInstance(RSA_MODE);
            input.init(Cipher.ENCRYPT_MODE, publicKey);
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                outputStream, input);
        cipherOutputStream.write(secret);
        // close finishes the cipher and writes the final RSA block into outputStream; reading the
        // bytes before close would give an incomplete result.
        cipherOutputStream.close();

        return outputStream.toByteArray();
    }

    private void storeAESKey() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchPaddingException {

        String encryptedKeyB64 = pref.getString(ENCRYPTED_KEY, null);

        // A key is generated only when none is stored, and an existing one is never replaced, so
        // changing the key needs deleteAESKey first.
        if (encryptedKeyB64 == null) {
            // 16 random bytes make an AES-128 key. Wrapped, it becomes one RSA block, which is
            // Base64-encoded for storage.
            byte[] key = new byte[16];
            SecureRandom secureRandom = new SecureRandom();

            // Generate 16 bytes of random bytes
            secureRandom.nextBytes(key);

            byte[] encryptedKey = rsaEncrypt(key);
            encryptedKeyB64 = Base64.encodeToString(encryptedKey, Base64.DEFAULT);

            SharedPreferences.Editor edit = pref.edit();
            edit.putString(ENCRYPTED_KEY, encryptedKeyB64);
            edit.commit();
        }
    }

    ///////////////////////////////////////////////////////////////
    ///
    /// Public functions
    ///
    ///////////////////////////////////////////////////////////////

    /**
     * Clean incompatible keys that cannot be used otherwise.
     * <p>
     * This can be called in cases where upgrading or downgrading SDKs cause a corruption of a key or preference.
     */
    public void cleanIncompatibleKeys() throws KeyStoreException {
        String encryptedKeyB64 = pref.getString(ENCRYPTED_KEY, null);
        // The check runs only when both the wrapped key and the pair exist; if either is missing
        // there is nothing to test.
        if (encryptedKeyB64 != null && keyStore.containsAlias(KEY_ALIAS)) {
            try {
                // Trial unwrap: the result is discarded, and only whether it throws matters.
                getSecretKey(context);
            } catch (Exception e) {
                Timber.e(e, "Error decrypting with incompatible keys");
                // The wrapped key and the pair are removed together. Nothing here recreates them;
                // only prepareKeyStore does, and only the constructor calls it.
                deleteAESKey();
                keyStore.deleteEntry(KEY_ALIAS);
            }
        }
    }

    /**
     * AES/CBC/PKCS5Padding Decryption
     * <p>
     * The input carries the IV prepended to the encrypted text.
     */
    public String decrypt(String initalValue) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (initalValue == null) {
            return null;
        }
        // A legacy value without the delimiter is first re-encrypted into "IV::ciphertext" form. A
        // null result means no legacy IV is stored. The converted value is not written back
        // anywhere by this method.
        String shiftedValue = migrateOldEncryptedData(initalValue);
        if (shiftedValue == null) {
            return null;
        }
        String clearText;
        Cipher cipher = Cipher.getInstance(AES_MODE);
        // Split the IV out.
        String[] components = shiftedValue.split(IV_DELIMITER);
        // components[0] is the Base64 IV and components[1] is the Base64 ciphertext, in the order
        // encrypt builds them.
        String iv = components[0];
        String encrypted = components[1];
        byte[] initializationVector = Base64.decode(iv, Base64.DEFAULT);
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(context), new IvParameterSpec(initializationVector));

        // doFinal removes the PKCS5 padding; a wrong key or IV usually shows up here as
        // BadPaddingException.
        byte encryptedBytes[] = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        clearText = new String(encryptedBytes, "utf-8");
        return clearText;
    }

    /**
     * AES/CBC/PKCS5Padding Encryption
     * <p>
     * The IV is returned prepended to the encrypted text.
     */
    public String encrypt(String input) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        // No IV is given, so the cipher generates a random one, read back with getIV below.
        // Encrypting the same text twice therefore gives different output.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(context));
        byte encryptedBytes[] = cipher.doFinal(input.getBytes("utf-8"));
        // Example: "hi" is 2 bytes, padded to one 16-byte block, so the result is Base64 of a
        // 16-byte IV, then "::", then Base64 of 16 ciphertext bytes.
        return Base64.encodeToString(cipher.getIV(), Base64.DEFAULT) + IV_DELIMITER + Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    public String migrateOldEncryptedData(String inputString) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (inputString == null) {
            return null;
        }
        String[] components = inputString.split(IV_DELIMITER);
        // Input already migrated so return it and handle within decrypt
        if (components.length == 2) {
            return inputString;
        }
        String description;
        Cipher cipher = Cipher.getInstance(AES_MODE);
        IvParameterSpec ivParams = getLegacyIVX();
        byte[] iv = ivParams.getIV();
        // An empty IV means LEGACY_IVX_KEY was never stored, so legacy data cannot be read; null
        // is returned and decrypt passes it on.
        if (iv.length == 0) {
            return null;
        }
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(context), ivParams);
        byte[] original = cipher.doFinal(Base64.decode(inputString, Base64.DEFAULT));
        description = new String(original, "utf-8");
        // Returns the plaintext re-encrypted under a fresh IV in the current format; storing it is
        // up to the caller.
        return this.encrypt(description);
    }

    ///////////////////////////////////////////////////////////////
    ///
    /// Constructors
    ///
    ///////////////////////////////////////////////////////////////

    private MMKeyStoreManager(Context context) {
        this.context = context;
        // pref must be set before prepareKeyStore, which reads and writes it.
        this.pref = context.getSharedPreferences(AUTH_PREFERENCES, Context.MODE_PRIVATE);
        // Errors inside prepareKeyStore are logged, not thrown, so an instance may lack a usable
        // key; later encrypt or decrypt calls then throw.
        this.prepareKeyStore();
    }
}
