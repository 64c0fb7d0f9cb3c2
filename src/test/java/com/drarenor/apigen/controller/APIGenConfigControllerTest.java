/*
 * Takes one APIGenConfig row through its whole REST lifecycle: create, get, search by tenant and
 * app, update, list and delete. Each answer is read from the data field of the response envelope.
 */
package com.drarenor.apigen.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.apigen.HostTestBase;
import com.drarenor.apigen.dto.APIGenConfig;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;

class APIGenConfigControllerTest extends HostTestBase {

    @Test
    void createGetSearchUpdateListAndDeleteAGenConfig() throws Exception {
        APIGenConfig config = new APIGenConfig();
        config.setTenantSid(42L);
        config.setAppId("app-search");
        config.setApiName("wo.get");
        config.setApiType("get");
        config.setExtensionInfo("{\"caseTableName\":\"t_case\"}");
        // The id is assigned by the server and read back from /data/id.
        String id = json(rest.postForObject("/api-gen-config/create", config, String.class)).at("/data/id").asText();

        JsonNode stored = json(rest.getForObject("/api-gen-config/get/" + id, String.class));
        assertThat(stored.at("/data/tenantSid").asLong()).isEqualTo(42L);
        // extensionInfo travels as an opaque string and comes back identical.
        assertThat(stored.at("/data/extensionInfo").asText()).isEqualTo("{\"caseTableName\":\"t_case\"}");
        JsonNode found = json(rest.getForObject("/api-gen-config/search?tenantSid=42&appId=app-search", String.class));
        assertThat(found.at("/data/0/apiName").asText()).isEqualTo("wo.get");
        // Tenant 43 shares the app id but returns an empty data list, so search filters on both
        // parameters.
        assertThat(json(rest.getForObject("/api-gen-config/search?tenantSid=43&appId=app-search", String.class)).get("data")).isEmpty();

        config.setApiType("create");
        // Update sends the whole bean again with only apiType changed, and the id is given in the
        // path.
        rest.put("/api-gen-config/update/" + id, new HttpEntity<>(config));
        assertThat(json(rest.getForObject("/api-gen-config/get/" + id, String.class)).at("/data/apiType").asText()).isEqualTo("create");
        assertThat(rest.getForObject("/api-gen-config/all", String.class)).contains(id);

        rest.delete("/api-gen-config/delete/" + id);
        JsonNode missing = json(rest.getForObject("/api-gen-config/get/" + id, String.class));
        // A deleted id answers code 404 in the body with data explicitly null.
        assertThat(missing.get("code").asInt()).isEqualTo(404);
        assertThat(missing.get("data").isNull()).isTrue();
    }
}
