/*
 * Stores API publishing configs as rows of one table, with the API list and extension info kept as
 * JSON text columns, and answers lookups by API name from an in-memory cache that is filled on
 * demand. Each write changes the row, then evicts cache entries for the API names involved, then
 * publishes an ApiConfigChangeEvent with the config and a change type, so listeners see the
 * database already updated. Reads rebuild ApiConfig objects through convertToApiConfig. A name
 * lookup that misses the cache scans every config.
 */
package com.drarenor.apigen.service;

import com.drarenor.apigen.dto.config.ApiConfig;
import com.drarenor.apigen.dto.config.ApiInfo;
import com.drarenor.apigen.dto.config.ExtensionInfo;
import com.drarenor.apigen.event.ApiConfigChangeEvent;
import com.drarenor.apigen.utils.JsonUtil;
import com.drarenor.app.dao.generic.DWGenericDao;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Repository;

@Repository
public class ApiConfigManageServiceImpl implements ApiConfigManageService {
    
    private static final String TABLE_NAME = "T_API_CONFIG";
    private static final Log log = LogFactory.getLog(ApiConfigManageServiceImpl.class);
    
    @Autowired private DWGenericDao genericDao;
    
    @Autowired
    private ApplicationEventPublisher eventPublisher;
    
    // 缓存API名称到配置的映射，提高查询性能
    private final Map<String, Map<String, Object>> apiNameCache = new ConcurrentHashMap<>();
    
    @Override
    public ApiConfig create(ApiConfig apiConfig) {
        // A caller-supplied id is kept and only a null id is replaced with a random UUID; the same
        // object is returned with its id set.
        if (apiConfig.getId() == null) {
            apiConfig.setId(UUID.randomUUID().toString());
        }
        
        String sql = "INSERT INTO " + TABLE_NAME + " (id, code, prod, app_id, api_list, extension_info) " +
                " VALUES (?, ?, ?, ?, ?, ?)";
        
        // genericDao.update also runs the INSERT; api_list and extension_info are written as JSON
        // text, which convertToApiConfig parses back.
        genericDao.update(sql, new Object[]{
            apiConfig.getId(),
            apiConfig.getCode(),
            apiConfig.getProd(),
            apiConfig.getAppId(),
            JsonUtil.toJson(apiConfig.getApiList()),
            JsonUtil.toJson(apiConfig.getExtensionInfo())
        });
        
        // 清除相关的API缓存
        clearApiNameCache(apiConfig);
        
        // The event is published after the row is written and the cache is cleared, so listeners
        // such as ApiRegistrationService act on the stored state.
        log.info("发布API配置创建事件，配置ID：" + apiConfig.getId());
        
        // 发布创建事件
        eventPublisher.publishEvent(new ApiConfigChangeEvent(this, apiConfig, "CREATE"));
        
        return apiConfig;
    }
    
    @Override
    public void update(ApiConfig apiConfig) {
        // The stored row is read before the UPDATE so that previousConfig holds the old API names.
        // It is null when no row has this id, and the UPDATE then matches nothing.
        ApiConfig previousConfig = getById(apiConfig.getId());
        String sql = "UPDATE " + TABLE_NAME + " SET code = ?, prod = ?," +
                " app_id = ?, api_list = ?, extension_info = ? " +
                " WHERE id = ?";
        
        genericDao.update(sql, new Object[]{
            apiConfig.getCode(),
            apiConfig.getProd(),
            apiConfig.getAppId(),
            JsonUtil.toJson(apiConfig.getApiList()),
            JsonUtil.toJson(apiConfig.getExtensionInfo()),
            apiConfig.getId()
        });
        
        // 清除相关的API缓存，包括更新前的API名称
        clearApiNameCache(apiConfig);
        // Both the new and the old name sets are evicted, so a renamed API does not keep a cached
        // entry under its old name; e.g. old [a,b] and new [b,c] remove a, b and c.
        if (previousConfig != null) {
            clearApiNameCache(previousConfig);
        }
        
        // The update event also carries previousConfig, which the listener uses to drop APIs that
        // are no longer listed.
        log.info("发布API配置更新事件，配置ID：" + apiConfig.getId());
        
        // 发布更新事件
        eventPublisher.publishEvent(new ApiConfigChangeEvent(this, apiConfig, "UPDATE", previousConfig));
    }
    
    @Override
    public void delete(String id) {
        // 先获取配置信息，用于事件发布
        ApiConfig apiConfig = getById(id);
        // An unknown id makes delete a silent no-op: no SQL runs, the cache is untouched and no
        // event is published.
        if (apiConfig != null) {
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = ?";
            genericDao.update(sql, new Object[]{id});
            
            // 清除相关的API缓存
            clearApiNameCache(apiConfig);
            
            log.info("发布API配置删除事件，配置ID：" + id);
            
            // 发布删除事件
            eventPublisher.publishEvent(new ApiConfigChangeEvent(this, apiConfig, "DELETE"));
        }
    }
    
    @Override
    public ApiConfig getById(String id) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE id = ?";
        List<Map<String, Object>> results = genericDao.select(sql, new Object[]{id});
        
        // Only the first row is converted. With no rows the result is null, which update and
        // delete both check.
        return results.isEmpty() ? null : convertToApiConfig(results.get(0));
    }
    
    @Override
    public List<ApiConfig> getAll() {
        String sql = "SELECT * FROM " + TABLE_NAME;
        List<Map<String, Object>> results = genericDao.select(sql, new Object[]{});
        
        // Reads the whole table on every call; findByApiName relies on this for its cache-miss
        // scan.
        return results.stream()
            .map(this::convertToApiConfig)
            .collect(Collectors.toList());
    }
    
    @Override
    public Map<String, Object> findByApiName(String apiName) {
        // 检查缓存
        Map<String, Object> cached = apiNameCache.get(apiName);
        // A cache hit returns the same map instance that earlier callers received.
        if (cached != null) {
            return cached;
        }
        
        // 缓存未命中，查询数据库
        List<ApiConfig> allConfigs = getAll();
        // Configs are scanned in the order getAll returns them, and the first ApiInfo whose
        // ucApiName equals apiName wins, so the same name in a later config is never returned.
        // Misses are not cached, so each one rescans the table.
        for (ApiConfig config : allConfigs) {
            if (config.getApiList() != null) {
                for (ApiInfo apiInfo : config.getApiList()) {
                    // A null apiName never gets here, since get on a ConcurrentHashMap
                    // rejects null first.
                    if (apiName.equals(apiInfo.getUcApiName())) {
                        // 找到匹配的配置和API信息，缓存结果
                        Map<String, Object> result = new HashMap<>();
                        result.put("config", config);
                        result.put("apiInfo", apiInfo);
                        apiNameCache.put(apiName, result);
                        return result;
                    }
                }
            }
        }
        
        return null;
    }
    
    private ApiConfig convertToApiConfig(Map<String, Object> row) {
        ApiConfig config = new ApiConfig();
        config.setId((String) row.get("id"));
        config.setCode((String) row.get("code"));
        config.setProd((String) row.get("prod"));
        config.setAppId((String) row.get("app_id"));
        
        // 转换复杂字段
        String apiListJson = (String) row.get("api_list");
        // A NULL column leaves apiList null, which is why the other methods null-check getApiList.
        if (apiListJson != null) {
            config.setApiList(JsonUtil.fromJson(apiListJson, new TypeReference<List<ApiInfo>>() {}));
        }
        
        String extensionInfoJson = (String) row.get("extension_info");
        if (extensionInfoJson != null) {
            config.setExtensionInfo(JsonUtil.fromJson(extensionInfoJson, new TypeReference<List<ExtensionInfo>>() {}));
        }
        
        return config;
    }
    
    /**
     * 清除与指定配置相关的API名称缓存
     * @param config 发布配置
     */
    private void clearApiNameCache(ApiConfig config) {
        // Entries with a null ucApiName are skipped because ConcurrentHashMap.remove rejects a
        // null key.
        if (config.getApiList() != null) {
            for (ApiInfo apiInfo : config.getApiList()) {
                if (apiInfo.getUcApiName() != null) {
                    apiNameCache.remove(apiInfo.getUcApiName());
                }
            }
        }
    }
}
