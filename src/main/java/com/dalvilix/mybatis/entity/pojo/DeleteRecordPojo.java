/*
 * Accessor contract for the deleting user name and deletion time, as get/set pairs.
 */
package com.dalvilix.mybatis.entity.pojo;

import java.util.Date;

/**
 * 用户操作痕迹记录类，该类型的数据会在操作用户删除此数据时自动填充.
 *
 */
public interface DeleteRecordPojo {

    String getDeleteUser();

    Date getDeleteTime();

    void setDeleteUser(String deleteUser);

    void setDeleteTime(Date deleteTime);

}
