/*
 * Reads three web-service timeouts from common.properties once, the first time TimeoutConfig is
 * used. The action classes pass these timeouts to WebServiceClient.
 */
package com.fr.gather_1.webservice.config;

import com.fr.gather_1.util.PropertiesLoader;

import java.util.Properties;

public class ServiceConfig{

    public static class TimeoutConfig{
        public static final int commonTimeout;
        public static final int uploadBusinessTimeout;
        public static final int splashCheckVersionTimeout;
        static {
            Properties properties = PropertiesLoader.loadProperties("common.properties");
            // A missing or non-numeric key makes parseInt throw, so the class fails to initialize
            // and every access to TimeoutConfig raises an error.
            commonTimeout = Integer.parseInt(properties.getProperty("webservice.timeout.common"));
            uploadBusinessTimeout = Integer.parseInt(properties.getProperty("webservice.timeout.uploadBusiness"));
            splashCheckVersionTimeout = Integer.parseInt(properties.getProperty("webservice.timeout.splashCheckVersion"));
        }

    }
}
