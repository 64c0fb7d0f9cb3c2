/*
 * Implements the config DAO against table T_API_GEN_CONFIG by running parameterized SQL through
 * DWGenericDao. Writes go through its update method, and reads go through select, which maps rows
 * onto APIGenConfig. The table name is a fixed constant joined into each statement, and every
 * value is bound as a ? parameter. Single-row lookups take the first row of a select and return
 * null when nothing matches.
 */
package com.drarenor.apigen.service;

import com.drarenor.apigen.dto.APIGenConfig;
import com.drarenor.app.dao.generic.DWGenericDao;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class APIGenConfigDaoImpl implements APIGenConfigDao {

    private static final String TABLE_NAME = "T_API_GEN_CONFIG";

    @Autowired
    private DWGenericDao genericDao;

    @Override
    public APIGenConfig create(APIGenConfig config) {
        // An id is generated only when the caller leaves it null, so a caller-supplied id is
        // inserted unchanged.
        if (config.getId() == null) {
            config.setId(UUID.randomUUID().toString());
        }

        String sql = "INSERT INTO " + TABLE_NAME +
                " (id, tenantsid, appid, api_name, api_type, extension_info) " +
                " VALUES (?, ?, ?, ?, ?, ?)";

        // The argument order must match the column list above, id first through extension_info
        // last.
        genericDao.update(sql,
            config.getId(),
            config.getTenantSid(),
            config.getAppId(),
            config.getApiName(),
            config.getApiType(),
            config.getExtensionInfo()
        );

        // Returns the same instance, which now carries the generated id if one was assigned.
        return config;
    }

    @Override
    public void update(APIGenConfig config) {
        String sql = "UPDATE " + TABLE_NAME +
                " SET tenantsid = ?, appid = ?, api_name = ?, api_type = ?, " +
                "extension_info = ? WHERE id = ?";

        // Every listed column is set from the config, so any field left unset in the config is
        // written as it stands. The id is passed last to match the WHERE placeholder.
        genericDao.update(sql,
            config.getTenantSid(),
            config.getAppId(),
            config.getApiName(),
            config.getApiType(),
            config.getExtensionInfo(),
            config.getId()
        );
    }

    @Override
    public void delete(String id) {
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = ?";
        genericDao.update(sql, id);
    }

    @Override
    public APIGenConfig getById(String id) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE id = ?";
        List<APIGenConfig> results = genericDao.select(APIGenConfig.class, sql, id);
        // If several rows share the id, only the first returned row is used.
        return results.isEmpty() ? null : results.get(0);
    }

    @Override
    public List<APIGenConfig> getByTenantAndApp(Long tenantSid, String appId) {
        String sql = "SELECT * FROM " + TABLE_NAME +
                " WHERE tenantsid = ? AND appid = ?";
        return genericDao.select(APIGenConfig.class, sql, tenantSid, appId);
    }

    @Override
    public APIGenConfig getByApiName(String apiName) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE api_name = ?";
        List<APIGenConfig> results = genericDao.select(APIGenConfig.class, sql, apiName);
        // Nothing here keeps api_name unique, so when names repeat, the config returned is
        // whichever row the database lists first.
        return results.isEmpty() ? null : results.get(0);
    }

    @Override
    public List<APIGenConfig> getAll() {
        String sql = "SELECT * FROM " + TABLE_NAME;
        return genericDao.select(APIGenConfig.class, sql);
    }
}
