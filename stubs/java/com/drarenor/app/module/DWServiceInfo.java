/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.module;

import com.drarenor.app.service.DWService;

/**
 * A service of a module (the module is the header group that serves it): its interface and the
 * bean of its implementation.
 */
public class DWServiceInfo {

    private final Class<?> interfaceType;
    private final Class<?> implementationType;

    public DWServiceInfo(String moduleName, Class<?> interfaceType, Class<?> implementationType) {
        this.interfaceType = interfaceType;
        this.implementationType = implementationType;
    }

    public Class<?> getInterfaceType() {
        return interfaceType;
    }

    public DWService getInstance() {
        return (DWService) DWServiceBuilder.getApplicationContext().getBean(implementationType);
    }
}
