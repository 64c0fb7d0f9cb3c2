/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.service.eai;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Publishes a service method as the EAI service of the given id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EAIService {
    String id();
}
