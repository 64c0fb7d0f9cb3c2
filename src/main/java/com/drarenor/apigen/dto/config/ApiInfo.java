/*
 * Bean for one entry in ApiConfig.apiList.
 */
package com.drarenor.apigen.dto.config;

/**
 * 发布的 API：ucApiName 为 EAI 服务 ID，调用时转发到 prod 服务的 apiName，apiType 决定处理方式。
 */
public class ApiInfo {
    private String ucApiName;
    private String apiName;
    private String prod;
    /**
     * Tests publish forward, get, create, update and delete. At start-up a stored query type or a
     * missing type gets no service, while the upper-case CREATE in the registration test is still
     * registered.
     */
    private String apiType;

    public String getUcApiName() {
        return ucApiName;
    }

    public void setUcApiName(String ucApiName) {
        this.ucApiName = ucApiName;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getProd() {
        return prod;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }
}
