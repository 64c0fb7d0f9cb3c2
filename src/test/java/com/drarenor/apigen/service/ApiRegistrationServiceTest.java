package com.drarenor.apigen.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.apigen.HostTestBase;
import com.drarenor.apigen.dto.config.ApiConfig;
import com.drarenor.apigen.dto.config.ApiInfo;
import com.drarenor.apigen.event.ApiConfigChangeEvent;
import com.drarenor.host.EspRegistrationController;
import com.drarenor.loadbalance.service.UpdateMetadataServiceImpl;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;

@RecordApplicationEvents
class ApiRegistrationServiceTest extends HostTestBase {

    @Autowired
    private EspRegistrationController esp;

    @Autowired
    private UpdateMetadataServiceImpl metadataService;

    @Autowired
    private ApiRegistrationService registrationService;

    @Autowired
    private ApplicationEvents events;

    @Test
    void createUpdateAndDeleteReRegisterTheConfigsApis() {
        ApiConfig config = publish("j3.get", "get", "bm-work-get", "response");
        assertThat(esp.registered()).contains("j3.get");
        ApiInfo create = new ApiInfo();
        create.setUcApiName("j3.create");
        create.setApiType("CREATE");
        config.getApiList().add(create);
        apiConfigManageService.update(config);
        apiConfigManageService.update(config);

        assertThat(Collections.frequency(apiGenServiceIds(), "j3.get")).isOne();
        assertThat(Collections.frequency(apiGenServiceIds(), "j3.create")).isOne();
        assertThat(esp.registered()).contains("j3.create");
        assertThat(metadataService.getMetadata().get("j3.create")).containsExactly(132);

        assertThat(apiConfigManageService.findByApiName("j3.get")).isNotNull();
        config.getApiList().get(0).setUcApiName("j3.renamed");
        apiConfigManageService.update(config);
        assertThat(apiGenServiceIds()).contains("j3.renamed", "j3.create").doesNotContain("j3.get");
        assertThat(metadataService.getMetadata()).containsKeys("j3.renamed", "j3.create").doesNotContainKey("j3.get");
        assertThat(apiConfigManageService.findByApiName("j3.get")).isNull();

        apiConfigManageService.delete(config.getId());
        assertThat(apiGenServiceIds()).doesNotContain("j3.renamed", "j3.create");
        assertThat(metadataService.getMetadata()).doesNotContainKeys("j3.renamed", "j3.create");
    }

    @Test
    void deleteReportsTheEspSideAsNotSupportedAndAnUnknownIdPublishesNothing() {
        ApiConfig config = publish("j3.gone", "get", "bm-work-get", "response");
        Map<String, Object> result = registrationService.handleApiConfigChange(config, "DELETE");
        assertThat(result.get("success")).isEqualTo(false);
        assertThat((String) result.get("message")).contains("暂不支持删除API");
        assertThat(apiGenServiceIds()).doesNotContain("j3.gone");

        long published = events.stream(ApiConfigChangeEvent.class).count();
        rest.delete("/uc-api-config/delete/no-such-id");
        assertThat(events.stream(ApiConfigChangeEvent.class).count()).isEqualTo(published);
    }
}
