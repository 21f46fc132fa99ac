package com.dalvilix.biz.demo;

import com.dalvilix.annotation.EnableMultipartDruidMybatis;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The example host application: it only enables the library.
 */
@SpringBootApplication
@EnableMultipartDruidMybatis
public class DemoApplication {

    public static void main(String[] args) {
        SpringApplication.run(DemoApplication.class, args);
    }
}
