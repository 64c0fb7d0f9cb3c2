/*
 * Tests the /uc-api-config REST endpoints. Unlike the EAI path, they answer the bare config rather
 * than a ResponseResult envelope, so fields such as id and apiList are read at the root of the
 * JSON.
 */
package com.drarenor.apigen.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.apigen.HostTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

class ApiConfigControllerTest extends HostTestBase {

    /**
     * Sets the JSON content type so the raw string body is read as JSON.
     */
    private HttpEntity<String> body(String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(json, headers);
    }

    @Test
    void createGetUpdateListAndDeleteAConfig() throws Exception {
        String config = "{\"code\":\"C2\",\"prod\":\"BM\",\"appId\":\"demo\","
                + "\"apiList\":[{\"ucApiName\":\"controller.get\",\"apiName\":\"wo.get\",\"prod\":\"bm-work-get\",\"apiType\":\"get\"}],"
                + "\"extensionInfo\":[{\"caseTableName\":\"t_case\",\"caseObjectName\":\"std_data.parameter.wo_data\","
                + "\"busIds\":[{\"std_data.parameter.wo_data.wo_no\":\"wo_no\"}],\"mappingPolicy\":\"response\"}]}";
        String id = json(rest.postForObject("/uc-api-config/create", body(config), String.class)).get("id").asText();

        JsonNode stored = json(rest.getForObject("/uc-api-config/get/" + id, String.class));
        assertThat(stored.at("/apiList/0/ucApiName").asText()).isEqualTo("controller.get");
        // JSON pointers split only on slashes, so the dotted busIds key is one segment and its
        // value wo_no is read directly.
        assertThat(stored.at("/extensionInfo/0/busIds/0/std_data.parameter.wo_data.wo_no").asText()).isEqualTo("wo_no");
        // Reads the column directly to show that apiList is stored as JSON text, starting with the
        // first entry's ucApiName.
        assertThat(jdbc.queryForObject("SELECT api_list FROM T_API_CONFIG WHERE id = ?", String.class, id))
                .startsWith("[{\"ucApiName\":\"controller.get\"");

        // The replace turns code C2 into C2b. The body has no id, so the config to update is
        // chosen by the path.
        rest.exchange("/uc-api-config/update/" + id, HttpMethod.PUT, body(config.replace("C2", "C2b")), Void.class);
        assertThat(json(rest.getForObject("/uc-api-config/get/" + id, String.class)).get("code").asText()).isEqualTo("C2b");
        assertThat(rest.getForObject("/uc-api-config/all", String.class)).contains(id);

        rest.delete("/uc-api-config/delete/" + id);
        // Here a missing config gives HTTP 404 itself, whereas the EAI get reports 404 only inside
        // the body.
        assertThat(rest.getForEntity("/uc-api-config/get/" + id, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }
}
