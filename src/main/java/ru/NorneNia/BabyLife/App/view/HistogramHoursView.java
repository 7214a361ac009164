/*
 * Draws an hour scale: 25 dashed horizontal grid lines with the labels 0 to 23 above them, spread
 * over the view's measured height below a header band of histogram_title_block_size pixels.
 * onMeasure stores the offered width and height, and onDraw reads them back. onLayout passes the
 * new right and bottom edges to a registered HeightResizeListener. Paint setup and drawing
 * failures are rethrown as a RuntimeException that ErrorReporter builds from the stage number
 * reached.
 */
package ru.NorneNia.BabyLife.App.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.fragments.HistogramFragment.HeightResizeListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class HistogramHoursView extends LinearLayout
{
  private Context context;
  private Paint textPaint;
  private Paint gridPaint;
  private Path path;
  private int width;
  private int height;
  /**
   * Told of the new right and bottom coordinates after each layout that changes bounds; may stay
   * null.
   */
  private HeightResizeListener heightResizeListener;
  private ErrorReporter reporter;

  public HistogramHoursView(Context context)
  {
    super(context);
    this.context = context;
    reporter = new ErrorReporter(context);
    reporter.setClassName(201);
    reporter.setMethodName(0);
    // A LinearLayout skips onDraw by default, so without this the grid and labels would never be
    // drawn.
    setWillNotDraw(false);
    initPaints(context);
  }

  public HistogramHoursView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    reporter = new ErrorReporter(context);
    reporter.setClassName(201);
    reporter.setMethodName(0);
    setWillNotDraw(false);
    initPaints(context);
  }

  private void initPaints(Context context)
  {
    // stage number reported together with an error
    double stageId = 1;
    try
    {
      int textColor = AppUtils.getThemeAttr(R.attr.color_textview_title);
      stageId++;
      gridPaint = new Paint();
      gridPaint.setStyle(Paint.Style.STROKE);
      gridPaint.setColor(textColor);
      gridPaint.setStrokeWidth(3);
      gridPaint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
      stageId++;
      textPaint = new Paint();
      textPaint.setStrokeWidth(10);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
      textPaint.setColor(textColor);
      stageId++;
      path = new Path();
    }
    catch(Exception e)
    {
      reporter.setMethodName(1);
      throw new RuntimeException(reporter.describeError(stageId, e));
    }
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    double stageId = 2;
    try
    {
      int hist_text_width = context.getResources().getDimensionPixelSize(R.dimen.histogram_title_width),
          histogram_text_size = context.getResources().getDimensionPixelSize(R.dimen.histogram_text_size);
      int diff = context.getResources().getDimensionPixelSize(R.dimen.histogram_title_block_size);
      textPaint.setTextSize(histogram_text_size);
      stageId++;

      path.reset();
      for(int i = 0; i <= 24; i++)
      {
        int y = (int)AppUtils.interpolate(i, 0, 24, 0, this.height - diff) + diff;
        stageId = 4;
        // Flipping by height + diff - y puts hour 0 lowest: when y equals diff the line sits at
        // the bottom edge, height, and when y equals height it sits at diff, just under the header
        // band.
        path.moveTo(0, this.height + diff - y);
        path.lineTo(this.width, this.height + diff - y);
        stageId = 5;
        // The label is centred in the title column and lifted 10 pixels above its line.
        if(i != 24)
          canvas.drawText(String.valueOf(i), hist_text_width / 2, height + diff - y - 10, textPaint);
      }
      stageId++;
      // All lines are collected in one Path, so the dashed grid is stroked in a single call after
      // the labels.
      canvas.drawPath(path, gridPaint);
    }
    catch(Exception e)
    {
      reporter.setMethodName(132);
      throw new RuntimeException(reporter.describeError(stageId, e));
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    if(changed)
    {
      // Fires only when the bounds changed, and passes r and b, the right and bottom edges in
      // parent coordinates, not the width and height.
      if(heightResizeListener != null)
        heightResizeListener.onHeightResized(r, b);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The spec sizes are taken whatever the mode, so the view fills exactly what the parent
    // offers; onDraw depends on these two fields.
    width = View.MeasureSpec.getSize(widthMeasureSpec);
    height = View.MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  public void setOnHeightResizeListener(HeightResizeListener heightResizeListener)
  {
    this.heightResizeListener = heightResizeListener;
  }
}
