/*
 * Declares create, read, update and delete operations on API publishing configs, plus a lookup
 * that returns the config and the matching API entry for an API name.
 */
package com.drarenor.apigen.service;

import com.drarenor.apigen.dto.config.ApiConfig;

import java.util.List;
import java.util.Map;

public interface ApiConfigManageService {
    ApiConfig create(ApiConfig apiConfig);
    void update(ApiConfig apiConfig);
    void delete(String id);
    ApiConfig getById(String id);
    List<ApiConfig> getAll();
    
    /**
     * 根据API名称查找匹配的发布配置
     * @param apiName EAI服务ID
     * @return 返回包含发布配置和匹配的ApiInfo的Map，若不匹配返回null
     */
    Map<String, Object> findByApiName(String apiName);
}
