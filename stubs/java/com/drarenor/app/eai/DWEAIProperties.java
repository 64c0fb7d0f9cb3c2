/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.eai;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * EAI settings of the application ("dw.eai.*").
 */
@ConfigurationProperties("dw.eai")
public class DWEAIProperties {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
