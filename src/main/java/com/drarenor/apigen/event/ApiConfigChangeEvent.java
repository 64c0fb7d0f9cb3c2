package com.drarenor.apigen.event;

import com.drarenor.apigen.dto.config.ApiConfig;

import org.springframework.context.ApplicationEvent;

/**
 * API 配置变更事件，changeType 为 CREATE、UPDATE 或 DELETE。
 */
public class ApiConfigChangeEvent extends ApplicationEvent {

    private final ApiConfig apiConfig;
    private final String changeType;

    public ApiConfigChangeEvent(Object source, ApiConfig apiConfig, String changeType) {
        super(source);
        this.apiConfig = apiConfig;
        this.changeType = changeType;
    }

    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    public String getChangeType() {
        return changeType;
    }
}
