/* Stand-in for the ESP's registration endpoint (stubs/); not part of the starter. */
package com.drarenor.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * POST /esp/reg with header digi-action: reg keeps the service ids of the body; GET lists them.
 */
@RestController
public class EspRegistrationController {

    private static final Log log = LogFactory.getLog(EspRegistrationController.class);

    private final Set<String> registeredServiceIds = new ConcurrentSkipListSet<>();

    @PostMapping("/esp/reg")
    public ResponseEntity<String> register(@RequestHeader(value = "digi-action", required = false) String action,
            @RequestBody Map<String, Object> registration) {
        if (!"reg".equals(action)) {
            return ResponseEntity.badRequest().body("unsupported digi-action: " + action);
        }
        registeredServiceIds.addAll((Collection<String>) registration.get("serviceIds"));
        log.info("ESP: " + registration.get("appId") + " registered " + registration.get("serviceIds"));
        return ResponseEntity.ok("registered");
    }

    @GetMapping("/esp/reg")
    public List<String> registered() {
        return new ArrayList<>(registeredServiceIds);
    }
}
