/*
 * Shows a table with a fixed header row and a fixed row-title column around a scrollable grid of
 * values. The two-argument constructor inflates scroll_table_view into this layout. setTableData
 * then rebuilds the header row, the row-title table and the value table from a SparseArray, and
 * links each pair of scroll views so they move together. onLayout afterwards matches column widths
 * between the separately laid out header and value tables.
 */
package ru.NorneNia.BabyLife.App.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.R;

public class ScrollTableView extends RelativeLayout
{
  private LayoutInflater inflater;
  private Context context;

  public ScrollTableView(Context context)
  {
    super(context);
  }

  public ScrollTableView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    // The cast requires the view to be hosted by an Activity. The one-argument constructor does
    // neither step, so setTableData and bindScrollSync depend on the layout inflated here.
    inflater = ((Activity)getContext()).getLayoutInflater();
    inflater.inflate(R.layout.scroll_table_view, this, true);
  }

  /**
   * Each scroll view mirrors its partner: a scroll on one calls scrollTo on the other, whose own
   * callback then calls scrollTo back with the same position. View.scrollTo ignores an unchanged
   * position, so the echo stops there. Rebinding on each setTableData replaces the listeners
   * instead of stacking more.
   */
  private void bindScrollSync()
  {
    final HorizontalScrollTableView horizontalScrollTitle = findViewById(R.id.table_data_scroll_column_title),
                                    horizontalScrollData = (HorizontalScrollTableView)findViewById(R.id.table_data_scroll_column_data);
    horizontalScrollTitle.setOnScrollListener(new HorizontalScrollTableView.OnScrollListener()
                                        {
                                          @Override
                                          public void onScroll(View view, int l, int t, int oldl, int oldt)
                                          {
                                            horizontalScrollData.scrollTo(l, t);
                                          }
                                        });
    horizontalScrollData.setOnScrollListener(new HorizontalScrollTableView.OnScrollListener()
                                        {
                                          @Override
                                          public void onScroll(View view, int l, int t, int oldl, int oldt)
                                          {
                                            horizontalScrollTitle.scrollTo(l, t);
                                          }
                                        });

    final VerticalScrollTableView verticalScrollTitle = findViewById(R.id.table_data_scroll_row_title),
                                  verticalScrollData = (VerticalScrollTableView)findViewById(R.id.table_data_scroll_row_data);
    verticalScrollData.setOnScrollListener(new VerticalScrollTableView.OnScrollListener() {
                                      @Override
                                      public void onScroll(View view, int l, int t, int oldl, int oldt)
                                      {
                                        verticalScrollTitle.scrollTo(l, t);
                                      }
                                    });
    verticalScrollTitle.setOnScrollListener(new VerticalScrollTableView.OnScrollListener()
                                    {
                                      @Override
                                      public void onScroll(View view, int l, int t, int oldl, int oldt)
                                      {
                                        verticalScrollData.scrollTo(l, t);
                                      }
                                    });
  }

  public void setTableData(SparseArray<List<String>> tableData)
  {
    TableRow tableRowTitle = findViewById(R.id.table_data_tr_title);
    // All three tables are cleared first, so each call fully replaces the previous contents.
    tableRowTitle.removeAllViews();
    TableLayout rowTitleTable = findViewById(R.id.table_data_table_row_title);
    rowTitleTable.removeAllViews();
    TableLayout valueTable = findViewById(R.id.table_data_table_value);
    valueTable.removeAllViews();
    // Keys are read as 0 to size()-1, and a missing key yields an empty list. Key 0 is the header,
    // whose first cell is skipped because it sits above the row-title column. Every other key
    // gives a row title in cell 0 and values after it. For example, {0: [x, Mon, Tue], 1: [Feed,
    // 3, 4]} shows Mon and Tue as headers, Feed as the row title, and 3 and 4 as values.
    if(tableData.size() > 0)
      for(int i = 0; i < tableData.size(); i++)
      {
        List<String> row = tableData.get(i, new ArrayList<String>());
        if(i == 0)
          for(int j = 1; j < row.size(); j++)
          {
            View tableColumn = inflater.inflate(R.layout.item_table_data_title, null);
            TextView textView = tableColumn.findViewById(R.id.table_data_item);
            textView.setText(row.get(j));
            tableRowTitle.addView(tableColumn);
          }
        if(i > 0)
        {
          TableRow tableRow = (TableRow)inflater.inflate(R.layout.tablerow_table_data_title, null);
          for(int j = 0; j < row.size(); j++)
          {
            if(j == 0)
            {
              // Each title gets its own row in the row-title table, so it lines up with the
              // matching value row.
              TableRow titleRow = new TableRow(context);
              View tableColumn = inflater.inflate(R.layout.item_table_data_title, null);
              TextView textView = tableColumn.findViewById(R.id.table_data_item);
              textView.setText(row.get(j));
              titleRow.addView(tableColumn);
              rowTitleTable.addView(titleRow);
            }
            else
            {
              View tableColumn = inflater.inflate(R.layout.item_table_data_value, null);
              TextView textView = tableColumn.findViewById(R.id.table_data_item);
              textView.setText(row.get(j));
              tableRow.addView(tableColumn);
            }
          }
          // A row with only a title cell adds no value row.
          if(tableRow.getChildCount() > 0)
            valueTable.addView(tableRow);
        }
      }
    bindScrollSync();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    TableRow titleTableRow = findViewById(R.id.table_data_tr_title);
    TableLayout dataTableRow = findViewById(R.id.table_data_table_value);
    // Header and value cells live in separate tables, so column widths are matched here by hand.
    // Only columns present in both the header and the first data row are matched.
    if((titleTableRow != null) && (dataTableRow != null))
    {
      TableRow firstDataRow = (TableRow)dataTableRow.getChildAt(0);
      if(firstDataRow != null)
      {
        // Widening the first data row is enough, because TableLayout sizes each column to its
        // widest cell across all rows.
        for(int i = 0; i < titleTableRow.getChildCount() && i < firstDataRow.getChildCount(); i++)
        {
          int width = Math.max(firstDataRow.getChildAt(i).getWidth(), titleTableRow.getChildAt(i).getWidth());
          firstDataRow.getChildAt(i).setMinimumWidth(width);
          titleTableRow.getChildAt(i).setMinimumWidth(width);
        }
      }
    }
  }
}
