/* Stand-in for the host's service-discovery client (stubs/); not part of the starter. */
package com.drarenor.loadbalance.service;

import java.util.Map;

/**
 * Updates this instance's metadata in service discovery; a null value removes the key.
 */
public interface IUpdateMetadataService {
    void updateInstanceMetadata(Map<String, int[]> metadata);
}
