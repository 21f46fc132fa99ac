/*
 * Binds dalvilix.mybatis.deletehelper.doInterceptor into a Spring properties object whose flag
 * stays false unless the setting turns it on.
 */
package com.dalvilix.autoconfigure;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * DeleteHelper的配置信息，可以用于关闭拦截器
 */
@ConfigurationProperties(prefix = "dalvilix.mybatis.deletehelper")
public class DeleteHelperProperties {
	
	/**
	 * 是否启用拦截器
	 */
	private boolean doInterceptor = false;
	
	
	public void setDoInterceptor(boolean doInterceptor) {
		this.doInterceptor = doInterceptor;
	}
	
	
	public boolean isDoInterceptor() {
		return doInterceptor;
	}
	
}
