/*
 * Builds a filtered category tree from a table list bundled in the app's assets and a per-table
 * permission list. It also produces the JSON request strings for commands 1 to 9 and reads the
 * command number back from a response. ClassificationFormat starts the tree at parent code "0",
 * and FindNextLevel recurses level by level over the same two arrays. GetTablePermission answers
 * the permission lookups for nodes without kept children. The request builders share no state:
 * each fills a fresh JSONObject and returns its text, or a fallback string if a put fails.
 */
package com.message.util.tools;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCollectionUtil {

    /**
     * Parses strTable for its "TablePermissions" array and reads the category rows from assets
     * through FileUtil. The tree is wrapped under the key "classification". Failures are only
     * logged, and the result object is created before anything can throw, so bad input yields "{}"
     * rather than null.
     */
    public String ClassificationFormat(Context context,String strTable){
        JSONObject reaultJSONObject = null;

        try {
            reaultJSONObject = new JSONObject();
            JSONObject jsonObject = new JSONObject(strTable);
            String sourceString = FileUtil.getTablFromAssets(context);
            JSONObject jsonObject2 = new JSONObject(sourceString);

            JSONArray jArry2 = jsonObject2.getJSONArray("Table");
            JSONArray jArry3 = jsonObject.getJSONArray("TablePermissions");
            // "0" is the parent code of top-level rows. Each recursion step passes a row's own
            // currentCategoryCode as the next parent.
            JSONArray classification = FindNextLevel("0",jArry2,jArry3);

            reaultJSONObject.put("classification",classification);

        }catch (Exception e){
            e.printStackTrace();
        }

        return reaultJSONObject.toString();
    }

    /**
     * Returns the kept children of currentLevel, scanning every row of jArry2 on each call. A
     * JSONException stops the scan, and the rows gathered so far are returned.
     */
    public JSONArray FindNextLevel(String currentLevel, JSONArray jArry2,JSONArray jArry3){
        JSONArray chilClassification = null;
        try {
            chilClassification = new JSONArray();

            for(int i=0;i<jArry2.length();i++){
                JSONObject jsonObject3 = jArry2.getJSONObject(i);

                boolean permission_select = false;
                // get returns the raw value, so a row matches only if its parent code is a String
                // equal to currentLevel. A numeric value never equals a String.
                if (jsonObject3.get("lastCategoryCode").equals(currentLevel)){
                    JSONObject childClassification = new JSONObject();

                    String currentCategoryCode = jsonObject3.getString("currentCategoryCode");

                    childClassification.put("categoryName",jsonObject3.get("categoryName"));
                    childClassification.put("currentCategoryCode",currentCategoryCode);
                    // Numbers only the rows already kept. If siblings A and C are kept and B
                    // between them is dropped, A gets 1, B is built with 2 and discarded, and C
                    // also gets 2.
                    childClassification.put("sort",chilClassification.length()+1);
                    childClassification.put("isSummary",jsonObject3.getString("isSummary"));

                    DataCollectionUtil tool=new DataCollectionUtil();
                    // Children are resolved before this row's permissions are set. A row without
                    // children gets an empty array back, so every built node carries
                    // childClassification.
                    JSONArray array2=tool.FindNextLevel(currentCategoryCode,jArry2,jArry3);

                    // One-child levels are collapsed. If the only child has children of its own,
                    // they hang directly under this row. If that child has none, the child
                    // replaces this row entirely, with its own name and code: X whose sole child Y
                    // has no children is shown as Y.
                    if (array2.length() == 1){
                        JSONArray childClassification2 = array2.getJSONObject(0).getJSONArray("childClassification");
                        if (childClassification2.length() > 0){
                            childClassification.put("childClassification",array2.getJSONObject(0).getJSONArray("childClassification"));
                        }else {
                            childClassification = array2.getJSONObject(0);
                        }
                    }else {
                        childClassification.put("childClassification",array2);
                    }

                    // A node with children has no "add" yet and gets full rights here. A node
                    // replaced by its single child already carries "add" from that child, so it
                    // falls through to the lookup below, using the child's code.
                    if (array2.length() > 0 && !childClassification.has("add")){
                        // Children reach array2 only when their select is "1". So for a non-empty
                        // array2, this loop matches at index 0 and select becomes "1".
                        for(int j=0;j<array2.length();j++){
                            JSONObject jsonObject4 = array2.getJSONObject(j);
                            boolean select = false;

                            if (jsonObject4.getString("select").equals("1")){
                                select = true;
                            }else {
                                select = false;
                            }

                            if (select){
                                permission_select = true;
                                break;
                            }
                        }

                        childClassification.put("add","1");
                        childClassification.put("delete","1");
                        childClassification.put("edit","1");
                        childClassification.put("select",permission_select ? "1" : "0");
                        childClassification.put("audit","1");
                        childClassification.put("batch_update","1");
                    }
                    else {
                        // Rights come from the permission row whose tableCode equals the category
                        // code, and each flag is stored as the string "1" or "0".
                        boolean add = GetTablePermission(childClassification.getString("currentCategoryCode"),"add",jArry3);
                        boolean delete = GetTablePermission(childClassification.getString("currentCategoryCode"),"delete",jArry3);
                        boolean edit = GetTablePermission(childClassification.getString("currentCategoryCode"),"edit",jArry3);
                        permission_select = GetTablePermission(childClassification.getString("currentCategoryCode"),"select",jArry3);
                        boolean audit = GetTablePermission(childClassification.getString("currentCategoryCode"),"audit",jArry3);
                        boolean batch_update = GetTablePermission(childClassification.getString("currentCategoryCode"),"batch_update",jArry3);

                        childClassification.put("add",add ? "1" : "0");
                        childClassification.put("delete",delete ? "1" : "0");
                        childClassification.put("edit",edit ? "1" : "0");
                        childClassification.put("select",permission_select ? "1" : "0");
                        childClassification.put("audit",audit ? "1" : "0");
                        childClassification.put("batch_update",batch_update ? "1" : "0");
                    }

                    // A row whose select is false is dropped together with its subtree. A parent
                    // whose children were all dropped falls back to its own lookup, so it also
                    // disappears if that lookup denies select.
                    if (permission_select){
                        chilClassification.put(chilClassification.length(),childClassification);
                    }
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return chilClassification;
    }

    /**
     * The first row whose tableCode matches decides, and later duplicates are ignored. No matching
     * row, a missing permission key or any value other than "1" all give false.
     */
    public boolean GetTablePermission(String tablename,String permission_name,JSONArray jArry){
        boolean permission = false;
        try {
            for(int i=0;i<jArry.length();i++){
                JSONObject jObject = jArry.getJSONObject(i);
                if (jObject.getString("tableCode").equals(tablename)){
                    if (jObject.getString(permission_name).equals("1")){
                        permission = true;
                    }
                    break;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return permission;
    }
    /**
     * Builds the request for command 1 and returns null if a put fails. A null argument leaves its
     * key out, since org.json removes the mapping when put is given null.
     */
    public static String CreateGetClassificationJson(String id,String year){
        String json = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd",1);
            jsonObject.put("id", id);
            jsonObject.put("year", year);
            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Command 2 asks for the rows from start to end, both sent as decimal strings. A null or empty
     * order_by falls back to "ID".
     */
    public static String CreateGetTableJson(String id,String year,String tablename,String condition,String tab,
                                            String audit,String order_by,int start,int end){
        String json = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd",2);
            jsonObject.put("year", year);
            jsonObject.put("tablename",tablename);
            jsonObject.put("condition",condition);
            jsonObject.put("tab",tab);
            jsonObject.put("audit",audit);

            if ((order_by == null) || (order_by.equals(""))){
                jsonObject.put("order_by","ID");
            } else {
                jsonObject.put("order_by",order_by);
            }
            jsonObject.put("id",id);
            jsonObject.put("start","" + start);
            jsonObject.put("end",""+end);

            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds command 3. id_list is passed through as one string without being parsed.
     */
    public static String CreateDeleteDataJson(String id,String name,String tablename,String id_list){
        String json = null;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd",3);
            jsonObject.put("tablename",tablename);
            jsonObject.put("id_list",id_list);
            jsonObject.put("id",id);
            jsonObject.put("name",name);
            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds command 4. status is sent as one of two fixed labels, the first when the flag is
     * true.
     */
    public static String CreateSaveAuditJson(String id,String name,String tablename,String id_list,boolean status,String suggestion){
        String json = null;
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("cmd",4);
            jsonObject.put("tablename",tablename);
            if (status){
                jsonObject.put("status","通过");
            }else {
                jsonObject.put("status","不通过");
            }
            jsonObject.put("suggestion",suggestion);
            jsonObject.put("id_list",id_list);
            jsonObject.put("id",id);
            jsonObject.put("name",name);
            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds command 5. The caller's id and name go under operation_id and operation_name, while
     * "id" holds dataId, the row being updated. columns is nested as an object, not as text.
     */
    public static String CreateUpdateDataJson(String id,String name,String year,String tableName,JSONObject columns,String dataId){
        String json = null;
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("cmd",5);
            jsonObject.put("tablename",tableName);
            jsonObject.put("columns",columns);
            jsonObject.put("operation_id",id);
            jsonObject.put("operation_name",name);
            jsonObject.put("id",dataId);
            jsonObject.put("year",year);
            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds command 6, keyed by id, tablename, year and id_list.
     */
    public static String CreateSubmitJson(String id,String tableName,String year,String id_list){
        String json = null;
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("cmd",6);
            jsonObject.put("id",id);
            jsonObject.put("tablename",tableName);
            jsonObject.put("year",year);
            jsonObject.put("id_list",id_list);
            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Commands 7 to 9 return "" instead of null when a put fails, so a null check alone does not
     * detect the failure for these three.
     */
    public static String CreateGetFieldsContentJson(String year,String tableName){
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd",7);
            jsonObject.put("year",year);
            jsonObject.put("tablename",tableName);
            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return  json;
    }

    public static  String CreateGetSameMarkedFieldsJson(String id,String year,String table,String condition,String field){
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("cmd",8);
            jsonObject.put("id",id);
            jsonObject.put("year",year);
            jsonObject.put("tablename",table);
            jsonObject.put("condition",condition);
            jsonObject.put("field",field);
            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    public static String CreateGetSelectFieldJson(String id,String year,String table,String field){
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd",9);
            jsonObject.put("id",id);
            jsonObject.put("year",year);
            jsonObject.put("tablename",table);
            jsonObject.put("field",field);
            json = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the integer "cmd" of a response. It gives 0 if the text is not a JSON object or
     * lacks an int cmd, and 0 is none of the command numbers built above.
     */
    public static int getCmd(String respString){
        int cmd = 0;
        try {
            JSONObject jsonObject = new JSONObject(respString);
            cmd = jsonObject.getInt("cmd");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return cmd;
    }
}
