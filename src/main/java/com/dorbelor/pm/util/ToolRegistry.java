/*
 * Links each tool's icon and activity to the code and name that AppCache keeps for it, and fills
 * lookup maps so a screen can find a tool's icon by code or by name and its activity by name. The
 * four arrays are parallel and matched by index.
 */
package com.dorbelor.pm.util;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.CampusQuestionActivity;
import com.dorbelor.pm.activity.ExamRemindActivity;
import com.dorbelor.pm.activity.ExpressInquiryActivity;
import com.dorbelor.pm.activity.LostFindListActivity;
import com.dorbelor.pm.activity.NewsActivity;
import com.dorbelor.pm.activity.NoteActivity;
import com.dorbelor.pm.common.AppCache;

import java.util.HashMap;

public class ToolRegistry {
    /**
     * Index i here, in toolActivities, and in AppCache.toolCodes and toolNames must all describe
     * the same tool.
     */
    public static int[] toolIcons = new int[]{
            R.drawable.ic_tools_writing,
            R.drawable.ic_tools_thing,
            R.drawable.ic_tools_question,
            R.drawable.ic_tools_lose,
            R.drawable.ic_tools_expressdelivery,
            R.drawable.ic_tools_news
    };
    public static Class[] toolActivities = new Class[]{
            NoteActivity.class,
            ExamRemindActivity.class,
            CampusQuestionActivity.class,
            LostFindListActivity.class,
            ExpressInquiryActivity.class,
            NewsActivity.class
    };

    public static void fillToolMaps(HashMap<String, Integer> mapCodes,
                                    HashMap<String, Integer> mapName,
                                    HashMap<String, Class> mapClass,
                                    boolean isSchoolFragment) {
        // The loop runs to toolIcons.length, so AppCache's arrays need at least that many entries
        // or an ArrayIndexOutOfBoundsException is thrown; a repeated code or name keeps only the
        // entry from the last tool.
        for (int i = 0; i < toolIcons.length; i++) {
            mapCodes.put(AppCache.toolCodes[i], toolIcons[i]);
            mapName.put(AppCache.toolNames[i], toolIcons[i]);
            mapClass.put(AppCache.toolNames[i], toolActivities[i]);
        }
    }
}
