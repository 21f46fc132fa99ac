package com.dalvilix.autoconfigure;

import com.zaxxer.hikari.HikariConfig;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("dalvilix.datasource")
public class MultipartDataSourceProperties {

    /**
     * Keyed by name under dalvilix.datasource.multipart, and each value binds to a Hikari pool
     * config. Null when nothing is configured.
     */
    private Map<String, HikariConfig> multipart;


    public Map<String,HikariConfig> getMultipart() {
        return multipart;
    }


    public void setMultipart(Map<String, HikariConfig> multipart) {
        this.multipart = multipart;
    }


}
