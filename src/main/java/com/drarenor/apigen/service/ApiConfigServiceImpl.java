/*
 * Adapter that serves config CRUD on the uc.api.config.* EAI service ids over
 * ApiConfigManageService. Each method takes the EAI header map and the request body map, makes one
 * manage-service call, and wraps the outcome in ResponseResult. No method reads the header map.
 * Bodies become ApiConfig through a JSON round trip in JsonUtil. An unknown or mistyped field
 * therefore surfaces as IllegalArgumentException, because the default ObjectMapper rejects unknown
 * properties.
 */
package com.drarenor.apigen.service;

import com.drarenor.apigen.dto.ResponseResult;
import com.drarenor.apigen.dto.config.ApiConfig;
import com.drarenor.apigen.utils.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * paramsMap 即发布配置本身的字段（与 /uc-api-config 的请求体相同）；get 与 delete 读取其中的 "id"。
 */
@Service
public class ApiConfigServiceImpl implements ApiConfigService {

    @Autowired
    private ApiConfigManageService apiConfigManageService;

    @Override
    public Object create(Map<String, String> header, Map<String, Object> paramsMap) {
        return ResponseResult.success(apiConfigManageService.create(toApiConfig(paramsMap)));
    }

    @Override
    public Object delete(Map<String, String> header, Map<String, Object> paramsMap) {
        // A missing id reaches the manage service as null. Success with null data is answered
        // unless the call throws.
        apiConfigManageService.delete((String) paramsMap.get("id"));
        return ResponseResult.success(null);
    }

    @Override
    public Object get(Map<String, String> header, Map<String, Object> paramsMap) {
        // The id must be a JSON string in the body; any other type fails this cast with
        // ClassCastException.
        ApiConfig config = apiConfigManageService.getById((String) paramsMap.get("id"));
        if (config == null) {
            // Not-found is reported inside the envelope as code 404; the EAI test reads that code
            // from the response body.
            return ResponseResult.error(404, "配置不存在");
        }
        return ResponseResult.success(config);
    }

    @Override
    public Object update(Map<String, String> header, Map<String, Object> paramsMap) {
        // The id has to be inside the body: the EAI test sends it as a field next to the changed
        // code.
        apiConfigManageService.update(toApiConfig(paramsMap));
        return ResponseResult.success(null);
    }

    @Override
    public Object getAll(Map<String, String> header, Map<String, Object> paramsMap) {
        return ResponseResult.success(apiConfigManageService.getAll());
    }

    private ApiConfig toApiConfig(Map<String, Object> paramsMap) {
        // Serialising the loose map and reading it back lets Jackson turn nested maps into typed
        // lists. For example, {"apiList":[{"ucApiName":"x"}]} becomes one ApiInfo.
        return JsonUtil.fromJson(JsonUtil.toJson(paramsMap), new TypeReference<ApiConfig>() {});
    }
}
