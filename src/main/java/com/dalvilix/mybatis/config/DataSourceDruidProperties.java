/*
 * Holds settings bound from dalvilix.dao: the monitoring-page flag and a map from a key to one
 * extra MyBatis data-source setup. Each setup has a Druid pool wrapper, a mapper marker interface
 * (IMybatisDAO by default), base packages to scan, mapper XML locations, an executor type (REUSE
 * by default) and an optional block of Druid filters. autoAddFilters gathers the configured
 * filters by reflection and gives them to the pool, and it must run before the pool's init().
 */
package com.dalvilix.mybatis.config;

import com.alibaba.druid.filter.Filter;
import com.alibaba.druid.filter.config.ConfigFilter;
import com.alibaba.druid.filter.encoding.EncodingConvertFilter;
import com.alibaba.druid.filter.logging.Slf4jLogFilter;
import com.alibaba.druid.filter.stat.StatFilter;
import com.alibaba.druid.wall.WallFilter;
import com.dalvilix.mybatis.dao.IMybatisDAO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.ibatis.session.ExecutorType;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from dalvilix.dao.*. Keys of mybatis-datasource-mapper become part of the generated bean
 * names.
 */
@ConfigurationProperties(DataSourceDruidProperties.DATA_SOURCE_DRUID_PROPERTIES_CONFIG_PREFIX)
public class DataSourceDruidProperties {

    public static final String DATA_SOURCE_DRUID_PROPERTIES_CONFIG_PREFIX = "dalvilix.dao";

    private boolean druidMonitoringPage;


    /**
     * Starts as an empty map, so the getter returns null only if null is set explicitly.
     */
    private Map<String, MultipartMybatisDataSourceConfig> mybatisDatasourceMapper = new HashMap<>();

    public Map<String, MultipartMybatisDataSourceConfig> getMybatisDatasourceMapper() {
        return mybatisDatasourceMapper;
    }

    public void setMybatisDatasourceMapper(Map<String, MultipartMybatisDataSourceConfig> mybatisDatasourceMapper) {
        this.mybatisDatasourceMapper = mybatisDatasourceMapper;
    }

    public boolean isDruidMonitoringPage() {
        return druidMonitoringPage;
    }

    public void setDruidMonitoringPage(boolean druidMonitoringPage) {
        this.druidMonitoringPage = druidMonitoringPage;
    }

    public static class MultipartMybatisDataSourceConfig {

        private DruidDataSourceWrapperPlus datasource;

        private ExecutorType executorType = ExecutorType.REUSE;

        /**
         * Handed to each mapper scanner as the marker interface for its base package.
         */
        private Class<?> mapperInterface = IMybatisDAO.class;

        private List<String> basePackages;

        private List<String> mapperLocation;

        private DruidFilterConfig filter;

        /**
         * Does nothing when no filter block is configured, so the pool keeps whatever filters it
         * already had.
         */
        public void autoAddFilters() {
            if (filter == null) {
                return;
            }

            List<Filter> filters = new ArrayList<>();
            // Every declared field whose type is a Filter is a candidate, so a new Filter-typed
            // field in DruidFilterConfig is picked up without changes here. The list follows
            // getDeclaredFields order, which the JVM does not guarantee.
            for (Field field : DruidFilterConfig.class.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    if (Filter.class.isAssignableFrom(field.getType()) && field.get(filter) != null) {
                        filters.add((Filter) field.get(filter));
                    }
                } catch (Exception ignored) {
                }
            }

            // Requires a datasource whenever a filter block is set;
            // BuildMultipartConfigurationBean calls this only after checking that the datasource
            // is present.
            datasource.autoAddFilters(filters);
        }

        public DruidFilterConfig getFilter() {
            return filter;
        }

        public void setFilter(DruidFilterConfig filter) {
            this.filter = filter;
        }

        public ExecutorType getExecutorType() {
            return executorType;
        }

        public void setExecutorType(ExecutorType executorType) {
            this.executorType = executorType;
        }

        public DruidDataSourceWrapperPlus getDatasource() {
            return datasource;
        }

        public void setDatasource(DruidDataSourceWrapperPlus datasource) {
            this.datasource = datasource;
        }

        public List<String> getBasePackages() {
            return basePackages;
        }

        public void setBasePackages(List<String> basePackages) {
            this.basePackages = basePackages;
        }

        public List<String> getMapperLocation() {
            return mapperLocation;
        }

        /**
         * Returns an empty array, never null, when no locations are configured.
         */
        public String[] getMapperLocationArray() {
            if (mapperLocation == null || mapperLocation.isEmpty()) {
                return ArrayUtils.EMPTY_STRING_ARRAY;
            }
            return mapperLocation.toArray(new String[mapperLocation.size()]);
        }

        public void setMapperLocation(List<String> mapperLocation) {
            this.mapperLocation = mapperLocation;
        }

        public void setMapperInterface(Class<?> mapperInterface) {
            this.mapperInterface = mapperInterface;
        }

        public Class<?> getMapperInterface() {
            return mapperInterface;
        }
    }

    /**
     * Holds one slot per Druid filter type; slots left unset are ignored by autoAddFilters.
     */
    public static class DruidFilterConfig {
        private StatFilter stat;

        private ConfigFilter config;

        private EncodingConvertFilter encoding;

        private Slf4jLogFilter slf4j;

        private WallFilter wall;

        public StatFilter getStat() {
            return stat;
        }

        public void setStat(StatFilter stat) {
            this.stat = stat;
        }

        public ConfigFilter getConfig() {
            return config;
        }

        public void setConfig(ConfigFilter config) {
            this.config = config;
        }

        public EncodingConvertFilter getEncoding() {
            return encoding;
        }

        public void setEncoding(EncodingConvertFilter encoding) {
            this.encoding = encoding;
        }

        public Slf4jLogFilter getSlf4j() {
            return slf4j;
        }

        public void setSlf4j(Slf4jLogFilter slf4j) {
            this.slf4j = slf4j;
        }

        public WallFilter getWall() {
            return wall;
        }

        public void setWall(WallFilter wall) {
            this.wall = wall;
        }
    }
}
