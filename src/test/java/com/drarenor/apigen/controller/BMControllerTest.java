/*
 * Checks the mock product endpoints that published APIs forward to. work-create numbers each
 * submitted work order or reports E001 when there are none. work-get answers a fixed sample order.
 */
package com.drarenor.apigen.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.apigen.HostTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class BMControllerTest extends HostTestBase {

    @Test
    void workCreateNumbersEachWorkOrder() throws Exception {
        String request = "{\"std_data\":{\"parameter\":{\"wo_data\":[{\"item_no\":\"A\"},{\"item_no\":\"B\"}]}}}";
        // The request is sent as a parsed JsonNode, so it is serialised as JSON.
        JsonNode answer = json(rest.postForObject("/bm-mock/work-create", json(request), String.class));
        assertThat(answer.at("/std_data/execution/code").asText()).isEqualTo("0");
        assertThat(answer.at("/std_data/parameter/wo_data")).hasSize(2);
        // Each generated number is WO followed by twelve digits; here it is checked on the second
        // of the two orders.
        assertThat(answer.at("/std_data/parameter/wo_data/1/wo_no").asText()).matches("WO\\d{12}");
    }

    @Test
    void workCreateWithoutWorkOrdersAnswersE001() throws Exception {
        // A parameter object without wo_data gives execution code E001 and an empty wo_data list.
        JsonNode answer = json(rest.postForObject("/bm-mock/work-create", json("{\"std_data\":{\"parameter\":{}}}"), String.class));
        assertThat(answer.at("/std_data/execution/code").asText()).isEqualTo("E001");
        assertThat(answer.at("/std_data/parameter/wo_data")).isEmpty();
    }

    @Test
    void workGetAnswersTheSampleWorkOrder() throws Exception {
        // An empty map body is enough to get the sample answer.
        JsonNode answer = json(rest.postForObject("/bm-mock/work-get", Collections.emptyMap(), String.class));
        // The sample holds one work order, WO202502070001, with a nested wo_detail whose first
        // op_no is OP001.
        assertThat(answer.at("/std_data/parameter/total_results").asInt()).isOne();
        assertThat(answer.at("/std_data/parameter/wo_data/0/wo_no").asText()).isEqualTo("WO202502070001");
        assertThat(answer.at("/std_data/parameter/wo_data/0/wo_detail/0/op_no").asText()).isEqualTo("OP001");
    }
}
