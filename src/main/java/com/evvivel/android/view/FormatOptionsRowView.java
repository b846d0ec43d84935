/*
 * Inflates a row layout into itself. Its text view with id name shows a label read from the XML
 * attributes of the tag that declares the row.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;

public class FormatOptionsRowView extends LinearLayout {
    private TextView labelView;
    private String label;
    private Context context;

    public FormatOptionsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(inflater);

        View v = li.inflate(R.layout.name_checkbox_row, this);
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.FormatOptionsRowView);
        // Index 0 is the first attribute of the FormatOptionsRowView styleable. If the XML omits
        // it, the label is null and the text view shows empty text.
        label = styledAttributes.getString(0);
        styledAttributes.recycle();
        labelView = (TextView) v.findViewById(R.id.name);
        labelView.setText(label);
    }
}
