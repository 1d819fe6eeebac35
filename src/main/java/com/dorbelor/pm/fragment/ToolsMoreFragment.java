/*
 * Shows the tool catalogue as a grid with sticky group headers. Depending on shortcut mode, a tap
 * either opens the tool's activity or lets the user choose between one and four tools as
 * shortcuts. onActivityCreated fills the name-to-icon, name-to-code and name-to-class maps through
 * ToolRegistry, installs the click handler and starts LoadToolsTask. That task builds the grid
 * items and only then creates the adapter. getSelectedNames, getSelectedCodes and setShortCutMode
 * all go through the adapter, so they need the task to have finished.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.dorbelor.pm.adapter.ToolsTypeAdapter;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ToolsTypeIconItem;
import com.dorbelor.pm.util.ToolRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToolsMoreFragment extends BaseFragment {
    private StickyGridHeadersGridView gridView;
    private ToolsTypeAdapter adapter;
    /**
     * Tool count taken from AppCache.toolNames. LoadToolsTask indexes toolCodes and
     * ToolRegistry.toolIcons with the same positions, so those arrays must be at least this long.
     */
    private final int itemCount = AppCache.toolNames.length;
    private Activity activity2;
    /**
     * When true, a tap ticks or unticks a tool; when false, it opens the tool's activity.
     */
    private boolean shortCutMode = false;
    
    private HashMap<String, Integer> iconIdMap = new HashMap<String, Integer>();
    private HashMap<String, Integer> iconCodeMap = new HashMap<String, Integer>();
    /**
     * Keyed by tool name and filled by ToolRegistry.fillToolMaps. Taps outside shortcut mode look
     * up the activity class here.
     */
    private HashMap<String, Class> targetClassMap = new HashMap<String, Class>(); // key= 工具名， value = 工具target类
    
    /**
     * Sets the starting mode, which onPostExecute passes to the adapter when it creates it.
     */
    public ToolsMoreFragment(boolean isSetShortSet) {
        this.shortCutMode = isSetShortSet;
    }

    /**
     * Switches mode after loading: the adapter receives the mode, reloads its selection through
     * loadSelection and redraws.
     */
    public void setShortCutMode(boolean isSetShortCut) {
        this.shortCutMode = isSetShortCut;
        adapter.setShortCutMode(isSetShortCut);
        adapter.loadSelection();
        adapter.notifyDataSetChanged();
    }

    public List<String> getSelectedNames() {
        return adapter.getSelectedNames();
    }

    public List<String> getSelectedCodes() {
        return adapter.getSelectedCodes();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity2 = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tools_more_type, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gridview_tools_type);       
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// The maps are filled before the click listener is installed, because taps outside
    	// shortcut mode read targetClassMap.
    	ToolRegistry.fillToolMaps(iconIdMap, iconCodeMap, targetClassMap, false);
    	
    	gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (shortCutMode) {
                    List<String> selectedToolNameList = adapter.getSelectedNames();
                    List<String> selectedToolCodeList = adapter.getSelectedCodes();
                    // The tick icon is drawn directly on the tapped cell's view, and the state is
                    // recorded separately with setChecked.
                    ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                    // At four or more selections only unticking is allowed. The loop looks for the
                    // tapped position among the checked states. For example, with four ticked,
                    // tapping the ticked item at 5 stops the loop at 5 and unticks it. Tapping an
                    // unticked item runs i to the array length and shows the limit toast.
                    if (selectedToolNameList == null || selectedToolNameList.size() >= 4) {
                        boolean[] isSelectedItems = adapter.getCheckedStates();
                        int i = 0;
                        for (; i < isSelectedItems.length; i++) {
                            if (i == position && isSelectedItems[i]) {
                                ivCheck.setBackgroundResource(R.drawable.ic_tool_unchecked);
                                // remove(Object) deletes the first entry equal to the tool's name,
                                // and the next line does the same for its code.
                                selectedToolNameList.remove(((ToolsTypeIconItem) adapter.getItem(position)).getName());
                                selectedToolCodeList.remove(((ToolsTypeIconItem) adapter.getItem(position)).getCode());

                                adapter.setChecked(position, false);
                                break;
                            }
                        }
                        if (i == isSelectedItems.length) {
                            Toast.makeText(activity2, "不能添加超过4个功能项", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    boolean isSelected = adapter.isChecked(position);
                    if (isSelected) {
                        // Refuses to untick the only selected tool, so at least one always stays
                        // selected.
                        if (selectedToolCodeList.size() == 1) {
                            Toast.makeText(activity2, "最少要选择一个功能", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ivCheck.setBackgroundResource(R.drawable.ic_tool_unchecked);
                        selectedToolNameList.remove(((ToolsTypeIconItem) adapter.getItem(position)).getName());
                        selectedToolCodeList.remove(((ToolsTypeIconItem) adapter.getItem(position)).getCode());
                    } else {
                        ivCheck.setBackgroundResource(R.drawable.ic_tool_checked);
                        selectedToolNameList.add(((ToolsTypeIconItem) adapter.getItem(position)).getName());
                        selectedToolCodeList.add(((ToolsTypeIconItem) adapter.getItem(position)).getCode());
                    }
                    // Flips the adapter's recorded state to match the icon just drawn.
                    adapter.setChecked(position, !isSelected);
                } else {
                    // Opens the activity registered under the tapped tool's name.
                    Intent intent = new Intent(activity2, targetClassMap.get(((ToolsTypeIconItem) adapter.getItem(position)).getName()));
                    startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(activity2);
                }
            }
        });
    	
    	// Builds the items off the main thread. adapter stays null until onPostExecute runs.
    	new LoadToolsTask().execute(0);
    }

    public class LoadToolsTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Group number starting at 1. Minus one, it also indexes groupNames.
         */
        private int groupIndex = 1;
        private String[] groupNames = new String[] { "校园学习", "校园生活" };
        private int[] groupIcons = ToolRegistry.toolIcons;
        private List<ToolsTypeIconItem> items = new ArrayList<ToolsTypeIconItem>();

        @Override
        protected String doInBackground(Integer... params) {
            // Example: indexes 0, 1 and 2 fall in group 1, "校园学习". groupIndex rises after index 2,
            // so index 3 onward falls in group 2, "校园生活".
            for (int i = 0; i < itemCount; i++) {
                ToolsTypeIconItem mDataItem = new ToolsTypeIconItem(groupNames[groupIndex - 1], AppCache.toolNames[i],
                        AppCache.toolCodes[i], groupIcons[i], groupIndex);
                items.add(mDataItem);

                if (i == 2) {
                    groupIndex++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread once the items are ready. It creates the adapter, gives it
            // the current mode and attaches it to the grid.
            adapter = new ToolsTypeAdapter(activity2, items);
            adapter.setShortCutMode(shortCutMode);
            gridView.setAdapter(adapter);
        }

    }
}
