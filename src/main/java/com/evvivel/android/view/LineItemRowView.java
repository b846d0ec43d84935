/*
 * Shows one line item as a row and reports clicks on it to a listener. The row shows the name, a
 * quantity-at-unit-cost detail and an amount in the given currency. The constructor inflates the
 * layout, sends whole-row clicks to a ForwardingClickListener and sends remove-button clicks to a
 * RemoveClickListener, which reads the package-visible line and listener fields at click time.
 * setLine and setCurrencyCode re-run bindViews, so the three text views follow the current line
 * and currency. The listener can be set at any time; clicks before that are ignored by the remove
 * handler.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Line;
import com.evvivel.android.util.CurrencyUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class LineItemRowView extends FrameLayout {

  private String currencyCode;
  Line line;
  LineItemRowViewListener listener;

  public LineItemRowView(final Context context, final Line line, final String currencyCode) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.line_item_row, this);

    OnClickListener listener = new ForwardingClickListener(this);
    setOnClickListener(listener);

    View removeButton = findViewById(R.id.remove);
    removeButton.setOnClickListener(new RemoveClickListener(this));

    // The fields are assigned before bindViews, because binding reads both line and currencyCode.
    this.currencyCode = currencyCode;
    this.line = line;

    bindViews();
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public Line getLine() {
    return line;
  }

  public void setCurrencyCode(String currencyCode) {
    // Rebinds only when the code differs from the current one, so setting the same code does no
    // work.
    if (!this.currencyCode.equals(currencyCode)) {
      this.currencyCode = currencyCode;
      bindViews();
    }
  }

  public void setLine(Line line) {
    this.line = line;
    bindViews();
  }

  public void setLineItemRowViewListener(LineItemRowViewListener listener) {
    this.listener = listener;
  }

  private String buildDetailText(Line line) {
    StringBuilder result = new StringBuilder();

    int pluralResId;

    // Lines of type "Time" are counted in hours; every other type is counted in units.
    if (line.getType().equals("Time")) {
      pluralResId = R.plurals.number_of_hours;
    } else {
      pluralResId = R.plurals.number_of_units;
    }

    int quantity;
    // compareTo ignores scale, so 1, 1.0 and 1.00 all pick the singular form; any other quantity,
    // such as 0 or 2.5, uses the plural form for 2.
    if (line.getQuantity().compareTo(BigDecimal.ONE) == 0) {
      quantity = 1;
    } else {
      quantity = 2;
    }

    // The raw quantity is formatted in the default locale and substituted into the plural string,
    // so 2.5 keeps its fraction instead of being rounded.
    String formattedQuantity = NumberFormat.getInstance(Locale.getDefault()).format(line.getQuantity());

    String quantityText = getResources().getQuantityString(pluralResId, quantity, formattedQuantity);

    result.append(quantityText)
        .append(" @ ")
        .append(CurrencyUtils.formatCurrency(line.getUnitCost(), currencyCode));

    return result.toString();
  }

  /**
   * Rewrites all three text views from the current line and currency; the constructor and both
   * setters call it.
   */
  public void bindViews() {
    ((TextView) findViewById(R.id.name)).setText(line.getDisplayName());

    ((TextView) findViewById(R.id.detail)).setText(buildDetailText(line));

    ((TextView) findViewById(R.id.amount)).setText(CurrencyUtils.formatCurrency(line.getAmount(), currencyCode));
  }

  public interface LineItemRowViewListener {
    void onRemoveClicked(LineItemRowView row, Line line);

    void onLineClicked(LineItemRowView row, Line line);
  }
}
