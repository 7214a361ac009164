/*
 * A ScrollView that passes each scroll position change to one optional listener, letting the
 * row-title column follow the data area vertically and the other way round.
 */
package ru.NorneNia.BabyLife.App.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class VerticalScrollTableView extends ScrollView
{
  private OnScrollListener scrollListener;

  public VerticalScrollTableView(Context context)
  {
    super(context);
  }

  public VerticalScrollTableView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    // The view itself is passed along so one listener could tell its sources apart; with no
    // listener set, no callback is made.
    if (scrollListener != null)
      scrollListener.onScroll(this, l, t, oldl, oldt);
    super.onScrollChanged(l, t, oldl, oldt);
  }

  public void setOnScrollListener(OnScrollListener scrollListener)
  {
    this.scrollListener = scrollListener;
  }

  public interface OnScrollListener
  {
    public void onScroll(View view, int l, int t, int oldl, int oldt);
  }
}
