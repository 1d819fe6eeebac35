package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 黑名单联系人
 */
@Table(name = "BlackListFriend")
public class BlackListFriend extends Friend implements Serializable {

}
