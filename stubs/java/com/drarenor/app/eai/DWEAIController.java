/* Stand-in for the host framework's EAI entry (stubs/); not part of the starter. */
package com.drarenor.app.eai;

import com.drarenor.app.container.DWAbstractServiceRepository;
import com.drarenor.app.container.DWMethod;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * POST /eai: the "name" of header digi-service picks the EAI header, a service repository gives
 * the service, and its mapped method gets the headers (lower-case names) and the body.
 */
@RestController
public class DWEAIController {

    private static final Log log = LogFactory.getLog(DWEAIController.class);

    @Autowired
    private DWEAIHeaderRepository eaiHeaderRepository;

    @Autowired
    private List<DWAbstractServiceRepository<?>> serviceRepositories;

    private final ObjectMapper objectMapper = new ObjectMapper();

    @PostMapping(value = "/eai", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> invoke(@RequestHeader Map<String, String> requestHeaders,
            @RequestBody(required = false) Map<String, Object> body) throws Exception {
        Map<String, String> headers = new HashMap<>();
        requestHeaders.forEach((name, value) -> headers.put(name.toLowerCase(Locale.ROOT), value));
        String name = objectMapper.readTree(headers.getOrDefault("digi-service", "{}")).path("name").asText();
        DWEAIHeader header = eaiHeaderRepository.findHeader(name);
        if (header == null || header.getMappingMethods().isEmpty()) {
            return error(HttpStatus.NOT_FOUND, "未注册的 EAI 服务: " + name);
        }
        DWMethod method = header.getMappingMethods().get(0);
        for (DWAbstractServiceRepository<?> repository : serviceRepositories) {
            DWService service = repository.getService(header, method);
            if (service != null) {
                try {
                    Object result = method.getMethod().invoke(service, headers, body);
                    return ResponseEntity.ok(result instanceof String ? (String) result : objectMapper.writeValueAsString(result));
                } catch (InvocationTargetException e) {
                    log.error("EAI 服务执行失败: " + name, e.getCause());
                    return error(HttpStatus.INTERNAL_SERVER_ERROR, describe(e.getCause()));
                }
            }
        }
        return error(HttpStatus.NOT_FOUND, "EAI 服务没有实现: " + name);
    }

    private static String describe(Throwable error) {
        StringBuilder message = new StringBuilder(String.valueOf(error.getMessage()));
        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
            message.append(": ").append(cause.getMessage());
        }
        return message.toString();
    }

    private ResponseEntity<String> error(HttpStatus status, String message) throws Exception {
        return ResponseEntity.status(status).body(objectMapper.writeValueAsString(Collections.singletonMap("message", message)));
    }
}
