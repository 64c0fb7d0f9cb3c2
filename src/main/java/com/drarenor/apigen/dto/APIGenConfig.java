/*
 * Mutable bean for one API-generation config row: the tenant number and app id it belongs to, an
 * API name and type, and extension data. Nothing here checks or parses values. The controller test
 * stores it through /api-gen-config and reads back every field unchanged.
 */
package com.drarenor.apigen.dto;

/**
 * 一行 T_API_GEN_CONFIG；extensionInfo 为 JSON 文本。
 */
public class APIGenConfig {
    private String id;
    private Long tenantSid;
    private String appId;
    private String apiName;
    private String apiType;
    /**
     * Kept as raw text. The controller test sends {"caseTableName":"t_case"} and gets back exactly
     * that string, so nothing reformats it on the way.
     */
    private String extensionInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getTenantSid() {
        return tenantSid;
    }

    public void setTenantSid(Long tenantSid) {
        this.tenantSid = tenantSid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }
}
