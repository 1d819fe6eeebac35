/*
 * One school activity stored as a row of the SchoolAct table, with an int id as the table key and
 * a separate long actId.
 */
package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "SchoolAct")
public class SchoolAct implements Serializable {

    @Id(column = "id")
    public int id;

    @Column(column = "actId")
    public long actId;

    @Column(column = "icon")
    public String icon;

    @Column(column = "actName")
    public String actName;

    @Column(column = "actTime")
    public String actTime;
}
