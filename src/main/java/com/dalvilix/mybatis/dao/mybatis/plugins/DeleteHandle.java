/*
 * Callback that handles an intercepted delete from its DeleteInfo.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

public interface DeleteHandle {
    Object interceptor(DeleteInfo deleteInfo) throws Exception;
}
