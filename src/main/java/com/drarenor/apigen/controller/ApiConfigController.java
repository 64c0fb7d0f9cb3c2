/*
 * Exposes REST endpoints under /uc-api-config, and each one passes its work to
 * ApiConfigManageService. Any exception is logged, with the id where one exists, and rethrown
 * wrapped in a RuntimeException. Error responses therefore come from Spring's default exception
 * handling, not from this class. Only getConfig turns a null result into a 404.
 */
package com.drarenor.apigen.controller;

import com.drarenor.apigen.dto.config.ApiConfig;
import com.drarenor.apigen.service.ApiConfigManageService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * CRUD endpoints over stored API configs. Each change publishes an ApiConfigChangeEvent, on which
 * ApiRegistrationService re-registers the config's EAI headers.
 */
@RestController
@RequestMapping("/uc-api-config")
public class ApiConfigController {

    private static final Log log = LogFactory.getLog(ApiConfigController.class);

    @Autowired
    private ApiConfigManageService apiConfigManageService;

    @PostMapping("/create")
    public ResponseEntity<ApiConfig> createConfig(@RequestBody ApiConfig config) {
        try {
            // The body is bound from JSON, and whatever the service's create returns is sent back
            // with status 200.
            ApiConfig createdConfig = apiConfigManageService.create(config);
            return ResponseEntity.ok(createdConfig);
        } catch (Exception e) {
            log.error("Failed to create API config", e);
            // The cause is kept on the wrapper. Uncaught, it reaches Spring's default error
            // handling, which normally answers with a server error.
            throw new RuntimeException("Failed to create API config", e);
        }
    }

    @PutMapping("/update/{id}")
    public ResponseEntity<Void> updateConfig(@PathVariable String id, @RequestBody ApiConfig config) {
        try {
            // The path id overwrites any id in the body, so the URL decides which config is
            // changed. For example, PUT /update/42 with body id "7" updates 42.
            config.setId(id);
            apiConfigManageService.update(config);
            // Returns 200 with an empty body. No existence check on the id is made here.
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            log.error("Failed to update API config with id: " + id, e);
            throw new RuntimeException("Failed to update API config", e);
        }
    }

    @DeleteMapping("/delete/{id}")
    public ResponseEntity<Void> deleteConfig(@PathVariable String id) {
        try {
            // Also answers 200 with no body. Whether a missing id is an error depends only on the
            // service.
            apiConfigManageService.delete(id);
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            log.error("Failed to delete API config with id: " + id, e);
            throw new RuntimeException("Failed to delete API config", e);
        }
    }

    @GetMapping("/get/{id}")
    public ResponseEntity<ApiConfig> getConfig(@PathVariable String id) {
        try {
            ApiConfig config = apiConfigManageService.getById(id);
            // A null result gives a 404 with an empty body. No other endpoint here maps a missing
            // config this way.
            if (config == null) {
                return ResponseEntity.notFound().build();
            }
            return ResponseEntity.ok(config);
        } catch (Exception e) {
            log.error("Failed to get API config with id: " + id, e);
            throw new RuntimeException("Failed to get API config", e);
        }
    }

    @GetMapping("/all")
    public ResponseEntity<List<ApiConfig>> getAllConfigs() {
        try {
            // Returns the full list as stored, with no paging or filtering.
            List<ApiConfig> configs = apiConfigManageService.getAll();
            return ResponseEntity.ok(configs);
        } catch (Exception e) {
            log.error("Failed to get all API configs", e);
            throw new RuntimeException("Failed to get API configs", e);
        }
    }
}
