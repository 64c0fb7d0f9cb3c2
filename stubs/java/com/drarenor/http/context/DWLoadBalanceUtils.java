/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.http.context;

/**
 * The load-balance flag of the current thread: while it is set, the "dw-httpclient-source"
 * client resolves http://{service}/ through service discovery.
 */
public final class DWLoadBalanceUtils {

    private static final ThreadLocal<Boolean> FLAG = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private DWLoadBalanceUtils() {
    }

    public static void setLoadBalanceFlag(boolean loadBalance) {
        FLAG.set(loadBalance);
    }

    public static boolean isLoadBalance() {
        return FLAG.get();
    }
}
