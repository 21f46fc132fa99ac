package com.dalvilix.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.dalvilix.biz.demo.DemoApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * dalvilix.dao.druid-monitoring-page=true serves /druid/* and counts requests through the
 * web-stat filter (the page off is checked in MultipartMapperTest).
 */
@SpringBootTest(classes = DemoApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "dalvilix.dao.druid-monitoring-page=true")
class DruidMonitoringPageTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void monitoringPageOn() {
        assertThat(rest.getForEntity("/druid/index.html", String.class).getStatusCodeValue()).isEqualTo(200);
        rest.getForEntity("/some/page", String.class);
        // the filter records a request answered 404 under Druid's "/error_404"
        assertThat(rest.getForObject("/druid/weburi.json", String.class)).contains("\"URI\":\"/error_404\"");
    }
}
