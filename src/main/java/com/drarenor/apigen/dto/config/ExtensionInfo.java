/*
 * Bean for one case-data rule, held in the list ApiConfig.extensionInfo.
 */
package com.drarenor.apigen.dto.config;

import java.util.List;
import java.util.Map;

/**
 * 扩展（case）数据：caseObjectName 路径下的对象存入 caseTableName，busIds 把数据路径映射到业务主键列，
 * mappingPolicy 为 "request" 时主键取自请求，否则取自响应。
 */
public class ExtensionInfo {
    private String caseTableName;
    private String caseObjectName;
    /**
     * Each map pairs a dotted data path with a column. For example,
     * std_data.parameter.wo_data.wo_no → wo_no means each work order's wo_no value keys its row in
     * t_case.
     */
    private List<Map<String, String>> busIds;
    /**
     * Tests use "request" and "response". With request, a create stores the row under the wo_no
     * the caller sent. With response, it uses the number the product answered.
     */
    private String mappingPolicy;

    public String getCaseTableName() {
        return caseTableName;
    }

    public void setCaseTableName(String caseTableName) {
        this.caseTableName = caseTableName;
    }

    public String getCaseObjectName() {
        return caseObjectName;
    }

    public void setCaseObjectName(String caseObjectName) {
        this.caseObjectName = caseObjectName;
    }

    public List<Map<String, String>> getBusIds() {
        return busIds;
    }

    public void setBusIds(List<Map<String, String>> busIds) {
        this.busIds = busIds;
    }

    public String getMappingPolicy() {
        return mappingPolicy;
    }

    public void setMappingPolicy(String mappingPolicy) {
        this.mappingPolicy = mappingPolicy;
    }
}
