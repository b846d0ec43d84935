/*
 * Numeric text field that keeps an amount between an optional prefix and suffix and mirrors the
 * parsed value in amount. Each edit runs afterTextChanged, which strips the affixes and normalises
 * separators through DecimalSeparators. It then trims digits by formatMode and either reads every
 * digit as hundredths (digit entry mode) or keeps the typed number as is. Finally it rebuilds
 * formattedText and writes it back with local separators. clampSelection keeps the cursor out of
 * the affixes after edits, clicks and selection changes. fitTextToWidth resizes the text to the
 * width recorded in onSizeChanged.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivel.android.util.DecimalSeparators;
import com.evvivel.android.util.MoneyFormatter;
import com.evvivel.android.R;

import java.math.BigDecimal;
import java.math.MathContext;

public class PrefixSuffixEditText extends EditText implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

  /**
   * Content width in pixels from onSizeChanged, excluding compound padding; it stays 0 until the
   * first size pass, and resizing is skipped while it is 0.
   */
  private int availableWidth;

  /**
   * Sizes are kept in sp; maxTextSize is the XML text size and caps any growth.
   */
  private float maxTextSize;
  private float currentTextSize;
  private float scaledDensity;
  private Context context;

  /**
   * Last parsed value; reset to ZERO when the field empties outside digit entry mode.
   */
  private BigDecimal amount = BigDecimal.ZERO;
  /**
   * Last rebuilt text with affixes, in standard '.' decimals; it is converted to local separators
   * only when written to the view.
   */
  private String formattedText = "";

  private String prefix;
  private String suffix;

  private boolean autoResize;
  /**
   * In digit entry mode each typed digit shifts in from the right as hundredths and the cursor is
   * pinned before the suffix.
   */
  private boolean digitEntryMode = true;

  private static final BigDecimal HUNDRED = new BigDecimal("100");
  /**
   * Read from XML: 1 applies the percentage limits and 2 the money limits in afterTextChanged; any
   * other value, including the -1 default, applies no truncation.
   */
  private int formatMode;

  public PrefixSuffixEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    readAttributes(attrs);
  }

  public PrefixSuffixEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    readAttributes(attrs);
  }

  /**
   * This constructor skips readAttributes, so it attaches no watcher, click handler, editor action
   * handler or input filter.
   */
  public PrefixSuffixEditText(Context context) {
    super(context);
    this.context = context;
  }

  private void readAttributes(AttributeSet attrs) {
    DecimalSeparators decimalSeparators  = new DecimalSeparators();
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PrefixSuffixEditText);

    // Styleable indices: 1 prefix, 2 suffix, 5 format mode, 3 font name, 4 auto-resize and 0 digit
    // entry mode; both flags default to true.
    prefix = attributes.getString(1);
    suffix = attributes.getString(2);

    formatMode = attributes.getInt(5, -1);

    String font = attributes.getString(3);

    autoResize = attributes.getBoolean(4, true);
    digitEntryMode = attributes.getBoolean(0, true);

    attributes.recycle();

    if (font != null) {
      // The font name is resolved as an asset under the fonts folder.
      setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/"  + font));
    }

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    scaledDensity = metrics.scaledDensity;
    // The starting size in sp becomes the ceiling for fitTextToWidth.
    maxTextSize = getTextSize() / scaledDensity;
    currentTextSize = maxTextSize;

    addTextChangedListener(this);

    setOnClickListener(this);
    setOnEditorActionListener(this);

    // Replaces any filters from XML with one NumberInputFilter built on the same separators.
    setFilters(new InputFilter[] {
        new NumberInputFilter(this, decimalSeparators)
    });
  }

  /**
   * Pins the selection inside the amount part of the text. With a collapsed cursor, or in digit
   * entry mode, both ends move to just before the suffix; for example, "$12.50 USD" with suffix "
   * USD" gives position 6. Otherwise the start is pushed past the prefix and the end is pulled
   * before the suffix.
   */
  private void clampSelection() {
    if (TextUtils.isEmpty(formattedText)) {
      return;
    }
    int maxStart = getSelectionStart();
    int maxEnd = getSelectionEnd();

    if (maxStart == maxEnd || digitEntryMode) {
      // when the selection is collapsed simply set it to the end of amount content
      int numSuffixChars = TextUtils.isEmpty(suffix) ? 0 : suffix.length();
      maxEnd = formattedText.length() - numSuffixChars;
      maxStart = maxEnd;
    } else {
      // selection is expanded
      if (!TextUtils.isEmpty(prefix)) {
        maxStart = Math.max(prefix.length(), maxStart);
        maxEnd = Math.max(maxStart, maxEnd);
      }

      if (!TextUtils.isEmpty(suffix)) {
        maxEnd = Math.min(formattedText.length() - suffix.length(), maxEnd);
        maxStart = Math.min(maxEnd, maxStart);
      }
    }

    // only set the selection if we have changes, otherwise it will jump back to the
    // locked position
    if (getSelectionStart() != maxStart || getSelectionEnd() != maxEnd) {
      // The final bounds keep 0 <= start <= end <= displayed length, because formattedText is
      // tracked apart from the text actually shown.
      maxStart = Math.max(0, maxStart);
      maxEnd = Math.max(maxStart, maxEnd);

      int endPosition = getText().length();

      maxEnd = Math.min(endPosition, maxEnd);

      maxStart = Math.min(maxStart, maxEnd);

      setSelection(maxStart, maxEnd);
    }
  }

  // strip only the prefix and suffix
  private String stripAffixes(String original) {
    // Each affix is removed only when it is found whole at its end of the string.
    if (!TextUtils.isEmpty(prefix) && original.startsWith(prefix)) {
      original = original.substring(prefix.length());
    }

    if (!TextUtils.isEmpty(suffix) && original.endsWith(suffix)) {
      original = original.substring(0, original.length() - suffix.length());
    }
    return original.trim();
  }

  /**
   * Pixel width of formattedText at the current paint size, compared against availableWidth.
   */
  private float getTextCompareWidth() {
    return getPaint().measureText(formattedText);
  }

  @Override
  public void afterTextChanged(Editable source) {
    // The watcher detaches itself so the setText calls below do not re-enter it; every return path
    // re-attaches it.
    removeTextChangedListener(this);
    String editableText = source.toString();



    // process currency as it arrives in java decimals (grouping :  ',' decimal mark '.')
    DecimalSeparators decimalSeparators  = new DecimalSeparators();
    // Affixes are removed before separators are normalised, so affix characters are never
    // converted.
    String stripped = decimalSeparators.toStandardDecimal(stripAffixes(editableText));
    stripped = stripTrailingDecimal(stripped);

    // only do the 0 text stuff in digit entry mode. Allow for the amount to be empty
    // in single type mode
    if (digitEntryMode) {
      if (TextUtils.isEmpty(stripped)) {
        setText("");
        addTextChangedListener(this);
        return;
      } else if ("0.0".equals(stripped) || "0.000".equals(stripped)) {
        // A value of "0.0" or "0.000" resets the field to a formatted zero with affixes and a zero
        // amount.
        formattedText = formatWithAffixes(BigDecimal.ZERO);
        amount = BigDecimal.ZERO;
        setText(decimalSeparators.toLocalDecimal(formattedText));
        clampSelection();
        addTextChangedListener(this);
        return;
      }
    } else {
      // Outside digit entry mode an empty value is kept empty and the amount becomes ZERO.
      if (TextUtils.isEmpty(stripped)) {
        formattedText = "";
        amount = BigDecimal.ZERO;
        setText(decimalSeparators.toLocalDecimal(formattedText));
        addTextChangedListener(this);
        return;
      }
    }



    // This point is reached only with a non-empty stripped value.
    if ("".equals(editableText)) {
      setText("");
      addTextChangedListener(this);
      return;
    }
    // A single non-digit character is cleared in digit entry mode and left as typed otherwise.
    if (editableText.length() == 1 && !Character.isDigit(editableText.charAt(0))) {
      if (digitEntryMode) {
        setText("");
      }
      addTextChangedListener(this);
      return;
    }

    // Mode 1 keeps up to 2 integer and 4 decimal digits; mode 2 outside digit entry keeps 7 and 2.
    if (formatMode == 1) {
      stripped = truncateToDigits(stripped, 2, 4);
    } else if (formatMode == 2) {
      if (!digitEntryMode) {
        stripped = truncateToDigits(stripped, 7, 2);
      } else if (stripped.replaceAll("\\D", "").length() > 9) {
        // In digit-entry mode every digit counts as hundredths, so 7 and 2 digits allow 9 in total.
        stripped = stripped.substring(0, stripped.length() - 1);
      }
    }

    if (digitEntryMode) {
      // Digits are reread as hundredths; for example, typing "1234" gives 12.34.
      parseDigits(stripped);
    } else {
      // Outside digit entry mode the typed number is kept verbatim between the affixes, and
      // MoneyFormatter parses it separately.
      formattedText = (prefix == null ? "" : prefix) + stripped + (suffix == null ? "" : suffix);
      amount = MoneyFormatter.parseAmount(stripped);
    }

    // When formattedText is empty, the typed text is left in place.
    if (!TextUtils.isEmpty(formattedText)) {
      setText(decimalSeparators.toLocalDecimal(formattedText));
    }

    // The selection is clamped again after the rewrite so the cursor lands back inside the amount.
    clampSelection();

    if (autoResize) {
      fitTextToWidth();
    }

    addTextChangedListener(this);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int before, int count) {

  }

  public BigDecimal getAmount() {
    return amount;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getSuffix() {
    return suffix;
  }

  @Override
  public void onClick(View v) {
    clampSelection();
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
    // Returning false lets the default editor action handling run as well.
    return false;
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    // The setSelection call inside clampSelection triggers this method again; the change check in
    // clampSelection stops that repeat.
    clampSelection();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The width is recorded before resizing because fitTextToWidth compares against it.
    availableWidth = w - (getCompoundPaddingLeft() + getCompoundPaddingRight());

    if (autoResize) {
      fitTextToWidth();
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    super.onTextChanged(s, start, before, count);
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }


  /**
   * Drops every non-digit and divides by 100 at DECIMAL64 precision; for example, "1,234.5" gives
   * the digits "12345" and an amount of 123.45. With more than 18 digits, amount and formattedText
   * stay as they were.
   */
  private void parseDigits(String stripped) {
    String digitsOnly = stripped.replaceAll("\\D", "");

    if (digitsOnly.length() > 18) {
      return;
    }

    amount = new BigDecimal(digitsOnly).divide(HUNDRED, MathContext.DECIMAL64);
    formattedText = formatWithAffixes(amount);
  }

  /**
   * Drops a trailing '.' only when another '.' is present, so "1.5." becomes "1.5" while "1."
   * stays as typed.
   */
  private String stripTrailingDecimal(String stripped) {
    if (stripped.contains(".")
        && stripped.indexOf(".") != stripped.lastIndexOf(".")
        && stripped.charAt(stripped.length() - 1) == '.') {
      return stripped.substring(0, stripped.length() - 1);
    } else {
      return stripped;
    }
  }

  /**
   * Grows the text in 1 sp steps while it is narrower than availableWidth and below maxTextSize.
   * It then shrinks in 1 sp steps until the text is narrower than availableWidth. For example,
   * text 320 px wide in a 300 px field loses 1 sp per step until it measures under 300.
   */
  private void fitTextToWidth() {
    if (availableWidth > 0) {
      float compareWidth = getTextCompareWidth();
      while (compareWidth < availableWidth && currentTextSize < maxTextSize) {
        currentTextSize = (getTextSize() / scaledDensity) + 1;

        setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize);

        compareWidth = getTextCompareWidth();
      }

      while (compareWidth >= availableWidth) {
        currentTextSize = (getTextSize() / scaledDensity) - 1;

        setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize);

        compareWidth = getTextCompareWidth();
      }
    }
  }

  /**
   * Limits a standard-decimal string to integerDigits before the '.' and decimalDigits after it,
   * cutting without rounding; with limits 7 and 2, "123456789.456" becomes "1234567.45".
   */
  private String truncateToDigits(String number, int integerDigits, int decimalDigits) {
    number = stripTrailingDecimal(number);

    // just accept the . decimal with no numbers
    if (number.length() == 1 && (number.charAt(0) == '.')) {
      return number;
    }

    if (!TextUtils.isEmpty(number)) {
      // percentage
      if (formatMode == 1) {
        if (number.length() > 0 && !number.equals(".")) { // initially, "" isn't caught by previous .length() and "." causes an exception
          // In percentage mode a value over 100 loses its last character; for example, "1005"
          // becomes "100".
          if (Double.parseDouble(number)  > 100) {
            number = number.substring(0, number.length() - 1);
          }
        }
        BigDecimal totalAmount = new BigDecimal(number);
        // Exactly 100 keeps at most decimalDigits minus 1 decimal characters; with 4 decimal
        // digits, "100.0000" becomes "100.000".
        if (BigDecimal.valueOf(100L).compareTo(totalAmount) == 0) {
          int decimalMarkIndex = number.indexOf('.');
          if (decimalMarkIndex != -1
              && number.substring(decimalMarkIndex + 1).length() > decimalDigits - 1) {
            number = number.substring(0, decimalMarkIndex + decimalDigits);
          }
          return number;
        }
      }
      // add an instance of the number to allow . entry
      if (number.charAt(0) == '0' && number.length() > 1 && number.charAt(1) != '0') {
        // A leading zero followed by another non-zero character earns one extra integer slot; with
        // a limit of 2, "012" stays "012".
        integerDigits++;
      }
    }
    int decimalMarkIndex = number.indexOf('.');

    if (decimalMarkIndex == -1) {
      // just integer digits
      if (number.length() > integerDigits) {
        return number.substring(0, integerDigits);
      } else {
        return number;
      }
    } else {
      // case to allow only a .
      if (decimalMarkIndex == number.length() - 1) {
        // A trailing '.' such as "12." is returned untouched so the next decimal digit can be
        // typed.
        return number;
      }

      String integerPortion = number.substring(0, decimalMarkIndex);
      if (integerPortion.length() > integerDigits) {
        integerPortion = integerPortion.substring(0, integerDigits);
      }

      String decimalPortion = number.substring(decimalMarkIndex + 1);
      if (decimalPortion.length() > decimalDigits) {
        decimalPortion = decimalPortion.substring(0, decimalDigits);
      }

      return integerPortion + "." + decimalPortion;
    }
  }

  /**
   * Formats the value through MoneyFormatter and wraps it in whichever affixes are non-empty.
   */
  private String formatWithAffixes(BigDecimal val) {
    boolean hasPrefix = !TextUtils.isEmpty(prefix);
    boolean hasSuffix = !TextUtils.isEmpty(suffix);

    String formattedAmount = MoneyFormatter.formatAmount(val);

    if (hasPrefix && hasSuffix) {
      return prefix + formattedAmount + suffix;
    } else if (hasPrefix) {
      return prefix + formattedAmount;
    } else if (hasSuffix) {
      return formattedAmount + suffix;
    } else {
      return formattedAmount;
    }
  }
}
