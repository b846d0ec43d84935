/*
 * Draws budget progress as bars sized against a background track: a billed bar, plus either a
 * logged bar or an over-budget bar. setAmounts stores the billed, logged and budget values and
 * resizes the bars at once if a width is known. onMeasure and onLayout supply that width, so
 * values set before the first measure are applied on the next measure pass. The embedded attribute
 * changes only the surrounding look. When it is false, the container loses its background and
 * padding and the background track is shown.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvivel.android.R;

import java.math.BigDecimal;
import java.math.MathContext;

public class ProjectBudgetBar extends RelativeLayout {
  private BigDecimal amount;
  private BigDecimal logged;
  private BigDecimal billed;

  private boolean embedded;

  private View overBudgetBar;
  private View loggedBar;
  private View billedBar;

  private int barWidth;

  public ProjectBudgetBar(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.project_budget_bar, this);

    billedBar = findViewById(R.id.billed_bar);
    loggedBar = findViewById(R.id.logged_bar);
    overBudgetBar = findViewById(R.id.over_budget_bar);

    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProjectBudgetBar);

    try {
      // Styleable index 0 is the embedded flag, defaulting to false; the finally block recycles
      // the array even if the read throws.
      embedded = attributes.getBoolean(0, false);
    } finally {
      attributes.recycle();
    }

    if (!embedded) {
      View barContainer = findViewById(R.id.budget_bar_container);
      barContainer.setBackgroundResource(0);
      barContainer.setPadding(0,0,0,0);

      View barBackground = findViewById(R.id.budget_bar_background);
      barBackground.setVisibility(VISIBLE);
    }
  }

  public void setAmounts(BigDecimal billed, BigDecimal logged, BigDecimal budget) {
    this.billed = billed;
    this.logged = logged;
    this.amount = budget;

    updateBars();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    View barBackground = findViewById(R.id.budget_bar_background);
    // The laid-out track width replaces the measure-spec width for later passes.
    barWidth = barBackground.getWidth();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Before the first layout, the full measured width stands in for the track width.
    if (barWidth == 0) {
      barWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    // Bars are resized before super.onMeasure so their new layout params count in this pass.
    updateBars();

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private void updateBars() {
    // Nothing is resized without a non-zero budget and a known width, which also keeps the
    // divisions below away from zero.
    if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0 || barWidth == 0) {
      return;
    }

    BigDecimal fullBarWidth = new BigDecimal(barWidth);

    // When logged exceeds the budget, the over-budget bar is shown in place of the logged bar.
    if (logged.compareTo(amount) > 0) {
      // over budget, logged bar will be invisible
      overBudgetBar.setVisibility(VISIBLE);
      loggedBar.setVisibility(INVISIBLE);
    } else {
      // we are within budget, resize the logged bar to be a fraction of the budget bar

      overBudgetBar.setVisibility(INVISIBLE);
      loggedBar.setVisibility(VISIBLE);

      // Example: logged 50 of a 200 budget on a 400 px track gives 0.25 × 400 = 100 px.
      BigDecimal loggedPercent = logged.divide(amount, MathContext.DECIMAL64);
      BigDecimal loggedWidthDecimal = fullBarWidth.multiply(loggedPercent, MathContext.DECIMAL64);
      setBarWidth(loggedBar, loggedWidthDecimal);
    }

    // The billed bar is sized the same way whether or not the budget is exceeded.
    BigDecimal billedPercent = billed.divide(amount, MathContext.DECIMAL64);
    BigDecimal billedWidthDecimal = fullBarWidth.multiply(billedPercent, MathContext.DECIMAL64);
    setBarWidth(billedBar, billedWidthDecimal);
  }

  private void setBarWidth(View bar, BigDecimal widthDecimal) {
    // Fractional pixels are truncated.
    int barWidth = widthDecimal.intValue();

    // make sure small non-zero bars are still usable:
    if (barWidth != 0) {
      // A non-zero bar narrower than the minimum dimension is widened to it, while a zero-width
      // bar stays at zero.
      int minimumBarWidth = getResources().getDimensionPixelSize(R.dimen.budget_bar_min_width);
      barWidth = Math.max(barWidth, minimumBarWidth);
    }

    // For example, billed 300 of a 200 budget on a 400 px track computes 600 px and is capped to
    // 400.
    barWidth = Math.min(this.barWidth, barWidth); // never more than 100%

    ViewGroup.LayoutParams loggedLayoutParams = bar.getLayoutParams();
    loggedLayoutParams.width = barWidth;
    bar.setLayoutParams(loggedLayoutParams);
  }
}
