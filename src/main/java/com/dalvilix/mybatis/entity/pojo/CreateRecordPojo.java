/*
 * Accessor contract for the creating user name and creation time, as two get/set pairs on an
 * entity.
 */
package com.dalvilix.mybatis.entity.pojo;

import java.util.Date;

/**
 * 用户操作痕迹记录类，该类型的数据会在操作用户创建时自动填充，且在创建后不可被修改（即使获取此类型参数并更改也不会生效）.
 *
 */
public interface CreateRecordPojo {

    String getCreateUser();

    Date getCreateTime();

    void setCreateUser(String createUser);

    void setCreateTime(Date createTime);

}
