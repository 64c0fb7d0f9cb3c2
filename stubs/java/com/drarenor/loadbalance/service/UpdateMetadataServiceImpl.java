/* Stand-in for the host's service-discovery client (stubs/); not part of the starter. */
package com.drarenor.loadbalance.service;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps this instance's metadata in memory and logs it after each update.
 */
public class UpdateMetadataServiceImpl implements IUpdateMetadataService {

    private static final Log log = LogFactory.getLog(UpdateMetadataServiceImpl.class);

    private final Map<String, int[]> metadata = new TreeMap<>();

    @Override
    public synchronized void updateInstanceMetadata(Map<String, int[]> changes) {
        changes.forEach((key, value) -> {
            if (value == null) {
                metadata.remove(key);
            } else {
                metadata.put(key, value);
            }
        });
        StringBuilder text = new StringBuilder();
        metadata.forEach((key, value) -> text.append(key).append('=').append(Arrays.toString(value)).append(' '));
        log.info("Instance metadata: " + text);
    }

    public synchronized Map<String, int[]> getMetadata() {
        return new TreeMap<>(metadata);
    }
}
