/*
 * Bean for one published API configuration: its id and code, the product and app it belongs to,
 * the APIs it publishes, and the rules for storing case data. Tests build it from JSON whose keys
 * match these property names, and the stored api_list column holds the same JSON shape.
 */
package com.drarenor.apigen.dto.config;

import java.util.List;

/**
 * API 发布配置：一行 T_API_CONFIG，apiList 与 extensionInfo 以 JSON 文本存储。
 */
public class ApiConfig {
    private String id;
    private String code;
    private String prod;
    private String appId;
    /**
     * Each entry becomes one ApiGen EAI service whose id is its ucApiName. The registration test
     * shows that adding or renaming an entry and then updating the config registers the new ids
     * and drops the old ones.
     */
    private List<ApiInfo> apiList;
    /**
     * May be absent: the EAI config test creates a config that has only apiList.
     */
    private List<ExtensionInfo> extensionInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProd() {
        return prod;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public List<ApiInfo> getApiList() {
        return apiList;
    }

    public void setApiList(List<ApiInfo> apiList) {
        this.apiList = apiList;
    }

    public List<ExtensionInfo> getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(List<ExtensionInfo> extensionInfo) {
        this.extensionInfo = extensionInfo;
    }
}
