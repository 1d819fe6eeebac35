/*
 * Binds the search box, info text and list view to the fragment, and routes list item clicks to
 * the fragment's click method with the clicked position. Unbinding nulls all three fields.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.ClearEditText;

public class ChooseSchoolFragment$$ViewBinder<T extends com.dorbelor.pm.fragment.ChooseSchoolFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contacts_search_edittext, "field 'contacts_search_edittext'");
    target.contacts_search_edittext = finder.castView(view, R.id.contacts_search_edittext, "field 'contacts_search_edittext'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'tv_info'");
    target.tv_info = finder.castView(view, R.id.tv_info, "field 'tv_info'");
    // One lookup serves both the field and the click method, so the description names both for the
    // error text if the view is missing.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'listItemClick'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Only the position is passed on; the parent view, item view and row id are dropped.
        target.listItemClick(p2);
      }
    });
  }

  /**
   * The fields are cleared, but the item click listener set during bind stays on the list view.
   */
  @Override public void unbind(T target) {
    target.contacts_search_edittext = null;
    target.tv_info = null;
    target.listview = null;
  }
}
