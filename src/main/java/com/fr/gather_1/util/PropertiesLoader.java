/*
 * Loads .properties files from the app's assets props folder once and serves later requests from a
 * static map. getAppKey is a shortcut for one entry.
 */
package com.fr.gather_1.util;

import com.fr.gather_1.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesLoader {

    /**
     * Keyed by the file name passed in. A file is added only after it loads, so a failed load is
     * tried again on the next call.
     */
    private static final Map<String, Properties> cache = new HashMap<String, Properties>();

    public static Properties loadProperties(String propFileName) {
        Properties props = cache.get(propFileName);
        if (props == null) {
            props = new Properties();
            try {
                InputStream in = MyApplication.getInstance().getAssets().open("props/"+propFileName);
                props.load(in);
                in.close();
                cache.put(propFileName, props);
            } catch (IOException e) {
                // A missing or unreadable asset becomes an unchecked RuntimeException wrapping the
                // IOException.
                throw new RuntimeException(e);
            }
        }
        return props;
    }

    public static String getAppKey() {
        Properties props = loadProperties("diff.properties");
        // Returns null when diff.properties has no appkey entry.
        return props.getProperty("appkey");
    }
}
