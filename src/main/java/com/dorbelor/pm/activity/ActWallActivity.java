package com.dorbelor.pm.activity;

/**
 * 活动墙：社团的活动(circleid)、我参加的活动(type SCHOOL_ACT_WALL)、我的活动(type MY_ACT_TYPE)，见 ActManageActivity
 */
public class ActWallActivity extends ActManageActivity {
}
