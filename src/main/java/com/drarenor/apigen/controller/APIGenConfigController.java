/*
 * Exposes REST endpoints under /api-gen-config for creating, updating, deleting and looking up API
 * generation configs. Each handler makes one APIGenConfigDao call and wraps the result in
 * ResponseResult. Only getById inspects the result, turning a missing record into an error result
 * with code 404.
 */
package com.drarenor.apigen.controller;

import com.drarenor.apigen.dto.APIGenConfig;
import com.drarenor.apigen.dto.ResponseResult;
import com.drarenor.apigen.service.APIGenConfigDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api-gen-config")
public class APIGenConfigController {

    @Autowired
    private APIGenConfigDao apiGenConfigDao;

    /**
     * 创建API配置
     */
    @PostMapping("/create")
    public ResponseResult<APIGenConfig> create(@RequestBody APIGenConfig config) {
        // The DAO returns the same config it was given, so the response echoes the request body
        // plus an id generated when the body had none.
        APIGenConfig created = apiGenConfigDao.create(config);
        return ResponseResult.success(created);
    }

    /**
     * 更新API配置
     */
    @PutMapping("/update/{id}")
    public ResponseResult<Void> update(@PathVariable String id, @RequestBody APIGenConfig config) {
        // The path id replaces any id in the body, because the DAO matches the row to change by
        // the config's id.
        config.setId(id);
        apiGenConfigDao.update(config);
        // Success is reported whether or not any row matched, since the DAO update returns nothing
        // the controller could check.
        return ResponseResult.success(null);
    }

    /**
     * 删除API配置
     */
    @DeleteMapping("/delete/{id}")
    public ResponseResult<Void> delete(@PathVariable String id) {
        // Deleting an id that does not exist is also reported as success.
        apiGenConfigDao.delete(id);
        return ResponseResult.success(null);
    }

    /**
     * 根据ID获取API配置
     */
    @GetMapping("/get/{id}")
    public ResponseResult<APIGenConfig> getById(@PathVariable String id) {
        APIGenConfig config = apiGenConfigDao.getById(id);
        // A null from the DAO means no row has this id.
        if (config == null) {
            return ResponseResult.error(404, "配置不存在");
        }
        return ResponseResult.success(config);
    }

    /**
     * 根据租户ID和应用ID获取配置列表
     */
    @GetMapping("/search")
    public ResponseResult<List<APIGenConfig>> getByTenantAndApp(
            @RequestParam Long tenantSid,
            @RequestParam String appId) {
        // Both query parameters are required by @RequestParam's default, so Spring rejects a
        // request missing either before this method runs.
        List<APIGenConfig> configs = apiGenConfigDao.getByTenantAndApp(tenantSid, appId);
        return ResponseResult.success(configs);
    }

    /**
     * 获取所有API配置
     */
    @GetMapping("/all")
    public ResponseResult<List<APIGenConfig>> getAll() {
        // Returns every stored config with no filtering or paging.
        List<APIGenConfig> configs = apiGenConfigDao.getAll();
        return ResponseResult.success(configs);
    }
}
