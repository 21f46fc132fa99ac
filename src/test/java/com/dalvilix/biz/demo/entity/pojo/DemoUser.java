/*
 * Entity for the demo_user table used by every test; id is the key and is filled in from the
 * database when the row is inserted.
 */
package com.dalvilix.biz.demo.entity.pojo;

import com.dalvilix.mybatis.entity.pojo.Authincrement;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "demo_user")
public class DemoUser implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Authincrement
    private Long id;

    private String userName;

    private Integer age;

    private Date createTime;
}
