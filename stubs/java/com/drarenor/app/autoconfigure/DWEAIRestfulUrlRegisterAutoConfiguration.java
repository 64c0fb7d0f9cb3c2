/* Stand-in for the host framework's auto-configuration (stubs/); not part of the starter. */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.service.eai.DWEAIHeaderRepository;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Configuration;

/**
 * Builds the EAI services' URLs from the headers registered so far; here it only logs their ids.
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureAfter(DWEAIServiceAutoConfiguration.class)
public class DWEAIRestfulUrlRegisterAutoConfiguration {

    private static final Log log = LogFactory.getLog(DWEAIRestfulUrlRegisterAutoConfiguration.class);

    public DWEAIRestfulUrlRegisterAutoConfiguration(DWEAIHeaderRepository eaiHeaderRepository) {
        log.info("EAI services registered for RESTful URLs: " + eaiHeaderRepository.getEaiServiceIdList());
    }
}
