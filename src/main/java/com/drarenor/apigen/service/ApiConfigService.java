/*
 * Exposes create, delete, get, update and list operations on API configs as EAI services under the
 * listed IDs. Each operation receives the request header map and a parameter map and returns an
 * untyped result.
 */
package com.drarenor.apigen.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

public interface ApiConfigService extends DWService {
    
    @EAIService(id = "uc.api.config.create")
    Object create(Map<String, String> header, Map<String, Object> paramsMap);

    @EAIService(id = "uc.api.config.delete")
    Object delete(Map<String, String> header, Map<String, Object> paramsMap);

    @EAIService(id = "uc.api.config.get")
    Object get(Map<String, String> header, Map<String, Object> paramsMap);

    @EAIService(id = "uc.api.config.update")
    Object update(Map<String, String> header, Map<String, Object> paramsMap);
    
    @EAIService(id = "uc.api.config.getAll")
    Object getAll(Map<String, String> header, Map<String, Object> paramsMap);
}
