/*
 * Calls published APIs of each type through POST /eai and checks both the answer and the resulting
 * rows in t_case. Each test publishes its own ucApiName through HostTestBase.publish, with case
 * objects at std_data.parameter.wo_data keyed by wo_no, and targets the bm-work-get or
 * bm-work-create mock. In most calls the digi-service prod is UC. Only the test without a stored
 * config uses prod as the forward target.
 */
package com.drarenor.apigen.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.apigen.HostTestBase;
import com.drarenor.apigen.dto.CustomDWEAIHeader;
import com.drarenor.app.container.DWHeader;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

/**
 * The published APIs through POST /eai, forwarded to the BM mock, with case rows in t_case.
 */
class ApiGenServiceImplTest extends HostTestBase {

    /**
     * The wo_no of the sample work order that bm-work-get answers.
     */
    private static final String SAMPLE_WO = "WO202502070001";

    @BeforeEach
    void caseTable() {
        // The table is made by the test, with one case-data column, priority. IF NOT EXISTS lets
        // it run before every test.
        jdbc.execute("CREATE TABLE IF NOT EXISTS t_case (id VARCHAR(64) PRIMARY KEY, wo_no VARCHAR(64), priority VARCHAR(32))");
        // Emptied before each test because the shared context keeps rows between tests.
        jdbc.update("DELETE FROM t_case");
    }

    /**
     * Wraps the given order objects in the std_data.parameter.wo_data array that the mock and the
     * case rule both use.
     */
    private static String workOrders(String items) {
        return "{\"std_data\":{\"parameter\":{\"wo_data\":[" + items + "]}}}";
    }

    private List<Map<String, Object>> caseRows(String woNo) {
        return jdbc.queryForList("SELECT * FROM t_case WHERE wo_no = ?", woNo);
    }

    @Test
    void forwardAnswersTheProductsStatusHeadersBodyAndSnapshot() throws Exception {
        // Forward wraps the product's answer. It returns the status code, headers and body, plus
        // the caller's digi-service snapshot, whose apiName is the called ucApiName.
        publish("forward.wo", "forward", "bm-work-get", "response");
        JsonNode answer = json(eai("forward.wo", "UC", "{}").getBody());
        assertThat(answer.get("statusCode").asInt()).isEqualTo(200);
        assertThat(answer.at("/headers/Content-Type").asText()).startsWith("application/json");
        assertThat(answer.at("/body/std_data/parameter/wo_data/0/wo_no").asText()).isEqualTo(SAMPLE_WO);
        assertThat(answer.at("/snapshot/apiName").asText()).isEqualTo("forward.wo");
    }

    @Test
    void getMergesTheCaseRowsOfTheAnswersWorkOrders() throws Exception {
        // With response policy, get looks up case rows by each answered wo_no and merges their
        // columns into that order. Row c2 carries another wo_no and is not merged.
        publish("get.wo", "get", "bm-work-get", "response");
        jdbc.update("INSERT INTO t_case (id, wo_no, priority) VALUES ('c1', ?, 'high')", SAMPLE_WO);
        jdbc.update("INSERT INTO t_case (id, wo_no, priority) VALUES ('c2', 'WO-OTHER', 'low')");
        JsonNode workOrders = json(eai("get.wo", "UC", "{}").getBody()).at("/std_data/parameter/wo_data");
        assertThat(workOrders).hasSize(1);
        assertThat(workOrders.at("/0/priority").asText()).isEqualTo("high");
        // Product fields such as item_no stay next to the merged priority.
        assertThat(workOrders.at("/0/item_no").asText()).isEqualTo("ITEM001");

        // Given no wo_data, bm-work-create answers an empty list, so get has nothing to merge and
        // returns it empty.
        publish("get.none", "get", "bm-work-create", "response");
        assertThat(json(eai("get.none", "UC", "{}").getBody()).at("/std_data/parameter/wo_data")).isEmpty();
    }

    @Test
    void createStoresTheCaseObjectUnderTheAnswersWorkOrderNumber() throws Exception {
        publish("create.wo", "create", "bm-work-create", "response");
        // The request has no wo_no. The mock numbers the order, and the case row is found under
        // the number in the answer, holding priority high.
        JsonNode answer = json(eai("create.wo", "UC", workOrders("{\"priority\":\"high\"}")).getBody());
        String woNo = answer.at("/std_data/parameter/wo_data/0/wo_no").asText();
        assertThat(caseRows(woNo)).singleElement().satisfies(row -> assertThat(row.get("priority")).isEqualTo("high"));
    }

    @Test
    void updateReplacesTheCaseRows() {
        // With request policy, the key is the wo_no sent in the body, WO-U1.
        publish("update.wo", "update", "bm-work-create", "request");
        jdbc.update("INSERT INTO t_case (id, wo_no, priority) VALUES ('old', 'WO-U1', 'high')");
        assertThat(eai("update.wo", "UC", workOrders("{\"wo_no\":\"WO-U1\",\"priority\":\"low\"}")).getStatusCodeValue()).isEqualTo(200);
        // The old row is gone and a single new row with a different id holds low, so update
        // deletes and inserts rather than changing in place.
        assertThat(caseRows("WO-U1")).singleElement().satisfies(row -> {
            assertThat(row.get("priority")).isEqualTo("low");
            assertThat(row.get("id")).isNotEqualTo("old");
        });
    }

    @Test
    void deleteRemovesOnlyTheCaseRowsOfTheWorkOrders() {
        publish("delete.wo", "delete", "bm-work-create", "request");
        jdbc.update("INSERT INTO t_case (id, wo_no, priority) VALUES ('d1', 'WO-D1', 'high')");
        jdbc.update("INSERT INTO t_case (id, wo_no, priority) VALUES ('d2', 'WO-D2', 'high')");
        // Only WO-D1 is named, so only its row is deleted and WO-D2 stays.
        eai("delete.wo", "UC", workOrders("{\"wo_no\":\"WO-D1\"}"));
        assertThat(caseRows("WO-D1")).isEmpty();
        assertThat(caseRows("WO-D2")).hasSize(1);

        // An order without wo_no matches no row, so nothing is deleted even though the priority
        // value matches.
        eai("delete.wo", "UC", workOrders("{\"priority\":\"high\"}"));
        assertThat(caseRows("WO-D2")).hasSize(1);
    }

    @Test
    void requestPolicyTakesTheWorkOrderNumberFromTheRequest() {
        publish("create.request", "create", "bm-work-create", "request");
        // The row is found under WO-R1, the number sent in the request.
        eai("create.request", "UC", workOrders("{\"wo_no\":\"WO-R1\",\"priority\":\"mid\"}"));
        assertThat(caseRows("WO-R1")).singleElement().satisfies(row -> assertThat(row.get("priority")).isEqualTo("mid"));
    }

    @Test
    void anInvalidCaseColumnIsRefused() {
        publish("create.invalid", "create", "bm-work-create", "response");
        // A case field name that is not a plain column name is refused. The call fails with a 5xx
        // that names the column, and t_case stays empty.
        ResponseEntity<String> answer = eai("create.invalid", "UC", workOrders("{\"priority; DROP\":\"x\"}"));
        assertThat(answer.getStatusCode().is5xxServerError()).isTrue();
        assertThat(answer.getBody()).contains("Invalid column name: priority; DROP");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM t_case", Integer.class)).isZero();
    }

    @Test
    void aProductWithoutRouteFailsTheCall() {
        // bm-nowhere has no route, so forwarding fails with a 5xx whose body names that product.
        publish("forward.noroute", "forward", "bm-nowhere", "response");
        ResponseEntity<String> answer = eai("forward.noroute", "UC", "{}");
        assertThat(answer.getStatusCode().is5xxServerError()).isTrue();
        assertThat(answer.getBody()).contains("bm-nowhere");
    }

    @Test
    void anApiWithoutStoredConfigAnswersTheProductsBodyUnchanged() throws Exception {
        // Builds a header by hand for get.orphan, bound to the generation service's get method,
        // with no stored config behind it.
        CustomDWEAIHeader header = new CustomDWEAIHeader("ApiGen", "get.orphan", ApiGenService.class);
        header.addMappingMethod(ApiGenServiceImpl.class.getMethod("get", Map.class, Map.class), false);
        List<DWHeader> headers = eaiHeaderRepository.getHeaders("ApiGen");
        // Adds to the list returned by getHeaders and registers the whole list again under ApiGen.
        headers.add(header);
        eaiHeaderRepository.register("ApiGen", headers);
        jdbc.update("INSERT INTO t_case (id, wo_no, priority) VALUES ('o1', ?, 'high')", SAMPLE_WO);

        // prod here is the product. With no config for get.orphan, the call goes to bm-work-get,
        // and its body comes back with no case merge and no snapshot, even though a matching
        // t_case row exists.
        JsonNode answer = json(eai("get.orphan", "bm-work-get", "{}").getBody());
        assertThat(answer.at("/std_data/parameter/wo_data/0/wo_no").asText()).isEqualTo(SAMPLE_WO);
        assertThat(answer.at("/std_data/parameter/wo_data/0").has("priority")).isFalse();
        assertThat(answer.has("snapshot")).isFalse();
    }
}
