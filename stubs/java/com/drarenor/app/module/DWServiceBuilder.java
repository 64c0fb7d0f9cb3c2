/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.module;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The bean "dw-service-builder": holds the context that service instances come from.
 */
public class DWServiceBuilder implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
