/* Stand-in for the host's service discovery (stubs/); not part of the starter. */
package com.drarenor.http.client;

import com.drarenor.http.context.DWLoadBalanceUtils;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.springframework.core.env.Environment;

/**
 * The bean "dw-httpclient-source". While the load-balance flag is set, a request to
 * http://{service}/... goes to the URL of setting "dw.discovery.{service}", read on each call; a
 * service without that setting has no instance and the request fails.
 */
public class DWDiscoveryHttpClient extends CloseableHttpClient {

    private final CloseableHttpClient delegate;
    private final Environment environment;

    public DWDiscoveryHttpClient(CloseableHttpClient delegate, Environment environment) {
        this.delegate = delegate;
        this.environment = environment;
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        if (DWLoadBalanceUtils.isLoadBalance() && request instanceof HttpRequestBase) {
            HttpRequestBase uriRequest = (HttpRequestBase) request;
            String service = uriRequest.getURI().getHost();
            String url = environment.getProperty("dw.discovery." + service);
            if (url == null) {
                throw new ClientProtocolException("服务发现: 没有可用的服务实例 " + service);
            }
            uriRequest.setURI(URI.create(url));
            return delegate.execute(uriRequest, context);
        }
        return delegate.execute(target, request, context);
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    @Deprecated
    public HttpParams getParams() {
        return delegate.getParams();
    }

    @Override
    @Deprecated
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }
}
