/*
 * Checks that creating, updating and deleting a config keeps three things in step: the ApiGen EAI
 * headers, the host's ESP registration and the load-balance metadata. It also checks that deleting
 * an unknown config id publishes no change event. @RecordApplicationEvents captures published
 * ApiConfigChangeEvent instances so they can be counted.
 */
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
        // Creating through publish registers registration.get with ESP straight away.
        ApiConfig config = publish("registration.get", "get", "bm-work-get", "response");
        assertThat(esp.registered()).contains("registration.get");
        ApiInfo create = new ApiInfo();
        create.setUcApiName("registration.create");
        // An entry with upper-case CREATE and no apiName or prod is still registered.
        create.setApiType("CREATE");
        config.getApiList().add(create);
        apiConfigManageService.update(config);
        // Updating twice with the same list must not duplicate headers; the frequency checks below
        // confirm this.
        apiConfigManageService.update(config);

        assertThat(Collections.frequency(apiGenServiceIds(), "registration.get")).isOne();
        assertThat(Collections.frequency(apiGenServiceIds(), "registration.create")).isOne();
        assertThat(esp.registered()).contains("registration.create");
        // The metadata entry for the added API is exactly the single value 132.
        assertThat(metadataService.getMetadata().get("registration.create")).containsExactly(132);

        assertThat(apiConfigManageService.findByApiName("registration.get")).isNotNull();
        // Renames the first entry in place. After the update the old name is gone from headers,
        // metadata and findByApiName, and the new name is present.
        config.getApiList().get(0).setUcApiName("registration.renamed");
        apiConfigManageService.update(config);
        assertThat(apiGenServiceIds()).contains("registration.renamed", "registration.create").doesNotContain("registration.get");
        assertThat(metadataService.getMetadata()).containsKeys("registration.renamed", "registration.create").doesNotContainKey("registration.get");
        assertThat(apiConfigManageService.findByApiName("registration.get")).isNull();

        // Deleting the config removes both of its services and their metadata entries.
        apiConfigManageService.delete(config.getId());
        assertThat(apiGenServiceIds()).doesNotContain("registration.renamed", "registration.create");
        assertThat(metadataService.getMetadata()).doesNotContainKeys("registration.renamed", "registration.create");
    }

    @Test
    void deleteReportsTheEspSideAsNotSupportedAndAnUnknownIdPublishesNothing() {
        ApiConfig config = publish("registration.gone", "get", "bm-work-get", "response");
        // Called directly with DELETE, the service reports success false with a not-supported
        // message for the ESP side, yet the ApiGen header is still removed.
        Map<String, Object> result = registrationService.handleApiConfigChange(config, "DELETE");
        assertThat(result.get("success")).isEqualTo(false);
        assertThat((String) result.get("message")).contains("暂不支持删除API");
        assertThat(apiGenServiceIds()).doesNotContain("registration.gone");

        // Counts events before deleting an unknown id; the count is unchanged afterwards, so no
        // event is published for it.
        long published = events.stream(ApiConfigChangeEvent.class).count();
        rest.delete("/uc-api-config/delete/no-such-id");
        assertThat(events.stream(ApiConfigChangeEvent.class).count()).isEqualTo(published);
    }
}
