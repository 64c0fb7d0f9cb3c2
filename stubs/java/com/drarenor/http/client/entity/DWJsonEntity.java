/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.http.client.entity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A JSON request body.
 */
public class DWJsonEntity extends StringEntity {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public DWJsonEntity(Object body) throws JsonProcessingException {
        super(MAPPER.writeValueAsString(body), ContentType.APPLICATION_JSON);
    }
}
