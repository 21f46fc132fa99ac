package com.dalvilix.base.entity.pojo;

/**
 * 主键，生成sql时会认为此对象的id为此属性的值，更新一个对象时也通过此属性进行.
 *
 * @param <K> 主键的类型
 */
public interface PrimaryKey<K> {

    /**
     * Generated SQL identifies and updates this object's row by the value returned here.
     */
    K getPrimaryKey();

}
