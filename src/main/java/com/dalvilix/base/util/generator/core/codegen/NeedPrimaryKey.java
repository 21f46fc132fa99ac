package com.dalvilix.base.util.generator.core.codegen;

/**
 * 需要主键的标识接口.
 * 
 *
 */
public interface NeedPrimaryKey {
    
}
