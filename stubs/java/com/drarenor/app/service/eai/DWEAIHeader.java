/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.service.eai;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.DWMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of one EAI service: its id and the methods mapped to it.
 */
public class DWEAIHeader extends DWHeader {

    private final String serviceName;
    private final List<DWMethod> mappingMethods = new ArrayList<>();

    public DWEAIHeader(String moduleName, String serviceName, Class<?> serviceType) {
        super(moduleName, serviceType);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public List<DWMethod> getMappingMethods() {
        return mappingMethods;
    }
}
