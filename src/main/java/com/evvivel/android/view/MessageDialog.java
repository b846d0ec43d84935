/*
 * Builds a dialog whose frame holds an optional message, a container for a custom view and a bar
 * of up to two buttons, left for negative and right for positive. The message and buttons are only
 * recorded when set; onCreate reads them and builds the views, so they must be set before it runs.
 * setContentView works both before and after onCreate: a view set early is stored and added by
 * onCreate, and a later one goes straight into the container.
 */
package com.evvivel.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;

/**
 * An extensible dialog that supports a message, a custom content view, and up to two buttons.
 */
public class MessageDialog extends Dialog {
    private LinearLayout buttonBar;
    private View customView;
    private TextView leftButton;
    private OnClickListener leftListener;
    private TextView rightButton;
    private OnClickListener rightListener;
    private CharSequence leftText;
    private CharSequence rightText;
    private TextView messageView;
    private View divider;
    protected CharSequence message;
    private boolean hasLeftButton;
    private boolean hasRightButton;
    /**
     * Null until onCreate runs; setContentView checks it to decide whether to add the view now or
     * leave it for onCreate.
     */
    protected LinearLayout container;

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * With a null listener, the button is shown but gets no click handler.
     */
    private void bindButton(TextView button, int which, CharSequence text, OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        if (listener != null) {
            button.setOnClickListener(new DialogButtonClickListener(this, listener, which));
        }
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        configureButton(BUTTON_POSITIVE, text, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes to the base method, since the override here would only store the frame as the
        // custom view instead of making it the window's content.
        super.setContentView(R.layout.dialog);
        messageView = (TextView) findViewById(R.id.message);
        if (message != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        container = (LinearLayout) findViewById(R.id.container);
        if (customView != null) {
            container.addView(customView);
        }
        buttonBar = (LinearLayout) findViewById(R.id.buttons);
        divider = buttonBar.findViewById(R.id.divider);
        leftButton = (TextView) buttonBar.findViewById(R.id.button_left);
        rightButton = (TextView) buttonBar.findViewById(R.id.button_right);
        if (hasLeftButton) {
            bindButton(leftButton, BUTTON_NEGATIVE, leftText, leftListener);
        }
        if (hasRightButton) {
            bindButton(rightButton, BUTTON_POSITIVE, rightText, rightListener);
        }
        // With both buttons, the divider is shown; a lone button gets the single-button background
        // instead.
        if (hasLeftButton && hasRightButton) {
          divider.setVisibility(View.VISIBLE);
        } else if (hasLeftButton) {
          leftButton.setBackgroundResource(R.drawable.modal_button_single_selector);
        } else if (hasRightButton) {
          rightButton.setBackgroundResource(R.drawable.modal_button_single_selector);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflates with no parent and routes to the view overload, so a layout id also ends up in
        // the container.
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        // Detaches the previous custom view from its parent, so it can be replaced after onCreate
        // has already added it.
        if (customView != null && customView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) customView.getParent();
            viewGroup.removeView(customView);
        }
        customView = view;
        if (container != null) {
            if (layoutParams != null) {
                container.addView(customView, layoutParams);
            } else {
                container.addView(customView);
            }
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Only records the text and listener; ids other than negative and positive are ignored. The
     * settings take effect when onCreate runs.
     */
    public void configureButton(int whichButton, CharSequence text, OnClickListener listener) {
        if (BUTTON_NEGATIVE == whichButton) {
            hasLeftButton = true;
            this.leftText = text;
            this.leftListener = listener;
        } else if (BUTTON_POSITIVE == whichButton) {
            hasRightButton = true;
            this.rightText = text;
            this.rightListener = listener;
        }
    }

    public void setNegativeButton(CharSequence text, OnClickListener cancelListener1) {
        configureButton(BUTTON_NEGATIVE, text, cancelListener1);
    }

    /**
     * Drops the cancel (left) button; the dialog is then left by the back key or an action.
     */
    public void hideCancelButton() {
        // Only the flag is cleared, so this must come before onCreate to hide the button.
        hasLeftButton = false;
    }

    public void addDefaultCancelButton() {
        setCancelButton(R.string.cancel);
    }

    /**
     * Makes the left button cancel the dialog when clicked, labelled with the given string
     * resource.
     */
    public void setCancelButton(int resId) {
        configureButton(BUTTON_NEGATIVE, getContext().getString(resId), new DialogCancelClickListener(this));
    }
}
