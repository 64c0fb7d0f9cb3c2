/*
 * EAI header whose mapped handler methods can be set after construction. A service id taken from
 * stored config can thus be bound to a chosen implementation method before the header is
 * registered.
 */
package com.drarenor.apigen.dto;

import com.drarenor.app.container.DWMethod;
import com.drarenor.app.service.eai.DWEAIHeader;

import java.lang.reflect.Method;

/**
 * 运行时由发布配置生成的 EAI 头：服务 ID 与映射方法在注册前按配置指定。
 */
public class CustomDWEAIHeader extends DWEAIHeader {

    public CustomDWEAIHeader(String moduleName, String serviceName, Class<?> serviceType) {
        super(moduleName, serviceName, serviceType);
    }

    /**
     * @param replace true 时先清空已映射的方法
     */
    public void addMappingMethod(Method method, boolean replace) {
        if (replace) {
            getMappingMethods().clear();
        }
        // Without replace, the new method is added after any methods already mapped. Code that
        // reads the first mapping still sees the earlier method.
        getMappingMethods().add(new DWMethod(method));
    }
}
