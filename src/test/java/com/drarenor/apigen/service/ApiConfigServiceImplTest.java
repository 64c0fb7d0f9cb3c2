/*
 * Runs config create, get, update, getAll and delete through POST /eai with the uc.api.config.*
 * service ids, reading the ResponseResult envelope. It also checks that creating a config
 * registers its API as a new ApiGen service.
 */
package com.drarenor.apigen.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.apigen.HostTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class ApiConfigServiceImplTest extends HostTestBase {

    @Test
    void configCrudOverEai() throws Exception {
        String config = "{\"code\":\"C6\",\"prod\":\"BM\",\"appId\":\"demo\","
                + "\"apiList\":[{\"ucApiName\":\"eaiconfig.get\",\"apiName\":\"wo.get\",\"prod\":\"bm-work-get\",\"apiType\":\"get\"}]}";
        JsonNode created = json(eai("uc.api.config.create", "UC", config).getBody());
        assertThat(created.get("code").asInt()).isEqualTo(200);
        String id = created.at("/data/id").asText();
        // The new ucApiName is already registered when the create call returns.
        assertThat(apiGenServiceIds()).contains("eaiconfig.get");

        String byId = "{\"id\":\"" + id + "\"}";
        assertThat(json(eai("uc.api.config.get", "UC", byId).getBody()).at("/data/apiList/0/ucApiName").asText()).isEqualTo("eaiconfig.get");
        // The update body gets the id as its first field and its code changed from C6 to C6b.
        eai("uc.api.config.update", "UC", config.replace("{\"code\":\"C6\"", "{\"id\":\"" + id + "\",\"code\":\"C6b\""));
        assertThat(json(eai("uc.api.config.get", "UC", byId).getBody()).at("/data/code").asText()).isEqualTo("C6b");
        assertThat(eai("uc.api.config.getAll", "UC", "{}").getBody()).contains(id);

        // Delete answers HTTP 200; the get that follows reports code 404 in the body.
        assertThat(eai("uc.api.config.delete", "UC", byId).getStatusCode()).isEqualTo(HttpStatus.OK);
        JsonNode missing = json(eai("uc.api.config.get", "UC", byId).getBody());
        assertThat(missing.get("code").asInt()).isEqualTo(404);
    }
}
