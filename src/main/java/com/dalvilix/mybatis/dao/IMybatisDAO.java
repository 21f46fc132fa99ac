package com.dalvilix.mybatis.dao;

import java.io.Serializable;

/**
 * 标记mybatis dao的接口（作为MapperScannerConfigurer的markerInterface使用）
 * 
 */
public interface IMybatisDAO<T extends Serializable> {

}
