/*
 * Base for the integration tests. It boots the example host on a random port with
 * stored-config.sql loaded, and exposes HTTP, JDBC, the EAI header registry and the config manager
 * to subclasses. Its helpers send an EAI call, publish a config with one API, and list the ApiGen
 * service ids. Configs, headers and rows created by one test stay visible to later ones, and each
 * test uses its own ucApiName.
 */
package com.drarenor.apigen;

import com.drarenor.apigen.dto.config.ApiConfig;
import com.drarenor.apigen.service.ApiConfigManageService;
import com.drarenor.apigen.utils.JsonUtil;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.host.ExampleHostApplication;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The example host at a random port, with a config stored before start-up; every test class
 * shares this one context.
 */
@SpringBootTest(classes = ExampleHostApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.sql.init.data-locations=classpath:stored-config.sql")
public abstract class HostTestBase {

    /**
     * Reads response text in tests; it is separate from any mapper the host uses.
     */
    protected final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected DWEAIHeaderRepository eaiHeaderRepository;

    @Autowired
    protected ApiConfigManageService apiConfigManageService;

    /** POST /eai calling the EAI service {@code name}. */
    protected ResponseEntity<String> eai(String name, String prod, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The routing header is built by concatenation. For example, name forward.wo and prod UC
        // give {"name":"forward.wo","prod":"UC"}.
        headers.set("digi-service", "{\"name\":\"" + name + "\",\"prod\":\"" + prod + "\"}");
        return rest.postForEntity("/eai", new HttpEntity<>(body, headers), String.class);
    }

    protected JsonNode json(String text) throws Exception {
        return mapper.readTree(text);
    }

    /** Publishes one API whose case objects sit at wo_data, keyed by wo_no, in table t_case. */
    protected ApiConfig publish(String ucApiName, String apiType, String prod, String mappingPolicy) {
        // The JSON is written with single quotes, which are swapped for double quotes before
        // parsing, so no argument may contain a single quote. apiName is derived as wo.<apiType>;
        // apiType get gives wo.get.
        return apiConfigManageService.create(JsonUtil.fromJson(("{'apiList':[{'ucApiName':'" + ucApiName
                + "','apiName':'wo." + apiType + "','prod':'" + prod + "','apiType':'" + apiType + "'}],"
                + "'extensionInfo':[{'caseTableName':'t_case','caseObjectName':'std_data.parameter.wo_data',"
                + "'busIds':[{'std_data.parameter.wo_data.wo_no':'wo_no'}],'mappingPolicy':'" + mappingPolicy + "'}]}")
                .replace('\'', '"'), new TypeReference<ApiConfig>() {}));
    }

    /** The service ids of the "ApiGen" group, one per header. */
    protected List<String> apiGenServiceIds() {
        // The cast is needed because the repository returns DWHeader. Duplicates are kept, so
        // tests can count repeated registrations with Collections.frequency.
        return eaiHeaderRepository.getHeaders("ApiGen").stream()
                .map(header -> ((DWEAIHeader) header).getServiceName()).collect(Collectors.toList());
    }
}
