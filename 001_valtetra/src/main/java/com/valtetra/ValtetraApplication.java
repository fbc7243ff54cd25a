/*
 * Starts the Spring Boot application; auto-configuration and component scanning begin from this
 * package.
 */
package com.valtetra;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ValtetraApplication {

	public static void main(String[] args) {
		SpringApplication.run(ValtetraApplication.class, args);
	}
}
