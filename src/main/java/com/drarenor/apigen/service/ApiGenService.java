/*
 * Declares the handler methods that generated API headers are mapped to. get, create, delete,
 * update and forward each take a header map and a parameter map; getApiGen takes no arguments.
 */
package com.drarenor.apigen.service;

import com.drarenor.app.service.DWService;

import java.util.Map;

public interface ApiGenService extends DWService {
    String getApiGen();

    String get(Map<String, String> header, Map<String, Object> paramsMap) throws Exception;

    String create(Map<String, String> header, Map<String, Object> paramsMap) throws Exception;

    String delete(Map<String, String> header, Map<String, Object> paramsMap) throws Exception;

    String update(Map<String, String> header, Map<String, Object> paramsMap) throws Exception;

    Map<String, Object> forward(Map<String, String> header, Map<String, Object> paramsMap);
}
