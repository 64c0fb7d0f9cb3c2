/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.gateway.controller;

import com.drarenor.app.eai.DWEAIProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.core.env.Environment;

/**
 * What the ESP registration sends, and where.
 */
public final class EaiInfoUtils {

    private static Environment environment;

    private EaiInfoUtils() {
    }

    public static void setEnvironment(Environment env) {
        environment = env;
    }

    /**
     * This application and the EAI service ids it serves.
     */
    public static Map<String, Object> getSrvRegInfo(Supplier<List<String>> serviceIds, DWEAIProperties properties) {
        Map<String, Object> info = new HashMap<>();
        info.put("appId", properties.getAppId());
        info.put("serviceIds", serviceIds.get());
        return info;
    }

    /**
     * The ESP registration URL, setting "dw.eai.reg-url", read on each call.
     */
    public static String getEAIRegSrvURL() {
        return environment.getRequiredProperty("dw.eai.reg-url");
    }
}
