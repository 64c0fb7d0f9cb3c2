/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.http.client;

import com.drarenor.http.context.DWLoadBalanceUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * The framework's HTTP client over the "dw-httpclient-source" client; the answer comes back
 * buffered, so the connection is free whether or not the caller reads it.
 */
public class DWHttpClient {

    private final HttpClient httpClient;

    public DWHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public HttpResponse execute(HttpUriRequest request, DWRequestOption option) throws IOException {
        DWLoadBalanceUtils.setLoadBalanceFlag(option.isLoadBalance());
        HttpResponse response = httpClient.execute(request);
        if (response.getEntity() != null) {
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
        }
        return response;
    }
}
