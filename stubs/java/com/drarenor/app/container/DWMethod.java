/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.container;

import java.lang.reflect.Method;

/**
 * A service method mapped to a header.
 */
public class DWMethod {

    private final Method method;

    public DWMethod(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }
}
