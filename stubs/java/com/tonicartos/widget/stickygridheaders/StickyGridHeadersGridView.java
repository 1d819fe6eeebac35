// Stand-in for TonicArtos' StickyGridHeaders (not served by any registry): only the members this app calls.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that, given a {@link StickyGridHeadersSimpleAdapter}, starts each section on a new row with its header
 * view in the row's first cell (headers scroll with the grid; they don't stick). Item clicks reach the listener
 * with the item's position in the given adapter, as in the library; header and filler cells aren't clickable.
 */
public class StickyGridHeadersGridView extends GridView {

    private SectionedAdapter sectionedAdapter;
    private int numColumns = 1;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a StickyGridHeadersSimpleAdapter is split into sections in this stub. Any other
        // adapter, a StickyGridHeadersBaseAdapter included, goes to the grid as a plain grid with
        // no headers. The library wraps every adapter and builds sections from a base adapter's
        // own header counts.
        sectionedAdapter = adapter instanceof StickyGridHeadersSimpleAdapter
                ? new SectionedAdapter((StickyGridHeadersSimpleAdapter) adapter, numColumns) : null;
        super.setAdapter(sectionedAdapter != null ? sectionedAdapter : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = sectionedAdapter == null ? position : sectionedAdapter.itemPosition(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columns = Math.max(1, getNumColumns());
        if (columns != numColumns) {
            numColumns = columns;
            if (sectionedAdapter != null) {
                sectionedAdapter.setNumColumns(columns);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /** Lays the items out by section: a header cell, fillers to the row's end, the items, fillers to the row's end. */
    private static class SectionedAdapter extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int FILLER = -2;

        private final StickyGridHeadersSimpleAdapter delegate;
        private int numColumns;
        /** For each cell: the delegate position of its item, or HEADER / FILLER. */
        private final List<Integer> cells = new ArrayList<Integer>();
        /** For each header cell (by cell index): the delegate position of its section's first item. */
        private final List<Integer> headerItems = new ArrayList<Integer>();

        SectionedAdapter(StickyGridHeadersSimpleAdapter delegate, int numColumns) {
            this.delegate = delegate;
            this.numColumns = numColumns;
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    layOut();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    layOut();
                    notifyDataSetInvalidated();
                }
            });
            layOut();
        }

        void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
            layOut();
            notifyDataSetChanged();
        }

        private void layOut() {
            cells.clear();
            headerItems.clear();
            for (int i = 0; i < delegate.getCount(); i++) {
                if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
                    fillRow();
                    cells.add(HEADER);
                    headerItems.add(i);
                    fillRow();
                }
                cells.add(i);
                headerItems.add(-1);
            }
            fillRow();
        }

        private void fillRow() {
            while (cells.size() % numColumns != 0) {
                cells.add(FILLER);
                headerItems.add(-1);
            }
        }

        int itemPosition(int cell) {
            return cells.get(cell);
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = cells.get(position);
            return item >= 0 ? delegate.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = cells.get(position);
            return item >= 0 ? delegate.getItemId(item) : item;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = cells.get(position);
            return item >= 0 && delegate.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = cells.get(position);
            if (item >= 0) {
                return delegate.getItemViewType(item);
            }
            return item == HEADER ? delegate.getViewTypeCount() : delegate.getViewTypeCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = cells.get(position);
            if (item >= 0) {
                return delegate.getView(item, convertView, parent);
            }
            if (item == HEADER) {
                return delegate.getHeaderView(headerItems.get(position), convertView, parent);
            }
            return convertView != null ? convertView : new View(parent.getContext());
        }
    }
}
