/*
 * Creates a new expense from an amount, optional taxes and an optional receipt image, and then
 * hands off to the expense editor. On creation the camera opens at once if the device has one.
 * Captured images arrive through the Otto bus subscriber imageAvailable, gallery picks and tax
 * choices come back through onActivityResult, and all of them write into the shared expense,
 * receipt byte arrays and chosenTaxIds. saveExpense stores the expense first and its receipt files
 * second, because the files need the new expense id. finish always reports whether a save was
 * started.
 */
package com.evvivel.android.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Category;
import com.evvivel.android.model.Expense;
import com.evvivel.android.model.ReceiptFile;
import com.evvivel.android.model.Tax;
import com.evvivel.android.util.AppLog;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.ActionDialog.ActionItem;
import com.evvivel.android.view.ExpenseAmountView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.camera.CompressResult;
import app.camera.ReceiptImages;

public class NewExpenseActivity extends CustomActionBarActivity implements
		ExpenseAmountView.ExpenseActionListener {

	/**
	 * Created in initViews with a zero amount. Its amount is copied from the amount view before
	 * tax changes, saving and the unsaved-changes check.
	 */
	Expense expense;
	/**
	 * Tax ids in the order the tax picker returned them. applyTaxes uses the first id to decide
	 * which tax becomes tax1.
	 */
	private ArrayList<Integer> chosenTaxIds;

	private static final int OLD_NEW_EXPENSE_EDITOR_REQUEST = 1234;
	private static final int IMAGE_PICK_REQUEST = 1235;

	ProgressDialog progressDialog;
	ExpenseAmountView expenseAmountView;

	private LinearLayout expenseEditContainer, attachReceiptButton,
			imageContainer;

	ImageView cameraImage; //displays the last taken picture

	Bitmap receiptImage;

	/**
	 * Both stay null until an image arrives. receiptBytes holds the compressed data saved as a
	 * ReceiptFile, and previewBytes holds the original data written through ReceiptImages.
	 */
	byte[] receiptBytes, previewBytes;

	private boolean hasCamera;
	/**
	 * Set when saving starts, before the save succeeds, and sent back by finish.
	 */
	private boolean expenseSaved = false;

	/**
	 * Clears the field after dismissing, so a second call does nothing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The picked image comes back under IMAGE_PICK_REQUEST and is handled in onActivityResult.
	 */
	final void openImagePicker() {
		Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickImageIntent.setType("image/*");
		getSyncCache().setCurrentScreen("ImagePicker");
		startActivityForResult(pickImageIntent, IMAGE_PICK_REQUEST);
	}

	/**
	 * Passes the saved expense id as an int "_id" extra and closes this screen, so Back does not
	 * return to an already saved draft.
	 */
	private void openExpenseEditor() {
		dismissProgressDialog();
		Intent intent = new Intent(this, ExpenseEditActivity.class);
		intent.putExtra("_id", expense.getId().intValue());
		startActivity(intent);
		finish();
	}

	/**
	 * The activity itself listens for tax and receipt clicks on the amount view. The Otto
	 * registration here is what delivers imageAvailable, and onDestroy undoes it.
	 */
	private void initViews() {
		if (expense == null) {
			expense = new Expense();
			expense.setAmount(BigDecimal.ZERO);
		}

		expenseAmountView = (ExpenseAmountView) findViewById(R.id.expense_amount_view);
		expenseAmountView.setOnClickTaxesListener(this);
		expenseAmountView.setOnClickAttachOrUpdateReceiptListener(this);
		expenseAmountView.setExpenseAmount(CurrencyUtils.formatCurrency(BigDecimal.ZERO));
		expenseAmountView.setOnExpenseAmountChangedListener(new NewExpenseAmountChangedListener(this));
		expenseAmountView.setOnEditorActionListener(new NewExpenseEditorActionListener(this));

		expenseEditContainer = (LinearLayout) findViewById(R.id.expense_edit_container);
		attachReceiptButton = (LinearLayout) findViewById(R.id.attach_receipt_green_button);
		imageContainer = (LinearLayout) findViewById(R.id.image_container);
		cameraImage = (ImageView) findViewById(R.id.camera_image);

		hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

		if (hasCamera) {
			openCamera();
		}

		setActionBarTitle(getResources().getString(R.string.new_expense));

		registerOttoBus();

	}

	/**
	 * The camera result returns under request code 101, where a cancel finishes this activity. The
	 * permission answer returns under 102 in onRequestPermissionsResult, which starts the camera
	 * if permission was granted.
	 */
	final void openCamera() {
		//if the app is allowed to start the camera, start it. Otherwise make the request.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			Intent cameraIntent = new Intent(this, CameraActivity.class);
			startActivityForResult(cameraIntent, 101);
		}
		else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 102);
		}
	}

	/**
	 * The amount, the current date, the category named "Other Expenses", the receipt flag and,
	 * when logged in, the current user's staff id are set before saving. On either save exception
	 * the dialog is dismissed, the error is logged and a toast is shown, and the screen stays
	 * open.
	 */
	final void saveExpense() {
		progressDialog = ProgressDialog.show(this, null, this.getResources().getString(R.string.saving_expense));
		expenseSaved = true;
		expense.setAmount(expenseAmountView.getExpenseAmount());
		expense.setDate(new Date());

		Category defaultCategory = Category.findByName(getContentResolver(), "Other Expenses");
		expense.setCategoryId(defaultCategory.getLocalId());
		expense.setHasReceipt(receiptImage != null);

		if (isLoggedIn()) {
			expense.setStaffId(getAppComponent().getCurrentUser().getId());
		}
		try {
			expense.save(getContentResolver());

			// Must follow expense.save, because each ReceiptFile is built from the expense id that
			// the save assigns.
			saveReceiptFile();

			Toast.makeText(this, R.string.expense_saved, Toast.LENGTH_SHORT).show();

			openExpenseEditor();
		} catch (RemoteException e) {
			dismissProgressDialog();
			AppLog.logError(TAG, "Failed to create Expense: " + expense.getId(), e);
			showToastResource(R.string.error_saving_expense, Toast.LENGTH_SHORT);
		} catch (OperationApplicationException e) {
			dismissProgressDialog();
			AppLog.logError(TAG, "Failed to create Expense: " + expense.getId(), e);
			showToastResource(R.string.error_saving_expense, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * A failure here only shows a toast. The expense is already stored and the editor still opens.
	 */
	private void saveReceiptFile() {
		// ReceiptFile
		if (receiptBytes != null) {
			ReceiptFile newFile = new ReceiptFile(expense.getId());
			boolean wasSaved = newFile.save(getContentResolver(), receiptBytes);
			if (!wasSaved) {
				showToastResource(R.string.error_occurred_when_saving_receipt, Toast.LENGTH_SHORT);
			}
		}

		if (previewBytes != null) {
			int imageErrorType = ReceiptImages.saveReceiptImage(previewBytes,
					"AcmeLedger", "fb_receipt_", getContentResolver());
			// Result 101 and result 102 each show their own toast. Any other value shows nothing.
			if (imageErrorType == 101) {
				showToastResource(R.string.unable_to_create_receipt_directory, Toast.LENGTH_SHORT);
			} else if (imageErrorType == 102) {
				showToastResource(R.string.error_while_writing_file, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Shows the receipt preview when a receipt image is present, otherwise the attach receipt button.
	 */
	final void updateReceiptViews() {
		// The getParent checks stop a container from being added a second time, since addView
		// rejects a view that already has a parent.
		if (receiptImage != null) {
			expenseEditContainer.removeView(attachReceiptButton);

			cameraImage.setImageBitmap(receiptImage);

			if (imageContainer.getParent() == null) {
				expenseEditContainer.addView(imageContainer);
			}
		} else {
			expenseAmountView.setHasReceipt(false);

			expenseEditContainer.removeView(imageContainer);
			if (attachReceiptButton.getParent() == null) {
				expenseEditContainer.addView(attachReceiptButton);
			}
		}
		expenseAmountView.setHasReceipt(receiptImage != null);
	}

	/**
	 * Offers three actions: take another picture, pick from the gallery, or remove the receipt.
	 * Each action's listener receives this activity.
	 */
	private void showReceiptMenu() {
		ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
		actionItems.add(new ActionItem(R.string.take_another_picture, R.drawable.ic_camera_blue, new NewExpenseCameraClickListener(this)));
		actionItems.add(new ActionItem(R.string.select_from_gallery, R.drawable.ic_folder_pressed, new NewExpenseImagePickerClickListener(this)));
		actionItems.add(new ActionItem(R.string.remove_receipt, R.drawable.ic_trash, new ReceiptDeleteActionListener(this)));

		ActionDialog menu = new ActionDialog(this, actionItems);
		menu.setTitle(R.string.update_receipt);
		menu.buildItems();
		menu.show();
	}

	/**
	 * The query may return the taxes in a different order from chosenTaxIds. Example: with chosen
	 * ids [7, 3] and query results [3, 7], the first result's id 3 does not match 7, so tax 3 goes
	 * to tax2 and tax 7 to tax1. The compound flag always comes from the tax placed in tax2.
	 */
	private void applyTaxes() {
		expense.setAmount(expenseAmountView.getExpenseAmount());

		ArrayList<Tax> chosenTaxes = Tax.queryListByIds(getContentResolver(), chosenTaxIds);

		if (chosenTaxes.size() == 2) {
			Tax tax = chosenTaxes.get(0);
			if (tax.getTaxId() == chosenTaxIds.get(0).intValue()) { // tax1 = 1st tax
				expense.setTax1Name(tax.getName());
				expense.setTax1Percent(tax.getRate());
				tax = chosenTaxes.get(1);
				expense.setTax2Name(tax.getName());
				expense.setCompoundTax(tax.getCompound());
				expense.setTax2Percent(tax.getRate());
			} else { // tax1 = 2nd tax
				expense.setTax2Name(tax.getName());
				expense.setTax2Percent(tax.getRate());
				expense.setCompoundTax(tax.getCompound());
				tax = chosenTaxes.get(1);
				expense.setTax1Name(tax.getName());
				expense.setTax1Percent(tax.getRate());
			}
		} else if (chosenTaxes.size() == 1) {
			Tax tax = chosenTaxes.get(0);
			expense.setTax1Name(tax.getName());
			expense.setTax1Percent(tax.getRate());
			expense.setTax2Name(null);
			expense.setTax2Percent(BigDecimal.ZERO);
			expense.setCompoundTax(false);
		} else {
			expense.setTax1Name(null);
			expense.setTax1Percent(BigDecimal.ZERO);
			expense.setTax2Name(null);
			expense.setTax2Percent(BigDecimal.ZERO);
			expense.setCompoundTax(false);
		}

		updateTaxLabel();
	}

	/**
	 * A tax counts as present when its name is non-empty. With no taxes, the default include-taxes
	 * label stays. With both taxes, the label reads as the includes text, amount1 and name1, then
	 * a comma, amount2 and name2, with no second includes word.
	 */
	final void updateTaxLabel() {
		String newLabel = getResources().getString(R.string.include_taxes);

		boolean hasTax1 = !TextUtils.isEmpty(expense.getTax1Name());
		boolean hasTax2 = !TextUtils.isEmpty(expense.getTax2Name());

		BigDecimal tax1Amount = hasTax1 ? expense.getTax1Amount() : BigDecimal.ZERO;

		BigDecimal tax2Amount = hasTax2 ? expense.getTax2Amount() : BigDecimal.ZERO;

		if (hasTax1 && hasTax2) {
			newLabel = new StringBuffer()
					.append(buildTaxText(tax1Amount, expense.getTax1Name()))
					.append(", ")
					.append(CurrencyUtils.formatCurrency(tax2Amount, Locale.getDefault())).append(" ")
					.append(expense.getTax2Name()).toString();
		} else if (hasTax1 && !hasTax2) {
			newLabel = buildTaxText(tax1Amount, expense.getTax1Name()).toString();
		} else if (!hasTax1 && hasTax2) {
			newLabel = buildTaxText(tax2Amount, expense.getTax2Name()).toString();
		}

		expenseAmountView.setTaxesLabel(newLabel);
	}

	/**
	 * Every exit returns RESULT_OK and carries the expenseSaved flag under "New Expense Created",
	 * whether or not anything was saved.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("New Expense Created", expenseSaved);
		setResult(RESULT_OK, data);
		super.finish();
	}

	/**
	 * Keeps both byte arrays and decodes the compressed bytes into receiptImage. It writes that
	 * bitmap to the private file "pic", which is the format loadReceiptBitmap reads, then posts
	 * ReceiptImageLoader to the UI thread before refreshing the receipt views.
	 */
	@com.squareup.otto.Subscribe
	@SuppressWarnings("unused")
	public void imageAvailable(CompressResult result) {
		AppLog.logInfo(TAG, "Camera captured image available");

		receiptBytes = result.getCompressedData();
		previewBytes = result.getOriginalData();

		expense.setHasReceipt(true);

		receiptImage = BitmapFactory.decodeByteArray(receiptBytes, 0, receiptBytes.length);
		saveReceiptBitmap("pic", receiptImage, this);
		runOnUiThread(new ReceiptImageLoader(this));

		updateReceiptViews();
	}

	/**
	 * A cancelled camera, request 101, closes the screen. The processing dialog for a gallery pick
	 * is shown only when attachFromIntent returns true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case OLD_NEW_EXPENSE_EDITOR_REQUEST:
					chosenTaxIds = data.getIntegerArrayListExtra("chosen_taxes");
					applyTaxes();
					break;
				case IMAGE_PICK_REQUEST:
					if (ReceiptImages.attachFromIntent(this, data, new NewExpenseActionCallback(this))) {
						progressDialog = ProgressDialog.show(this, "Processing", "Processing image. Please wait");
					}
					break;
			}
		} else if (resultCode == RESULT_CANCELED && requestCode == 101) {
			// User has canceled the camera, finish activity
			finish();
		}
	}

	/**
	 * Goes through the same discard check as the home action in onActionItemClick.
	 */
	@Override
	public void onBackPressed() {
		confirmDiscardOrFinish();
	}

	/**
	 * Called from the layout's onClick. It uses the camera when the device has one and the gallery
	 * otherwise.
	 */
	@SuppressWarnings("unused")
	public void onClickAttachReceiptGreenButton(View v) {
		onClick(v);
		if (v.getId() == R.id.attach_receipt_green_button) {
			if (hasCamera) {
				openCamera();
			} else {
				openImagePicker();
			}
		}
	}

	/**
	 * setContentView must come before initViews, which looks up views by id. With no image yet,
	 * updateReceiptViews shows the attach button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_expense);

		ExpenseAmountView expenseAmountView = (ExpenseAmountView) findViewById(R.id.expense_amount_view);
		expenseAmountView.bringToFront();

		initViews();

		updateReceiptViews();
	}

	@Override
	protected void onDestroy() {
		unregisterOttoBus();
		super.onDestroy();
	}

	/**
	 * An empty result array means the request was cancelled. Only a granted camera permission
	 * starts the camera. A denial leaves the screen open with the gallery still available.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		if(requestCode == 102) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent cameraIntent = new Intent(this, CameraActivity.class);
				startActivityForResult(cameraIntent, 101);
			}
		}
	}

	/**
	 * Stops any sync refresh indicator and puts focus back on the amount field.
	 */
	@Override
	protected void onResume() {
		if (getSyncStatus() != null) {
			getSyncStatus().setRefreshing(false);
		}

		super.onResume();
		expenseAmountView.requestFocus();
	}

	/**
	 * Also copies the view's amount into the expense as a side effect. compareTo makes an amount
	 * like 0.00 count as zero, where equals would not because of the scale.
	 */
	@Override
	public boolean hasUnsavedChanges() {
		expense.setAmount(expenseAmountView.getExpenseAmount());
		return expense.getAmount().compareTo(BigDecimal.ZERO) != 0
				|| !TextUtils.isEmpty(expense.getTax1Name()) || !TextUtils.isEmpty(expense.getTax2Name())
				|| expense.hasReceipt();
	}

	/**
	 * Reads the file format written by saveReceiptBitmap: PNG data inside an object stream.
	 * Returns null when the file is missing.
	 */
	final Bitmap loadReceiptBitmap(String imagePath) {
		Bitmap image = null;
		try {
			FileInputStream fiStream = openFileInput(imagePath);
			ObjectInputStream oisStream = null;
			try {
				oisStream = new ObjectInputStream(fiStream);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
				AppLog.logError(TAG, "StreamCorruptedException occurs", e);
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.logError(TAG, "IOException occurs", e);
			}
			image = BitmapFactory.decodeStream(oisStream);

			try {
				if (oisStream != null) {
					oisStream.close();
				}
				fiStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.logError(TAG, "IOException occurs", e);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppLog.logError(TAG, "FileNotFoundException occurs", e);
		}
		return image;
	}

	/**
	 * Sends the current tax names, or empty strings when no taxes are chosen, as tax1_name and
	 * tax2_name. The picker's choice comes back under OLD_NEW_EXPENSE_EDITOR_REQUEST.
	 */
	@Override
	public void onTaxesClicked() {
		Intent startCategoryPicker = new Intent(this, TaxPickerActivity.class);
		String tax1Name = "";
		String tax2Name = "";
		if (chosenTaxIds != null) {
			ArrayList<Tax> taxes = Tax.queryListByIds(getContentResolver(), chosenTaxIds);
			int size = taxes.size();
			if (size > 0) {
				tax1Name = expense.getTax1Name();
				if (size > 1) {
					tax2Name = expense.getTax2Name();
				}
			}
		}
		startCategoryPicker.putExtra("tax1_name", tax1Name);
		startCategoryPicker.putExtra("tax2_name", tax2Name);
		startActivityForResult(startCategoryPicker, OLD_NEW_EXPENSE_EDITOR_REQUEST);
	}

	/**
	 * With no receipt yet it captures or picks one. Otherwise it shows the update receipt menu.
	 */
	@Override
	public void onAttachReceipt() {
		if (receiptBytes == null) {
			if (hasCamera) {
				openCamera();
			} else {
				openImagePicker();
			}
		} else {
			showReceiptMenu();
		}
	}

	/**
	 * Always returns true, even for ids it does not handle.
	 */
	@Override
	public boolean onActionItemClick(View view) {
		onClick(view);
		switch (view.getId()) {
			case R.id.home:
				confirmDiscardOrFinish();
				break;
			case R.id.menu_save:
				saveExpense();
				break;
		}
		return true;
	}

	/**
	 * Writes PNG, a lossless format, into an object stream in private app storage. Any failure is
	 * only logged.
	 */
	private void saveReceiptBitmap(String imagePath, Bitmap imageBitmap, Context context) {
		try {
			FileOutputStream fOutStream = context.openFileOutput(imagePath, Context.MODE_PRIVATE);
			ObjectOutputStream oosStream = new ObjectOutputStream(fOutStream);
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, oosStream);
			oosStream.close();
			fOutStream.close();
		} catch (Exception e) {
			AppLog.logError(TAG, "Exception occured when saving the captured picture.", e);
			e.printStackTrace();
		}
	}

	/**
	 * Builds the includes text, the amount formatted for the default locale, and the tax name,
	 * separated by spaces. It returns a StringBuffer so callers can append to it.
	 */
	private StringBuffer buildTaxText(BigDecimal taxAmount, String taxName) {
		final String include = getResources().getString(R.string.includes);
		return new StringBuffer()
				.append(include).append(" ")
				.append(CurrencyUtils.formatCurrency(taxAmount, Locale.getDefault())).append(" ")
				.append(taxName);
	}
}
