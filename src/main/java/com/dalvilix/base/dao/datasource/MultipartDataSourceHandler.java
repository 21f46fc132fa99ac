/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.dalvilix.base.dao.datasource;

public interface MultipartDataSourceHandler {

}
