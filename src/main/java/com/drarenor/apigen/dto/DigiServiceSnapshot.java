/*
 * Parses the digi-service request header once and keeps the JSON tree plus its name and prod
 * values. Malformed text fails construction with JsonProcessingException. A missing or null field
 * gives null rather than an error, because path() returns a missing node and asText(null) then
 * yields the default.
 */
package com.drarenor.apigen.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 调用方 digi-service 请求头的快照：name 为调用的 ucApiName（标准 API），prod 为标准服务，
 * 未找到发布配置时转发到该服务。
 */
public class DigiServiceSnapshot {
    private final JsonNode digiServiceJson;
    private final String apiName;
    private final String standardService;

    public DigiServiceSnapshot(String digiService, ObjectMapper objectMapper) throws JsonProcessingException {
        this.digiServiceJson = objectMapper.readTree(digiService);
        this.apiName = digiServiceJson.path("name").asText(null);
        this.standardService = digiServiceJson.path("prod").asText(null);
    }

    public JsonNode getDigiServiceJson() {
        return digiServiceJson;
    }

    public String getApiName() {
        return apiName;
    }

    /**
     * Returns the same value as getApiName. The header's name is treated as the standard API name.
     */
    public String getStandardApi() {
        return apiName;
    }

    public String getStandardService() {
        return standardService;
    }
}
