/*
 * Registers services with a remote registration endpoint while the application is running. Each
 * public method builds a registration payload by passing EaiInfoUtils.getSrvRegInfo a supplier of
 * service IDs together with the shared properties. It posts that payload as JSON with the header
 * digi-action set to "reg" through the injected HTTP client, then turns the status code into a
 * result map. Every path returns a map with "success" and "message" keys, because exceptions are
 * caught rather than propagated. resetServices simply delegates to registerServices, so both send
 * the full ID list from the repository.
 */
package com.drarenor.apigen.service;

import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.entity.DWJsonEntity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ESP服务动态注册器
 * 用于在运行期间动态注册和更新ESP服务配置
 */
@Component
public class DWEAIServiceDynamicRegistrar {
    
    private static final Log log = LogFactory.getLog(DWEAIServiceDynamicRegistrar.class);
    
    /**
     * Supplies the complete list of service IDs, passed as a method reference so the list is
     * fetched only when getSrvRegInfo asks for it; only registerServices uses it.
     */
    @Autowired
    private DWEAIHeaderRepository eaiHeaderRepository;
    
    /**
     * Sends every registration POST; each call passes a new DWRequestOption(false).
     */
    @Autowired
    private DWHttpClient httpClient;
    
    /**
     * Configuration handed to getSrvRegInfo on every call, so all three methods build their
     * payloads from the same settings.
     */
    @Autowired
    private DWEAIProperties properties;
    
    /**
     * 动态注册ESP服务
     * 
     * @return 注册结果信息
     */
    public Map<String, Object> registerServices() {
        // Holds "success" and "message" on every path. It gains "details" on a non-200 response,
        // or "exception" when anything in the try block throws.
        Map<String, Object> result = new HashMap<>();
        
        // Failures while building the payload, resolving the URL, sending or reading the response
        // all land in the catch below, so callers always receive a map instead of an exception.
        try {
            log.info("ESP服务开始动态注册...");
            
            // 获取服务注册信息
            Map<String, Object> serviceInfo = EaiInfoUtils.getSrvRegInfo(
                eaiHeaderRepository::getEaiServiceIdList,
                properties
            );
            
            // 创建HTTP POST请求
            HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());
            
            // 设置请求体
            post.setEntity(new DWJsonEntity(serviceInfo));
            
            EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
            
            // 设置请求头
            post.addHeader("digi-action", "reg");
            
            // 发送请求
            HttpResponse response = httpClient.execute(post, new DWRequestOption(false));
            
            // 检查响应状态
            int statusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success. A 201 or 204, for example, takes the failure
            // branch and stores the response body under "details".
            if (statusCode != 200) {
                String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                log.error("ESP服务动态注册过程中出现错误...");
                log.error(responseBody);
                
                result.put("success", false);
                result.put("message", "注册失败，状态码: " + statusCode);
                result.put("details", responseBody);
            } else {
                // 成功注册
                log.info("ESP服务已成功动态注册");
                
                result.put("success", true);
                result.put("message", "注册成功");
            }
            
        } catch (Exception e) {
            // Caught failures are marked with the exception class name under "exception", while
            // non-200 replies carry "details" instead. Callers can use this to tell a transport or
            // build error from a rejected request.
            log.error("ESP服务动态注册异常", e);
            result.put("success", false);
            result.put("message", "注册异常: " + e.getMessage());
            result.put("exception", e.getClass().getName());
        }
        
        return result;
    }
    
    /**
     * 注册单个服务
     * 
     * @param serviceId 要注册的服务ID
     * @return 注册结果信息
     */
    public Map<String, Object> registerSingleService(String serviceId) {
        Map<String, Object> result = new HashMap<>();
        
        // Null, empty and whitespace-only IDs are rejected before any HTTP call. For example, "
        // " trims to "" and returns a failure map immediately.
        if (serviceId == null || serviceId.trim().isEmpty()) {
            result.put("success", false);
            result.put("message", "服务ID不能为空");
            return result;
        }
        
        try {
            log.info("开始动态注册单个ESP服务: " + serviceId);
            
            // 获取服务注册信息，只包含指定的服务
            final String finalServiceId = serviceId.trim();
            // The supplier returns a one-element list holding the trimmed ID, so the payload
            // covers only that service rather than the repository's full list.
            Map<String, Object> serviceInfo = EaiInfoUtils.getSrvRegInfo(
                () -> Collections.singletonList(finalServiceId),
                properties
            );
            
            // 创建HTTP POST请求
            HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());
            
            // 设置请求体
            post.setEntity(new DWJsonEntity(serviceInfo));
            
            EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
            
            // 设置请求头
            post.addHeader("digi-action", "reg");
            
            // 发送请求
            HttpResponse response = httpClient.execute(post, new DWRequestOption(false));
            
            // 检查响应状态
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                // The log messages use the ID as passed in, untrimmed, while the payload uses the
                // trimmed form.
                log.error("单个ESP服务动态注册过程中出现错误，服务ID: " + serviceId);
                log.error(responseBody);
                
                result.put("success", false);
                result.put("message", "注册失败，状态码: " + statusCode);
                result.put("details", responseBody);
            } else {
                // 成功注册
                log.info("单个ESP服务已成功动态注册，服务ID: " + serviceId);
                
                result.put("success", true);
                result.put("message", "注册成功");
            }
            
        } catch (Exception e) {
            log.error("单个ESP服务动态注册异常，服务ID: " + serviceId, e);
            result.put("success", false);
            result.put("message", "注册异常: " + e.getMessage());
            result.put("exception", e.getClass().getName());
        }
        
        return result;
    }
    
    /**
     * 注册多个指定的服务
     * 
     * @param serviceIds 要注册的服务ID列表
     * @return 注册结果信息
     */
    public Map<String, Object> registerMultipleServices(List<String> serviceIds) {
        Map<String, Object> result = new HashMap<>();
        
        // The list is checked for null or emptiness first; individual blank entries are removed in
        // the loop below.
        if (serviceIds == null || serviceIds.isEmpty()) {
            result.put("success", false);
            result.put("message", "服务ID列表不能为空");
            return result;
        }
        
        try {
            // The count logged here is the raw list size before filtering, so it can exceed the
            // registeredCount reported on success.
            log.info("开始动态注册多个ESP服务，数量: " + serviceIds.size());
            
            // 过滤掉空的ID
            final List<String> finalServiceIds = new ArrayList<>();
            // Entries are trimmed, and null or blank entries are dropped, while their order and
            // any duplicates are kept. For example, [" a ", null, "", "b", "b"] becomes ["a", "b",
            // "b"].
            for (String id : serviceIds) {
                if (id != null && !id.trim().isEmpty()) {
                    finalServiceIds.add(id.trim());
                }
            }
            
            // A non-empty input made up only of blank entries fails here, with a message distinct
            // from the empty-input case, again before any request is sent.
            if (finalServiceIds.isEmpty()) {
                result.put("success", false);
                result.put("message", "过滤后的服务ID列表为空");
                return result;
            }
            
            // 获取服务注册信息，包含指定的服务列表
            Map<String, Object> serviceInfo = EaiInfoUtils.getSrvRegInfo(
                () -> finalServiceIds,
                properties
            );
            
            // 创建HTTP POST请求
            HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());
            
            // 设置请求体
            post.setEntity(new DWJsonEntity(serviceInfo));
            
            EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
            
            // 设置请求头
            post.addHeader("digi-action", "reg");
            
            // 发送请求
            HttpResponse response = httpClient.execute(post, new DWRequestOption(false));
            
            // 检查响应状态
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                log.error("多个ESP服务动态注册过程中出现错误");
                log.error(responseBody);
                
                result.put("success", false);
                result.put("message", "注册失败，状态码: " + statusCode);
                result.put("details", responseBody);
            } else {
                // 成功注册
                log.info("多个ESP服务已成功动态注册，服务数量: " + finalServiceIds.size());
                
                result.put("success", true);
                result.put("message", "注册成功");
                // Only the success branch reports the filtered IDs and their count. In the example
                // above, that is 3 and ["a", "b", "b"].
                result.put("registeredCount", finalServiceIds.size());
                result.put("registeredServices", finalServiceIds);
            }
            
        } catch (Exception e) {
            log.error("多个ESP服务动态注册异常", e);
            result.put("success", false);
            result.put("message", "注册异常: " + e.getMessage());
            result.put("exception", e.getClass().getName());
        }
        
        return result;
    }
    
    /**
     * 重新注册所有服务
     * 
     * @return 注册结果信息
     */
    public Map<String, Object> resetServices() {
        // 重新注册所有服务
        return registerServices();
    }
}
