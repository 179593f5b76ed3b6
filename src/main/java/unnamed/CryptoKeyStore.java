/*
 * Lazily created single holder for an IV and a key as byte arrays, both empty at construction;
 * UserPrefs.getEncryptedToken reads the key as UTF-8 text.
 */
package unnamed;

public class CryptoKeyStore {
    private static CryptoKeyStore instance;
    private byte[] iv;
    private byte[] key;

    public static CryptoKeyStore getInstance() {
        if (instance == null) {
            instance = new CryptoKeyStore();
        }
        return instance;
    }

    private CryptoKeyStore() {
        setIv(new byte[]{});
        setKey(new byte[]{});
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
