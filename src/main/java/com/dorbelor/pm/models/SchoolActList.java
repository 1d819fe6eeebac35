/*
 * A page of SchoolAct entries, with its page index and the total page count; the list starts
 * empty.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;
import java.util.List;

public class SchoolActList {

    public List<SchoolAct> list = new ArrayList<SchoolAct>();

    public int pageIndex;
    public int totalPage;

}
