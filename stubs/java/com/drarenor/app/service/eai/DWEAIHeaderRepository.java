/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.service.eai;

import com.drarenor.app.container.DWHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The EAI headers of the application, kept by group.
 */
public class DWEAIHeaderRepository {

    private final Map<String, List<DWHeader>> groups = new ConcurrentHashMap<>();

    /**
     * Replaces the headers of the group.
     */
    public void register(String group, List<? extends DWHeader> headers) {
        groups.put(group, new ArrayList<>(headers));
    }

    public List<DWHeader> getHeaders(String group) {
        return new ArrayList<>(groups.getOrDefault(group, Collections.emptyList()));
    }

    public List<String> getEaiServiceIdList() {
        List<String> ids = new ArrayList<>();
        for (List<DWHeader> headers : groups.values()) {
            for (DWHeader header : headers) {
                if (header instanceof DWEAIHeader) {
                    ids.add(((DWEAIHeader) header).getServiceName());
                }
            }
        }
        return ids;
    }

    /**
     * The header of the EAI service id, or null.
     */
    public DWEAIHeader findHeader(String serviceName) {
        for (List<DWHeader> headers : groups.values()) {
            for (DWHeader header : headers) {
                if (header instanceof DWEAIHeader && ((DWEAIHeader) header).getServiceName().equals(serviceName)) {
                    return (DWEAIHeader) header;
                }
            }
        }
        return null;
    }
}
