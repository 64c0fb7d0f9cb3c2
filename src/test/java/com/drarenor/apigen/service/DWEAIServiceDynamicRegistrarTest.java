/*
 * Runs DWEAIServiceDynamicRegistrar in the started host against its own ESP registration stub. It
 * covers a full register and reset, the refusal of blank ids, and a failure when the registration
 * URL is wrong.
 */
package com.drarenor.apigen.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.apigen.HostTestBase;
import com.drarenor.host.EspRegistrationController;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.server.LocalServerPort;

class DWEAIServiceDynamicRegistrarTest extends HostTestBase {

    @Autowired
    private DWEAIServiceDynamicRegistrar registrar;

    @Autowired
    private EspRegistrationController esp;

    /**
     * Port of the embedded server, used to aim the registration URL at this same application.
     */
    @LocalServerPort
    private int port;

    @Test
    void registerAndResetPostEveryRegisteredServiceToTheEsp() {
        assertThat(registrar.registerServices()).containsEntry("success", true);
        // The stub's id set is never cleared, so this checks inclusion rather than equality.
        assertThat(esp.registered()).containsAll(eaiHeaderRepository.getEaiServiceIdList()).contains("uc.api.config.getAll");
        assertThat(registrar.resetServices()).containsEntry("success", true).containsEntry("message", "注册成功");
    }

    @Test
    void blankIdsAreRefusedWithoutACall() {
        assertThat(registrar.registerSingleService(" ")).containsEntry("success", false).containsEntry("message", "服务ID不能为空");
        assertThat(registrar.registerMultipleServices(Arrays.asList(null, " ")))
                .containsEntry("success", false).containsEntry("message", "过滤后的服务ID列表为空");
    }

    @Test
    void aNon200AnswerIsAFailureWithStatusAndBody() {
        // EaiInfoUtils reads this setting through the Environment on each call, and the
        // Environment includes system properties. So the next registration goes to a path with no
        // handler, which is why a 404 is expected.
        System.setProperty("dw.eai.reg-url", "http://localhost:" + port + "/esp/missing");
        try {
            Map<String, Object> result = registrar.registerMultipleServices(Arrays.asList("a", " b "));
            assertThat(result).containsEntry("success", false).containsEntry("message", "注册失败，状态码: 404");
            assertThat((String) result.get("details")).contains("/esp/missing");
        } finally {
            // Cleared even when an assertion fails, so later tests use the configured URL again.
            System.clearProperty("dw.eai.reg-url");
        }
    }
}
