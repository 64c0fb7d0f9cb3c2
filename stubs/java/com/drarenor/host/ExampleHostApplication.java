/* The example host (stubs/): a DAP application that loads the starter; not part of the starter. */
package com.drarenor.host;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExampleHostApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleHostApplication.class, args);
    }
}
