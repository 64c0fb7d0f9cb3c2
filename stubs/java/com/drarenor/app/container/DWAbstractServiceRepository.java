/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.container;

import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWService;

import java.util.List;
import java.util.Map;

import org.springframework.core.ResolvableType;

/**
 * Resolves the service instance of a header; the host's EAI entry asks every such bean.
 */
public abstract class DWAbstractServiceRepository<T extends DWHeader> {

    /**
     * A repository accepts the headers of its own header type.
     */
    public boolean accept(DWHeader header) {
        Class<?> type = ResolvableType.forClass(DWAbstractServiceRepository.class, getClass()).resolveGeneric(0);
        return header != null && type != null && type.isInstance(header);
    }

    public abstract DWService getService(DWHeader header, DWMethod method) throws Exception;

    public abstract void register(Map<String, List<DWServiceInfo>> services);

    public abstract void register(String groupName, List<DWServiceInfo> services);
}
