/*
 * Keeps a map from group name to service descriptors and answers lookups from it. Initialization
 * registers one "ApiGen" group with two entries: ApiGenService paired with ApiGenServiceImpl, and
 * ApiConfigService paired with ApiConfigServiceImpl. getService first checks accept, then finds
 * the group by the header's module name, then takes the first entry whose interface is exactly the
 * header's service type. init is both a PostConstruct method and called from afterPropertiesSet,
 * so it runs twice; each run replaces the group with a fresh list.
 */
package com.drarenor.apigen.config;

import com.drarenor.apigen.service.ApiConfigService;
import com.drarenor.apigen.service.ApiConfigServiceImpl;
import com.drarenor.apigen.service.ApiGenService;
import com.drarenor.apigen.service.ApiGenServiceImpl;
import com.drarenor.app.container.DWAbstractServiceRepository;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.DWMethod;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component
@DependsOn("dw-service-builder")
public class ApiGenServiceRepository extends DWAbstractServiceRepository<DWHeader> implements InitializingBean {

    /**
     * Keyed by group name. A later registration under the same name replaces the whole list rather
     * than merging into it.
     */
    private final Map<String, List<DWServiceInfo>> serviceMap = new HashMap<>();

    private static final Log log = LogFactory.getLog(ApiGenServiceRepository.class);

    @PostConstruct
    public void init() {
        try {
            List<DWServiceInfo> serviceList = new ArrayList<>();
            
            // 注册 ApiGenService
            DWServiceInfo serviceInfo = new DWServiceInfo(
                "ApiGen",
                ApiGenService.class,
                ApiGenServiceImpl.class
            );
            serviceList.add(serviceInfo);

            // 注册 ApiConfigService
            DWServiceInfo apiConfigServiceInfo = new DWServiceInfo(
                "ApiGen",
                ApiConfigService.class,
                ApiConfigServiceImpl.class
            );
            serviceList.add(apiConfigServiceInfo);
            
            // 将服务注册到 serviceMap 中
            serviceMap.put("ApiGen", serviceList);
            // register(String, List) below performs the same put, so the entry ends up as one list
            // either way.
            register("ApiGen", serviceList);
            log.info("========================= ApiGen dw service registered =========================");
        } catch (Exception e) {
            log.error("Failed to register ApiGen service", e);
            // Rethrown, so a failure here fails bean creation and therefore startup.
            throw new RuntimeException("Failed to register ApiGen service", e);
        }
    }

    @Override
    public DWService getService(DWHeader header, DWMethod method) throws Exception {
        if (!accept(header)) {
            return null;
        }

        // Example: a header with module "ApiGen" and service type ApiConfigService.class selects
        // the second entry.
        List<DWServiceInfo> serviceList = serviceMap.get(header.getModuleName());
        if (serviceList == null) {
            return null;
        }

        // Class objects are compared by identity. The header must carry the exact interface, not
        // the implementation class or a subtype.
        DWServiceInfo serviceInfo = serviceList.stream()
                .filter(s -> s.getInterfaceType() == header.getServiceType())
                .findFirst()
                .orElse(null);

        // Null means there is no matching descriptor; otherwise the descriptor's instance is
        // returned.
        return serviceInfo == null ? null : serviceInfo.getInstance();
    }

    @Override
    public void register(Map<String, List<DWServiceInfo>> services) {
        // putAll overwrites any existing group with the same key.
        serviceMap.putAll(services);
    }

    @Override
    public void register(String groupName, List<DWServiceInfo> services) {
        serviceMap.put(groupName, services);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs init a second time after the PostConstruct call.
        init();
    }
}
