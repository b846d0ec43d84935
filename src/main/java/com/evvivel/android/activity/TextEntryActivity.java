/*
 * Shows one text field filled from the "text" extra and hands the edited text back to the caller
 * as the "text" result extra. Back and up compare the field with the starting text, finishing
 * quietly when it is unchanged and asking to discard otherwise. The done item calls save, which
 * subclasses override to add steps before returnText.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.view.MessageDialog;

public class TextEntryActivity extends BaseActivity {

	protected EditText textEditor;
	/**
	 * The starting text from the intent is set to an empty string when absent, so the change
	 * checks never compare against null.
	 */
	protected String originalText;

	private void showHeaderText() {
		String headerText = getIntent().getStringExtra("header_text");
		if (headerText != null) {
			TextView header = (TextView) findViewById(R.id.header);
			header.setText(headerText);
			header.setVisibility(View.VISIBLE);
		}
	}

	protected void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.evvivel_leaf);
		String titleText = getIntent().getStringExtra("title");
		actionBar.setTitle(titleText);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Ends with RESULT_OK and the field's current contents, which may be an empty string.
	 */
	protected void returnText() {
		Intent intent = new Intent();
		intent.putExtra("text", textEditor.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	protected void save() {
		returnText();
	}

	protected void showDiscardDialog() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.setTitle(getString(R.string.discard_dialog_title));
		messageDialog.setMessage(getString(R.string.discard_dialog_msg));
		messageDialog.setPositiveButton(getString(R.string.positive),
				new TextEntryDiscardListener(this));
		messageDialog.setNegativeButton(getString(R.string.negative),
				new TextEntryCancelListener(this));
		messageDialog.show();
	}

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.text_editor);
		setupActionBar();
		showHeaderText();
		originalText = getIntent().getStringExtra("text");
		originalText = originalText == null ? "" : originalText;
		textEditor = (EditText) findViewById(R.id.text_editor);
		textEditor.setText(originalText);
		textEditor.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		MenuItem done = menu.findItem(R.id.done);
		// The done item uses an action view, so its clicks are handled by this listener, which is
		// given the item.
		done.getActionView().setOnClickListener(
				new TextEntryMenuClickListener(this, done));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass result is ignored, back always goes to confirmExit, and every other key
		// reports false.
		super.onKeyDown(keyCode, event);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		trackMenuItem(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up cancels at once when the field still matches exactly; otherwise it goes through
			// the discard check.
			if (textEditor.getText().toString().equals(originalText)) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
			confirmExit();
			return true;
		case R.id.done:
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void confirmExit() {
		// The match is exact, so even added or removed whitespace brings up the discard dialog.
		boolean changed = !textEditor.getText().toString().equals(originalText);
		if (changed) {
			showDiscardDialog();
		} else {
			finish();
		}
	}
}
