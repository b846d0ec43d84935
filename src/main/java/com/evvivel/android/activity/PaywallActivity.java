/*
 * Base screen for paywalls: a fixed layout whose image, title, text line, two buttons and optional
 * texts come from a map of view id to resource id. onCreate sets the layout, lets subclasses fill
 * the map through setupContent, then bindViews applies it. Subclasses override the button handlers
 * and can open help, an email app or the upgrade screen, where a successful result syncs and
 * closes the paywall. A one-minute timer that subclasses start is cancelled in onPause, and
 * verifyAccount finishes the paywall once the API answers.
 */
package com.evvivel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.SyncRequester;
import com.evvivel.android.view.FreshButtonView;
import com.evvivel.android.view.FreshTextView;
import com.evvivel.client.EvviVelApi;

import java.util.Timer;

public class PaywallActivity extends BaseActivity
{
	private FreshTextView titleText;
	private FreshTextView textBeforeButton;
	private FreshButtonView bigGreenButton;
	private FreshButtonView smallBlueButton;
	private FreshTextView textAfterButton;
	private FreshTextView textLine;
	private ImageView largeImageView;
	/**
	 * Maps a view id to the image or string resource shown in it; it is created in onCreate before
	 * setupContent fills it.
	 */
	private StringResourceMap resourceMap;

	/**
	 * Non-null only between startRefreshTimer and the next onPause.
	 */
	private Timer refreshTimer;

	/**
	 * Any exception from currentSystem counts as no result and nothing happens. On success an
	 * incremental sync is requested and PaywallFinishRunnable is posted through runOnUiThread, so
	 * this can be called from a background thread.
	 */
	final void verifyAccount()
	{
		EvviVelApi api = getAppComponent().getApi();

		boolean gotResult;
		try
		{
			api.currentSystem();
			gotResult = true;
		}
		catch (Exception ignored)
		{
			gotResult = false;
		}

		if (gotResult)
		{
			SyncRequester.requestIncrementalSync();
			runOnUiThread(new PaywallFinishRunnable(this));
		}
	}

	private String getStaffEmail()
	{
		// Looks up the staff row whose staff_id is 1 and returns its email, or null when there is
		// no such row; finally closes the cursor.
		String[] selectionArgs = new String[]{ Integer.toString(1) };
		Cursor cursor = getContentResolver().query(EvvivelContract.Staff.CONTENT_URI, null, "staff_id = ?", selectionArgs, null);
		try
		{
			if (!cursor.moveToFirst())
			{
				return null;
			}

			return DbUtils.getString(cursor, "email");
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	private void bindViews()
	{
		largeImageView = (ImageView) findViewById(R.id.large_image_view);
		largeImageView.setImageResource(lookupButtonAction(R.id.large_image_view));

		// Title, text line and both buttons go through getString, so setupContent must map them;
		// only the two optional texts are checked for 0.
		titleText = (FreshTextView) findViewById(R.id.title_text);
		titleText.setText(getString(lookupButtonAction(R.id.title_text)));

		textLine = (FreshTextView) findViewById(R.id.text_line);
		textLine.setText(getString(lookupButtonAction(R.id.text_line)));

		bigGreenButton = (FreshButtonView) findViewById(R.id.big_green_btn);
		bigGreenButton.setText(getString(lookupButtonAction(R.id.big_green_btn)));

		smallBlueButton = (FreshButtonView) findViewById(R.id.small_blue_btn);
		smallBlueButton.setText(getString(lookupButtonAction(R.id.small_blue_btn)));

		textBeforeButton = (FreshTextView) findViewById(R.id.text_before_btn);
		if (lookupButtonAction(R.id.text_before_btn) != 0)
		{
			textBeforeButton.setText(getString(lookupButtonAction(R.id.text_before_btn)));
		}
		else
		{
			textBeforeButton.setVisibility(View.GONE);
		}

		textAfterButton = (FreshTextView) findViewById(R.id.text_after_btn);
		// Example: PaywallTrialOverActivity maps no text_after_btn, so the lookup returns 0 and
		// textAfterButton is set to GONE.
		if (lookupButtonAction(R.id.text_after_btn) != 0)
		{
			textAfterButton.setText(getString(lookupButtonAction(R.id.text_after_btn)));
		}
		else
		{
			textAfterButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed()
	{
		// User shouldn't be able to leave this screen
	}

	public void onBlueBtnClick(View v)
	{
		onViewClicked(v);
		// The default handlers only show a short toast with the button's text; subclasses override
		// them.
		Toast.makeText(this, "Clicked: " + smallBlueButton.getText(), Toast.LENGTH_SHORT).show();
	}

	public void onGreenBtnClick(View v)
	{
		onViewClicked(v);
		Toast.makeText(this, "Clicked: " + bigGreenButton.getText(), Toast.LENGTH_SHORT).show();
	}

	protected void openHelp()
	{
		startActivity(new Intent(this, HelpActivity.class));
	}

	protected void sendEmail()
	{
		final Intent email = new Intent(android.content.Intent.ACTION_SEND);

		// The recipient is the staff email from getStaffEmail, which can be null.
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { getStaffEmail() });

		// message/rfc822 limits the choice to apps that handle email.
		email.setType("message/rfc822");
		startActivity(email);
	}

	protected void openUpgrade()
	{
		Intent intent = new Intent(this, UpgradeAccountActivity.class);
		// Request code 101 is matched in onActivityResult.
		startActivityForResult(intent, 101);
	}

	protected void startRefreshTimer()
	{
		refreshTimer = new Timer();
		// Runs first after 60 seconds and then every 60 seconds; each call makes a new Timer, and
		// onPause cancels the current one.
		refreshTimer.schedule(new PaywallTimerTask(this), 60000, 60000);
	}

	protected int lookupButtonAction(int uiRes)
	{
		return resourceMap.getResource(uiRes);
	}

	protected void mapResource(int uiRes, int strRes)
	{
		resourceMap.putResource(uiRes, strRes);
	}

	/**
	 * Hook run in onCreate after setContentView and before bindViews, where subclasses call
	 * mapResource; empty by default.
	 */
	protected void setupContent()
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only an OK result from the upgrade screen (code 101) syncs and closes the paywall; other
		// results just reach the superclass.
		if (resultCode == Activity.RESULT_OK && requestCode == 101)
		{
			SyncRequester.requestIncrementalSync();
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must exist before setupContent calls mapResource.
		resourceMap = new StringResourceMap();
		setContentView(R.layout.paywall_activity);

		getActionBar().hide();

		setupContent();
		bindViews();

		getSyncSubscriber().setEnabled(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	protected static class StringResourceMap
	{
		/**
		 * Initial capacity 6. get returns 0 for an unmapped id, and 0 is never a valid resource
		 * id, so 0 marks an unmapped view.
		 */
		private SparseIntArray resources = new SparseIntArray(6);

		public void putResource(int uiRes, int strRes)
		{
			resources.put(uiRes, strRes);
		}

		public int getResource(int uiRes)
		{
			return resources.get(uiRes, 0);
		}
	}
}
