/*
 * Holds one comment as a row of the NewsComment table, with id as the table key. nickname is the
 * only field that starts as an empty string; the other String fields start null, and the numeric
 * fields start at 0.
 */
package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "NewsComment")
public class NewsComment implements Serializable {
    private static final long serialVersionUID = -5451810956498978620L;
    @Id(column = "id")
    public int id;

    @Column(column = "newsId")
    public int newsId;

    @Column(column = "createtime")
    public String createtime;

    @Column(column = "content")
    public String content;

    @Column(column = "userid")
    public long userid;

    @Column(column = "username")
    public String username;

    @Column(column = "nickname")
    public String nickname = "";

    @Column(column = "icon")
    public String icon;

    @Column(column = "sex")
    public int sex;
}
