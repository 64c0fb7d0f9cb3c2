/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.container;

/**
 * A service header: the module that serves it and the service interface.
 */
public class DWHeader {

    private final String moduleName;
    private final Class<?> serviceType;

    public DWHeader(String moduleName, Class<?> serviceType) {
        this.moduleName = moduleName;
        this.serviceType = serviceType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Class<?> getServiceType() {
        return serviceType;
    }
}
