/*
 * Spring application event that carries a config and the kind of change made to it, so listeners
 * can re-register that config's APIs.
 */
package com.drarenor.apigen.event;

import com.drarenor.apigen.dto.config.ApiConfig;

import org.springframework.context.ApplicationEvent;

/**
 * API 配置变更事件，changeType 为 CREATE、UPDATE 或 DELETE；UPDATE 另带变更前的配置。
 */
public class ApiConfigChangeEvent extends ApplicationEvent {

    private final ApiConfig apiConfig;
    private final String changeType;
    /**
     * Null when built with the three-argument constructor. When set, the old apiList can be
     * compared with the new one to find ucApiNames that were removed or renamed.
     */
    private final ApiConfig previousApiConfig;

    public ApiConfigChangeEvent(Object source, ApiConfig apiConfig, String changeType) {
        this(source, apiConfig, changeType, null);
    }

    public ApiConfigChangeEvent(Object source, ApiConfig apiConfig, String changeType, ApiConfig previousApiConfig) {
        super(source);
        this.apiConfig = apiConfig;
        this.changeType = changeType;
        this.previousApiConfig = previousApiConfig;
    }

    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    public String getChangeType() {
        return changeType;
    }

    public ApiConfig getPreviousApiConfig() {
        return previousApiConfig;
    }
}
