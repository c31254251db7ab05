package unnamed;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * choose destDevice check cache is used to put and query the cached devices
 */

public class CheckDeviceCache {
    /**
     * One shared instance, created when the class loads; getInstance always returns this object.
     */
    public static CheckDeviceCache instance = new CheckDeviceCache();
    public Map map = new HashMap();
    public SecureRandom random = WiFiDirectFtUtils.getSecureRandom();

    /**
     * static method to get object
     *
     * @return CheckDeviceCache object
     */
    public static CheckDeviceCache getInstance() {
        return instance;
    }

    /**
     * generate a random key that is not yet used in the map
     *
     * @return key
     */
    public String generateUniqueKey() {
        // Keys are decimal strings of values from 0 to Integer.MAX_VALUE - 1, so they are never
        // negative.
        String key = String.valueOf(random.nextInt(Integer.MAX_VALUE));
        if (map != null) {
            Set<String> keys = map.keySet();
            // Uniqueness is checked only against keys stored now; a key is not reserved until
            // putEntry stores it.
            while (keys.contains(key)) {
                key = String.valueOf(random.nextInt(Integer.MAX_VALUE));
            }
        }
        return key;
    }

    /**
     * get value of the map
     *
     * @param key map key
     *
     * @return value of map
     */
    public CachedDevice getEntry(String key) {
        HwWifiDirectLog.logInfo("CheckDeviceCache", "get key:" + key);
        // Returns null for a key that was never stored.
        return (CachedDevice) map.get(key);
    }

    /**
     * put value to the map
     *
     * @param key map key
     * @param entry value of the map
     */
    public void putEntry(String key, CachedDevice entry) {
        HwWifiDirectLog.logInfo("CheckDeviceCache", "put key:" + key);
        map.put(key, entry);
    }
}
