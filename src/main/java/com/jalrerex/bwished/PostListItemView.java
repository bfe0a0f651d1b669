/*
 * Draws a TextView as a ruled notepad line: a paper-colour fill, left and bottom lines, an
 * optional vertical margin line, then the text shifted right by the margin width. Colours and
 * width come from resources in initPaints, which both constructors call. showMargin is read only
 * from XML attributes, so the code-only constructor leaves it false.
 */
package com.jalrerex.bwished;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class PostListItemView extends TextView {
  private Paint marginPaint;
  private Paint linePaint;
  private int paperColor;
  private float marginWidth;
  private boolean showMargin;

  public PostListItemView(Context context) {
    super(context);

    initPaints();
  }

  public PostListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Get the data from declare styleable
    TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AttrIds.themeAttrs);
    // Index 0 is the first attribute in AttrIds.themeAttrs; the TypedArray is recycled once read.
    showMargin = styledAttrs.getBoolean(0, false);
    styledAttrs.recycle();

    initPaints();
  }

  private void initPaints() {
    Resources resources = getResources();

    marginPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    marginPaint.setColor(resources.getColor(R.color.notepad_margin));
    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor(resources.getColor(R.color.notepad_lines));
    paperColor = resources.getColor(R.color.notepad_paper);
    marginWidth = resources.getDimension(R.dimen.notepad_margin);
  }

  @Override
  public void onDraw(Canvas canvas) {
    canvas.drawColor(paperColor);

    // Draw the left edge and the bottom line
    canvas.drawLine(0, 0, 0, getMeasuredHeight(), linePaint);
    canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), linePaint);

    if(showMargin)
      canvas.drawLine(marginWidth, 0, marginWidth, getMeasuredHeight(), marginPaint);

    // The translate between save and restore starts the text after the margin and keeps the shift
    // out of later drawing on this canvas.
    canvas.save();
    canvas.translate(marginWidth, 0);
    super.onDraw(canvas);
    canvas.restore();
  }
}
