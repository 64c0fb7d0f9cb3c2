/*
 * Defines the storage operations for API generation configs: insert, update and delete by id, plus
 * lookups by id, by tenant and app pair, by API name, or all rows together.
 */
package com.drarenor.apigen.service;

import com.drarenor.apigen.dto.APIGenConfig;

import java.util.List;

public interface APIGenConfigDao {
    /**
     * 创建API配置
     */
    APIGenConfig create(APIGenConfig config);

    /**
     * 更新API配置
     */
    void update(APIGenConfig config);

    /**
     * 删除API配置
     */
    void delete(String id);

    /**
     * 根据ID查询API配置
     */
    APIGenConfig getById(String id);

    /**
     * 根据租户ID和应用ID查询API配置列表
     */
    List<APIGenConfig> getByTenantAndApp(Long tenantSid, String appId);

    /**
     * 根据API名称查询API配置
     */
    APIGenConfig getByApiName(String apiName);

    /**
     * 获取所有API配置
     */
    List<APIGenConfig> getAll();
}
