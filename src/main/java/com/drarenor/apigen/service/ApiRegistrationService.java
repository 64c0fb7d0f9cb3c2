/*
 * Keeps three things in step with stored API configs: the framework's EAI header registry, the
 * dynamic service registrar and Nacos instance metadata. onApiConfigChange receives each
 * ApiConfigChangeEvent and first removes any APIs that an update dropped. It then calls
 * handleApiConfigChange, which rewrites the shared "ApiGen" header list, registers the config's
 * service IDs and pushes per-name metadata, merging the last two outcomes into one success and
 * message map. Each header maps an API name to a method of ApiGenServiceImpl chosen by that API's
 * type. handleApiConfigChange and updateNacosMetadata catch exceptions and return them as result
 * maps with success false.
 */
package com.drarenor.apigen.service;

import com.drarenor.apigen.dto.CustomDWEAIHeader;
import com.drarenor.apigen.dto.config.ApiConfig;
import com.drarenor.apigen.dto.config.ApiInfo;
import com.drarenor.apigen.event.ApiConfigChangeEvent;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.loadbalance.service.IUpdateMetadataService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class ApiRegistrationService {
    private static final Log log = LogFactory.getLog(ApiRegistrationService.class);
    
    @Autowired
    private DWEAIHeaderRepository eaiHeaderRepository;
    
    @Autowired
    private DWEAIServiceDynamicRegistrar eaiServiceRegistrar;
    
    @Autowired
    private IUpdateMetadataService updateMetadataService;
    
    // 常用常量定义
    private static final String SUCCESS_KEY = "success";
    private static final String MESSAGE_KEY = "message";
    
    /**
     * Spring calls this for every published ApiConfigChangeEvent; the result map from
     * handleApiConfigChange is discarded here.
     */
    @EventListener
    public void onApiConfigChange(ApiConfigChangeEvent event) {
        // 更新中改名或删去的API先移除，不再留在headers和元数据中；保留的API不动
        ApiConfig previous = event.getPreviousApiConfig();
        // When the event carries a previous config, which the update path supplies, its API list
        // is filtered in place down to the names missing from the new config, and only those are
        // deleted from the headers and metadata. E.g. old [a,b] and new [b,c] give kept [b,c] and
        // previous [a], so only a is removed here, while b and c are handled by the UPDATE below.
        // removeIf changes the list held inside the event's previous config object.
        if (previous != null && previous.getApiList() != null) {
            List<String> keptServiceIds = extractServiceIds(event.getApiConfig());
            previous.getApiList().removeIf(apiInfo -> keptServiceIds.contains(apiInfo.getUcApiName()));
            updateEaiHeaderRepository(previous, "DELETE");
            updateNacosMetadata(previous, "DELETE");
        }
        handleApiConfigChange(event.getApiConfig(), event.getChangeType());
    }

    /**
     * 处理API配置变更事件
     * @param apiConfig API配置信息
     * @param changeType 变更类型（CREATE, UPDATE, DELETE）
     * @return 处理结果
     */
    public Map<String, Object> handleApiConfigChange(ApiConfig apiConfig, String changeType) {
        // apiConfig must not be null, since it is dereferenced here, outside the try block.
        log.info("处理API配置变更，类型: " + changeType + ", 配置ID: " + apiConfig.getId());
        
        try {
            // 1. 更新headerRepository（包括自定义EAI头的管理）
            updateEaiHeaderRepository(apiConfig, changeType);
            
            // 2. 从API配置中提取所有需要注册的服务ID
            List<String> serviceIds = extractServiceIds(apiConfig);
            Map<String, Object> espResult;
            
            // 删除操作暂不实现
            if ("DELETE".equals(changeType)) {
                // For DELETE the headers and metadata are still removed, but the registrar is not
                // called and the ESP part reports failure, so the merged success is false for
                // every delete.
                log.warn("暂不支持删除API: " + apiConfig.getId());
                espResult = createErrorResult("暂不支持删除API: " + apiConfig.getId());
            } else if (serviceIds.isEmpty()) {
                log.warn("API配置中没有可注册的服务ID，配置ID: " + apiConfig.getId());
                // A config with no usable API names counts as a success, and nothing is
                // registered.
                espResult = createSuccessResult("没有可注册的服务");
            } else if (serviceIds.size() == 1) {
                // One name goes through registerSingleService and several through
                // registerMultipleServices; the merge below unboxes a Boolean under "success" from
                // whichever result comes back.
                espResult = eaiServiceRegistrar.registerSingleService(serviceIds.get(0));
            } else {
                espResult = eaiServiceRegistrar.registerMultipleServices(serviceIds);
            }
            
            // 3. 更新Nacos元数据
            Map<String, Object> nacosResult = updateNacosMetadata(apiConfig, changeType);
            
            // 4. 合并结果
            Map<String, Object> result = new HashMap<>();
            // Overall success is the AND of both parts: ESP true with Nacos false gives false, and
            // the message joins both as "ESP: ..., Nacos: ...". A missing success key throws
            // inside the try, and the catch turns it into an error result.
            result.put(SUCCESS_KEY, (Boolean)espResult.get(SUCCESS_KEY) && (Boolean)nacosResult.get(SUCCESS_KEY));
            result.put(MESSAGE_KEY, "ESP: " + espResult.get(MESSAGE_KEY) + ", Nacos: " + nacosResult.get(MESSAGE_KEY));
            
            return result;
        } catch (Exception e) {
            log.error("处理API配置变更失败，类型: " + changeType + ", 配置ID: " + apiConfig.getId(), e);
            return createErrorResult("处理API配置变更失败: " + e.getMessage());
        }
    }
    
    /**
     * 更新DWEAIHeaderRepository
     * 根据API配置变更，自动更新headers
     * @param apiConfig API配置
     * @param changeType 变更类型
     */
    private void updateEaiHeaderRepository(ApiConfig apiConfig, String changeType) {
        log.info("更新DWEAIHeaderRepository，变更类型: " + changeType + ", 配置ID: " + apiConfig.getId());
        
        // 获取现有headers
        List<DWEAIHeader> existingHeaders = new ArrayList<>();
        // All configs share the fixed key "ApiGen", so the whole list is read, edited and
        // registered back on every change.
        List<DWHeader> headerList = eaiHeaderRepository.getHeaders("ApiGen");
        
        // 将DWHeader转换为DWEAIHeader
        for (DWHeader header : headerList) {
            // Only DWEAIHeader entries are carried over, and other DWHeader kinds under this key
            // are not passed back to register.
            if (header instanceof DWEAIHeader) {
                existingHeaders.add((DWEAIHeader)header);
            }
        }
        log.info("获取到现有API Headers，数量: " + existingHeaders.size());
        
        // 处理删除或更新
        if ("DELETE".equals(changeType)) {
            // 删除与此配置相关的所有API
            removeConfigHeaders(existingHeaders, apiConfig);
        } else {
            // 更新或重新创建与此配置相关的headers
            updateConfigHeaders(existingHeaders, apiConfig);
        }
        
        // 重新注册到DWEAIHeaderRepository
        eaiHeaderRepository.register("ApiGen", existingHeaders);
        log.info("已更新DWEAIHeaderRepository，headers数量: " + existingHeaders.size());
    }
    
    /**
     * 删除与指定配置相关的所有EAI头
     * @param existingHeaders 现有的头列表
     * @param apiConfig API配置
     */
    private void removeConfigHeaders(List<DWEAIHeader> existingHeaders, ApiConfig apiConfig) {
        // A null API list removes nothing. Matching is by service name, so a header for the same
        // name that another config added is removed as well.
        if (apiConfig.getApiList() != null) {
            // 获取配置中的所有服务ID
            List<String> serviceIds = extractServiceIds(apiConfig);
            
            // 移除所有属于此配置的EAI头
            List<DWEAIHeader> updatedHeaders = existingHeaders.stream()
                .filter(header -> !serviceIds.contains(header.getServiceName()))
                .collect(Collectors.toList());
            
            // 更新列表
            existingHeaders.clear();
            existingHeaders.addAll(updatedHeaders);
            log.info("已从headers中移除配置相关的API，移除数量: " + serviceIds.size());
        }
    }
    
    /**
     * 更新或创建与指定配置相关的EAI头
     * @param existingHeaders 现有的头列表
     * @param apiConfig API配置
     */
    private void updateConfigHeaders(List<DWEAIHeader> existingHeaders, ApiConfig apiConfig) {
        // Removing this config's names before re-adding them means a repeated CREATE or UPDATE
        // replaces each header instead of adding a second copy.
        if (apiConfig.getApiList() != null) {
            // 1. 首先移除与此配置相关的所有EAI头
            removeConfigHeaders(existingHeaders, apiConfig);
            
            // 2. 重新添加配置中的所有API
            for (ApiInfo apiInfo : apiConfig.getApiList()) {
                if (apiInfo.getUcApiName() != null && !apiInfo.getUcApiName().isEmpty()) {
                    // 直接使用API名称作为EAI服务ID
                    String eaiServiceId = apiInfo.getUcApiName();

                    // 创建 DWEAIHeader
                    CustomDWEAIHeader header = new CustomDWEAIHeader(
                            "ApiGen",
                            eaiServiceId,
                            ApiGenService.class);
                    
                    // 为这个API类型映射方法
                    try {
                        Method method;
                        // 将 apiType 转为小写
                        String apiType = String.valueOf(apiInfo.getApiType()).toLowerCase();
                        
                        // 使用 switch 语句映射 apiType 到对应的方法
                        switch(apiType) {
                            case "create":
                                method = ApiGenServiceImpl.class.getMethod("create", Map.class, Map.class);
                                break;
                            case "get":
                                method = ApiGenServiceImpl.class.getMethod("get", Map.class, Map.class);
                                break;
                            case "delete":
                                method = ApiGenServiceImpl.class.getMethod("delete", Map.class, Map.class);
                                break;
                            case "update":
                                method = ApiGenServiceImpl.class.getMethod("update", Map.class, Map.class);
                                break;
                            case "forward":
                                method = ApiGenServiceImpl.class.getMethod("forward", Map.class, Map.class);
                                break;
                            default:
                                // 不支持的类型
                                log.warn("不支持的API类型: " + apiType);
                                // continue moves to the next ApiInfo, so an unsupported type gets
                                // no header and the header object already built for it is dropped.
                                continue;
                        }
                        // 把方法添加到 header 的 mappingMethods
                        header.addMappingMethod(method, false);
                        existingHeaders.add(header);
                        log.info("已添加API的EAI头: " + eaiServiceId + " 类型: " + apiType);
                    } catch (NoSuchMethodException e) {
                        log.error("为API类型 " + apiInfo.getApiType() + " 映射方法失败", e);
                    }
                }
            }
        }
    }
    
    /**
     * 更新Nacos元数据
     * @param apiConfig API配置信息
     * @param changeType 变更类型（CREATE, UPDATE, DELETE）
     * @return 处理结果
     */
    private Map<String, Object> updateNacosMetadata(ApiConfig apiConfig, String changeType) {
        try {
            log.info("更新Nacos元数据，变更类型: " + changeType + ", 配置ID: " + apiConfig.getId());
            
            // 创建元数据映射
            Map<String, int[]> metadata = new HashMap<>();
            
            // DELETE sends each name with a null value, while create and update send the same
            // one-element array for every name. Null or empty names are left out on both paths.
            if ("DELETE".equals(changeType)) {
                // 处理删除场景
                if (apiConfig.getApiList() != null) {
                    for (ApiInfo apiInfo : apiConfig.getApiList()) {
                        if (apiInfo.getUcApiName() != null && !apiInfo.getUcApiName().isEmpty()) {
                            // 将值设为null表示删除
                            metadata.put(apiInfo.getUcApiName(), null);
                            log.info("标记删除Nacos元数据: " + apiInfo.getUcApiName());
                        }
                    }
                }
            } else {
                // 处理创建或更新场景
                if (apiConfig.getApiList() != null) {
                    for (ApiInfo apiInfo : apiConfig.getApiList()) {
                        if (apiInfo.getUcApiName() != null && !apiInfo.getUcApiName().isEmpty()) {
                            int tag = 132; // 可根据业务需求设置不同标记值
                            metadata.put(apiInfo.getUcApiName(), new int[]{tag});
                            log.info("更新Nacos元数据: " + apiInfo.getUcApiName() + " 标记: " + tag);
                        }
                    }
                }
            }
            
            // 调用更新服务
            if (!metadata.isEmpty()) {
                updateMetadataService.updateInstanceMetadata(metadata);
                log.info("成功更新Nacos元数据，API数量: " + metadata.size());
                return createSuccessResult("成功更新Nacos元数据，API数量: " + metadata.size());
            } else {
                log.warn("没有API需要更新Nacos元数据");
                return createSuccessResult("没有API需要更新Nacos元数据");
            }
        } catch (Exception e) {
            // Any failure of the metadata service is logged and returned as a failure result,
            // which makes the merged success false.
            log.error("更新Nacos元数据失败: " + e.getMessage(), e);
            return createErrorResult("更新Nacos元数据失败: " + e.getMessage());
        }
    }
    
    /**
     * 从API配置中提取所有服务ID
     * @param apiConfig API配置
     * @return 服务ID列表
     */
    private List<String> extractServiceIds(ApiConfig apiConfig) {
        // Builds a new list on each call and skips null or empty names. A null config or a null
        // API list gives an empty list.
        List<String> serviceIds = new ArrayList<>();
        
        if (apiConfig != null && apiConfig.getApiList() != null) {
            for (ApiInfo apiInfo : apiConfig.getApiList()) {
                if (apiInfo.getUcApiName() != null && !apiInfo.getUcApiName().isEmpty()) {
                    serviceIds.add(apiInfo.getUcApiName());
                }
            }
        }
        
        return serviceIds;
    }
    
    /**
     * 创建成功结果
     */
    private Map<String, Object> createSuccessResult(String message) {
        // Both result builders use the same two keys that handleApiConfigChange reads when merging
        // results.
        Map<String, Object> result = new HashMap<>();
        result.put(SUCCESS_KEY, true);
        result.put(MESSAGE_KEY, message);
        return result;
    }
    
    /**
     * 创建错误结果
     */
    private Map<String, Object> createErrorResult(String message) {
        Map<String, Object> result = new HashMap<>();
        result.put(SUCCESS_KEY, false);
        result.put(MESSAGE_KEY, message);
        return result;
    }
}
