/* Stand-in for the host framework's auto-configuration (stubs/); not part of the starter. */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.dao.generic.DWGenericDao;
import com.drarenor.app.eai.DWEAIController;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.module.DWServiceBuilder;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.http.client.DWDiscoveryHttpClient;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.loadbalance.service.UpdateMetadataServiceImpl;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The host's EAI beans: header repository, service builder, DAO, HTTP clients with service
 * discovery, instance metadata and the POST /eai entry.
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(DWEAIProperties.class)
@Import(DWEAIController.class)
public class DWEAIServiceAutoConfiguration {

    public DWEAIServiceAutoConfiguration(Environment environment) {
        EaiInfoUtils.setEnvironment(environment);
    }

    @Bean
    public DWEAIHeaderRepository dwEaiHeaderRepository() {
        return new DWEAIHeaderRepository();
    }

    @Bean("dw-service-builder")
    public DWServiceBuilder dwServiceBuilder() {
        return new DWServiceBuilder();
    }

    @Bean
    public DWGenericDao dwGenericDao(JdbcTemplate jdbcTemplate) {
        return new DWGenericDao(jdbcTemplate);
    }

    @Bean("dw-httpclient-source")
    public DWDiscoveryHttpClient dwHttpClientSource(Environment environment) {
        return new DWDiscoveryHttpClient(HttpClients.createDefault(), environment);
    }

    @Bean
    public DWHttpClient dwHttpClient(@Qualifier("dw-httpclient-source") HttpClient httpClient) {
        return new DWHttpClient(httpClient);
    }

    @Bean
    public UpdateMetadataServiceImpl updateMetadataService() {
        return new UpdateMetadataServiceImpl();
    }
}
