/*
 * Accessor contract for the updating user name and update time, as get/set pairs.
 */
package com.dalvilix.mybatis.entity.pojo;

import java.util.Date;

/**
 * 用户操作痕迹记录类，该类型的数据会在操作用户更新此数据时自动填充.
 *
 */
public interface UpdateRecordPojo {

    String getUpdateUser();

    Date getUpdateTime();

    void setUpdateUser(String updateUser);

    void setUpdateTime(Date updateTime);

}
