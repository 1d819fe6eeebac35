// Stand-in for TonicArtos' StickyGridHeaders (not served by any registry): only the members this app calls.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** An adapter whose items carry a header id; consecutive items with the same id form one section. */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
