/*
 * Keys are upper-cased on put and get, so lookups ignore letter case; a null key throws.
 */
package versionx.entryPoint.Util;

import java.util.HashMap;

public class CaseInsensitiveMap extends HashMap<String, String> {
    @Override
    public String put(String key, String value) {
        return super.put(key.toUpperCase(), value);
    }
    public String get(String key) {
        return super.get(key.toUpperCase());
    }

}
