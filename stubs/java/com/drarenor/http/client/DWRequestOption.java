/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.http.client;

/**
 * Options of one DWHttpClient request: whether it goes through service discovery.
 */
public class DWRequestOption {

    private final boolean loadBalance;

    public DWRequestOption(boolean loadBalance) {
        this.loadBalance = loadBalance;
    }

    public boolean isLoadBalance() {
        return loadBalance;
    }
}
