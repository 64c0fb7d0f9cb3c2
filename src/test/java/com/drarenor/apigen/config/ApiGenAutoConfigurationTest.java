/*
 * Checks what start-up registered in the ApiGen group: the five built-in config services, plus one
 * header for each stored API with a supported type. It also checks that each header resolves to
 * the right service bean.
 */
package com.drarenor.apigen.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.apigen.HostTestBase;
import com.drarenor.apigen.service.ApiConfigServiceImpl;
import com.drarenor.apigen.service.ApiGenServiceImpl;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.service.eai.DWEAIHeader;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApiGenAutoConfigurationTest extends HostTestBase {

    @Autowired
    private ApiGenServiceRepository serviceRepository;

    @Autowired
    private ApiGenServiceImpl apiGenService;

    @Autowired
    private ApiConfigServiceImpl apiConfigService;

    @Test
    void startUpRegistersConfigServicesAndOneHeaderPerSupportedStoredApi() throws Exception {
        List<String> ids = apiGenServiceIds();
        assertThat(ids).contains("uc.api.config.create", "uc.api.config.get", "uc.api.config.update",
                "uc.api.config.delete", "uc.api.config.getAll");
        // Exactly one header each for stored.get and stored.create, so a stored API is never
        // registered twice at start-up.
        assertThat(Collections.frequency(ids, "stored.get")).isOne();
        assertThat(Collections.frequency(ids, "stored.create")).isOne();
        // Stored entries with type query, with no type, or with an empty name get no header.
        assertThat(ids).doesNotContain("stored.query", "stored.notype", "");

        // Each header's first mapped method must resolve to the same bean instance:
        // uc.api.config.* ids to the config service, all other ids to the generation service.
        for (DWHeader header : eaiHeaderRepository.getHeaders("ApiGen")) {
            DWEAIHeader eaiHeader = (DWEAIHeader) header;
            Object expected = eaiHeader.getServiceName().startsWith("uc.api.config.") ? apiConfigService : apiGenService;
            assertThat(serviceRepository.getService(header, eaiHeader.getMappingMethods().get(0))).isSameAs(expected);
        }
    }
}
