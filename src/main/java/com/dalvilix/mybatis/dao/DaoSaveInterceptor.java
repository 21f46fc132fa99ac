package com.dalvilix.mybatis.dao;

/**
 * Dao的插入拦截器
 * 
 */
public interface DaoSaveInterceptor {

    /**
     * 插入拦截器，对添加的数据执行拦截（可以做统一属性自动填充等操作）
     * @param pojoType 业务类的类型
     * @param obj 目标对象
     */
    void interceptSave(Class<?> pojoType, Object obj);
    
    /**
     * 判断插入拦截器是否可以对当前类进行处理，如果不可以将跳过拦截⚠️注意为了提高效率，需要保证同一类传入的返回结果同样（建议可以对结果保存使用线程安全map保存，提升拦截器执行效率）
     * @param pojoType 业务类的类型
     * @return 是否可以拦截
     */
    boolean canInterceptSave(Class<?> pojoType);
    
}
