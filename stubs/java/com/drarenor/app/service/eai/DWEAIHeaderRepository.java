/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.service.eai;

import com.drarenor.app.container.DWHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
        return eaiHeaders().map(DWEAIHeader::getServiceName).collect(Collectors.toList());
    }

    /**
     * The header of the EAI service id, or null.
     */
    public DWEAIHeader findHeader(String serviceName) {
        return eaiHeaders().filter(header -> header.getServiceName().equals(serviceName)).findFirst().orElse(null);
    }

    private Stream<DWEAIHeader> eaiHeaders() {
        return groups.values().stream().flatMap(List::stream)
                .filter(DWEAIHeader.class::isInstance).map(DWEAIHeader.class::cast);
    }
}
