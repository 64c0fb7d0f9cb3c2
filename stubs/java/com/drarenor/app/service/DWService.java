/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.service;

/**
 * Marker of a service that the host's EAI entry can invoke.
 */
public interface DWService {
}
