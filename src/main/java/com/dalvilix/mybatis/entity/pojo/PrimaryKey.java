package com.dalvilix.mybatis.entity.pojo;

/**
 * <li>描述: 主键Id标识接口</li>
 *
 * <li>使用说明： 继承此接口的POJO类中，必须重写getPrimaryKey方法返回一个主键对象引用</li>
 */
@SuppressWarnings("all")
public interface PrimaryKey<K> {
	/**
	 * 获取pojo对象的主键值
	 */
	public K getPrimaryKey();
}
