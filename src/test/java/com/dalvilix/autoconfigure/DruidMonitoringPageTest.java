/*
 * Starts the demo application on a random port with the Druid monitoring page switched on. The
 * test first checks the page over HTTP with TestRestTemplate. It then calls the registered servlet
 * directly with a mock request from another address.
 */
package com.dalvilix.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.druid.support.http.StatViewServlet;
import com.dalvilix.biz.demo.DemoApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * dalvilix.dao.druid-monitoring-page=true serves /druid/* and counts requests through the
 * web-stat filter (the page off is checked in MultipartMapperTest); other machines are refused.
 */
@SpringBootTest(classes = DemoApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "dalvilix.dao.druid-monitoring-page=true")
class DruidMonitoringPageTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ServletRegistrationBean<StatViewServlet> page;

    @Test
    void monitoringPageOn() throws Exception {
        assertThat(rest.getForEntity("/druid/index.html", String.class).getStatusCodeValue()).isEqualTo(200);
        // No handler serves this path, so it answers 404; the stat filter still records it, which
        // the next assertion reads back.
        rest.getForEntity("/some/page", String.class);
        // the filter records a request answered 404 under Druid's "/error_404"
        assertThat(rest.getForObject("/druid/weburi.json", String.class)).contains("\"URI\":\"/error_404\"");

        MockHttpServletRequest remote = new MockHttpServletRequest("GET", "/druid/index.html");
        // The mock request goes straight to the servlet, with no container to set its servlet
        // path, so the path is set here to match the /druid mapping.
        remote.setServletPath("/druid");
        // This address is not the local one the HTTP calls above come from, so the page refuses it
        // and answers with a not permitted message.
        remote.setRemoteAddr("192.0.2.7");
        MockHttpServletResponse answer = new MockHttpServletResponse();
        page.getServlet().service(remote, answer);
        assertThat(answer.getContentAsString()).contains("not permitted");
    }
}
