package com.dalvilix.base.util.generator.core.codegen;

/**
 * 需要有更新能力的接口标识.
 * 
 *
 */
public interface NeedCanUpdate {
    
}
