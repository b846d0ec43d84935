/*
 * Robolectric tests that drive the expense screens the way a user would, then check what the
 * provider and the server account held by the base class end up storing. Each test starts signed
 * in and fully synced. Screens are built by hand. A plain screen change goes through follow from
 * InvoiceScreensTest, which takes the next started intent and builds that activity. A screen
 * started for result is built from the caller's request intent, and its result intent is handed
 * back with receiveResult. runRequestedSync pushes local changes before any server-side assertion,
 * so a test checks the provider first and the server after that sync.
 */
package com.evvivel.android.activity;

import static com.evvivel.android.activity.InvoiceScreensTest.follow;
import static com.evvivel.android.activity.InvoiceScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Expense;
import com.evvivel.android.model.Line;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Expenses from the home screen: a new expense with its receipt reaching the stand-in, a
 * subcategory added, a camera photo as the receipt, the server's refusal of a zero amount, the
 * receipt downloaded on the detail, a removed receipt replaced, two taxes picked and an expense invoiced.
 */
public class ExpenseScreensTest extends ServerTestBase {
    /**
     * Set in the setup method and used by every test for provider lookups by local id or by name.
     */
    private ContentResolver resolver;

    @Before
    public void signedInAndSynced() throws Exception {
        // The resolver is read before the sync so that each test has it. The full sync leaves rows
        // in the provider that the tests look up, such as the category found by name in the
        // subcategory test.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        signInOnDevice();
        fullSync();
    }

    /** Home's new-expense button, an amount typed in and saved: the expense editor. */
    private ExpenseEditActivity newExpense(String digits) throws Exception {
        // Home is built and run through setup so that its buttons exist before the click. Each
        // call starts from a fresh home screen.
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.home_expenses).performClick();
        NewExpenseActivity expense = follow(home, NewExpenseActivity.class);
        ((EditText) expense.findViewById(R.id.expense_amount)).setText(digits);
        // An empty amount also skips the receipt, so the zero-amount test saves an expense with
        // neither an amount nor an image. Any non-empty digits attach a gallery image through the
        // green attach button.
        if (digits.length() > 0) {
            expense.findViewById(R.id.attach_receipt_green_button).performClick();
            pickImage(expense, expense.cameraImage);
        }
        // Saving the new-expense screen starts the editor. follow asserts that class name and
        // builds the editor from the started intent.
        expense.findViewById(R.id.menu_save).performClick();
        return follow(expense, ExpenseEditActivity.class);
    }

    /** A gallery image handed to the image pick the screen started, until the screen shows it. */
    private static void pickImage(Activity screen, ImageView shown) throws Exception {
        // The pick request the screen has just started is taken, so the result below is matched to
        // that request.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // A real 30×40 PNG is written to the cache directory, so the file Uri handed back points
        // to a decodable image.
        File image = new File(screen.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file Uri as data is the answer a gallery pick gives the screen.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The image reaches the ImageView after further looper work, so the helper polls until a
        // drawable is set.
        idleUntil(() -> shown.getDrawable() != null);
    }

    @Test
    public void newExpenseWithACategoryAndAGalleryImageReachesTheServerWithItsReceipt() throws Exception {
        // The amount is typed as bare digits. The server check below expects 12.50, so the amount
        // field reads "1250" as cents.
        ExpenseEditActivity editor = newExpense("1250");
        editor.findViewById(R.id.category).performClick();
        IntentForResult categories = shadowOf(editor).getNextStartedActivityForResult();
        // The top-level category picker is built from the request intent the editor started.
        CategoryPickerActivity top = Robolectric.buildActivity(CategoryPickerActivity.class, categories.intent).setup().get();
        tapRow(top, 2);
        // Tapping a top-level row starts a second picker for result, this time for the
        // subcategories.
        IntentForResult subcategories = shadowOf(top).getNextStartedActivityForResult();
        CategoryPickerActivity sub = Robolectric.buildActivity(CategoryPickerActivity.class, subcategories.intent).setup().get();
        tapRow(sub, 2);
        // Results are handed back innermost first: the subcategory picker's result goes to the top
        // picker, then the top picker's result goes to the editor. In the other order the editor
        // would receive the top picker's result before it carried the subcategory.
        shadowOf(top).receiveResult(subcategories.intent, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
        shadowOf(editor).receiveResult(categories.intent, Activity.RESULT_OK, shadowOf(top).getResultIntent());
        // The label shown in the editor is kept so that it can be compared with the name stored on
        // the server.
        String category = ((TextView) editor.findViewById(R.id.category)).getText().toString();
        editor.findViewById(R.id.menu_save).performClick();
        follow(editor, ExpenseDetailActivity.class);

        runRequestedSync();
        int serverId = account.ids("expense").get(0);
        org.w3c.dom.Element stored = account.get("expense", serverId);
        // compareTo ignores scale, so a stored "12.5" and a stored "12.50" both pass.
        assertEquals(0, new BigDecimal("12.50").compareTo(new BigDecimal(stored.getElementsByTagName("amount").item(0).getTextContent())));
        String categoryId = stored.getElementsByTagName("category_id").item(0).getTextContent();
        // The server's category_id is resolved through the account to a name, which must equal the
        // label the editor showed.
        assertEquals(category, account.get("category", Integer.parseInt(categoryId))
                .getElementsByTagName("name").item(0).getTextContent());
        // The receipt is fetched through the app's own API client. A null result from
        // decodeByteArray would mean that the bytes are not an image.
        byte[] receipt = EvviVelApplication.getInstance().getSession().getApi().getReceipt(serverId).getBody();
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(receipt, 0, receipt.length));
    }

    @Test
    public void aSubcategoryAddedInThePickerIsPickedAndReachesTheServer() throws Exception {
        // The parent_id extra is the local id of a synced top-level category, so the picker opens
        // on its children.
        Intent carAndTruck = new Intent().putExtra("parent_id", com.evvivel.android.model.Category.findByName(resolver,
                "Car & Truck Expenses").getLocalId());
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, carAndTruck).setup().get();
        // Idling lets the picker load its rows before the create button is used.
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.create_button).performClick();
        android.app.Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) create.findViewById(R.id.container)).getChildAt(0)).setText("Tolls");
        create.findViewById(R.id.button_right).performClick();
        // Creating a subcategory also picks it: the picker's result intent carries its local _id,
        // and the default of -1 stands for no result.
        int picked = shadowOf(picker).getResultIntent().getIntExtra("_id", -1);
        assertEquals("Tolls", com.evvivel.android.model.Category.findById(resolver, picked).getName());

        runRequestedSync();
        // Any server category passes if both its name and its parent_id match. The loop ORs the
        // check over every category id.
        boolean stored = false;
        for (int id : account.ids("category")) {
            org.w3c.dom.Element category = account.get("category", id);
            stored |= "Tolls".equals(category.getElementsByTagName("name").item(0).getTextContent())
                    && "25".equals(category.getElementsByTagName("parent_id").item(0).getTextContent());
        }
        assertTrue(stored);
    }

    @Test
    public void aPhotoTakenWithTheCameraBecomesTheReceipt() throws Exception {
        // The camera feature and permission are set before the expense screen is built, so that it
        // starts the camera screen for result during setup. The request is read right after setup
        // at the next line.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        NewExpenseActivity expense = Robolectric.buildActivity(NewExpenseActivity.class).setup().get();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(expense).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup preview = (ViewGroup) camera.findViewById(R.id.camera_preview);
        // The preview is added to camera_preview after setup, so the test waits for a first child
        // before firing the shutter.
        idleUntil(() -> preview.getChildCount() > 0);
        camera.findViewById(R.id.capture).performClick();
        // The device hands the fragment its picture once the shutter has fired.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 80×60 JPEG is encoded so that onPictureTaken receives bytes that decode.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((app.camera.CameraFragment) camera.getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container))
                .onPictureTaken(jpeg.toByteArray(), null);
        // Idling lets the fragment handle the picture before the use-photo button is clicked.
        ShadowLooper.idleMainLooper();
        camera.findViewById(R.id.usePhoto).performClick();
        // Both conditions are needed: the camera screen has finished, and the expense screen shows
        // the photo.
        idleUntil(() -> camera.isFinishing() && expense.cameraImage.getDrawable() != null);
        ((EditText) expense.findViewById(R.id.expense_amount)).setText("800");
        expense.findViewById(R.id.menu_save).performClick();
        follow(expense, ExpenseEditActivity.class);

        runRequestedSync();
        // The receipt of the first expense id on the server must decode as an image.
        byte[] receipt = EvviVelApplication.getInstance().getSession().getApi().getReceipt(account.ids("expense").get(0)).getBody();
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(receipt, 0, receipt.length));
    }

    @Test
    public void aZeroAmountShowsTheServersError() throws Exception {
        // With an empty amount, the editor is saved with no amount and no receipt.
        ExpenseEditActivity editor = newExpense("");
        editor.findViewById(R.id.menu_save).performClick();
        ExpenseDetailActivity detail = follow(editor, ExpenseDetailActivity.class);

        // The server refuses the expense during this sync. The detail then starts the editor
        // again, after further looper work, so the test polls for that start.
        runRequestedSync();
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ExpenseEditActivity refused = follow(detail, ExpenseEditActivity.class);
        // The refusal is shown as an error on the amount field, carrying the server's message.
        assertEquals("The amount must be greater than zero",
                ((TextView) refused.findViewById(R.id.expense_amount)).getError().toString());
    }

    @Test
    public void theDetailDownloadsAndShowsTheReceipt() throws Exception {
        // The expense and its receipt are created on the server only. The full sync below brings
        // the expense into the provider.
        int serverId = account.add("expense", "<amount>20</amount><vendor>Shell</vendor>");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        EvviVelApplication.getInstance().getSession().getApi().createReceipt(serverId, png.toByteArray());
        fullSync();

        // The local row is found through expense_id, which holds the server id. Its _id is what
        // the detail screen reads from its intent.
        android.database.Cursor row = resolver.query(com.evvivel.android.provider.EvvivelContract.Expense.CONTENT_URI,
                null, "expense_id = ?", new String[] {"" + serverId}, null);
        assertTrue(row.moveToFirst());
        Intent open = new Intent().putExtra("_id", row.getInt(row.getColumnIndex("_id")));
        ExpenseDetailActivity detail = open(ExpenseDetailActivity.class, open);
        detail.findViewById(R.id.view_receipt_button).performClick();
        // The receipt is downloaded before the receipt screen starts, so the test waits until a
        // start is recorded.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // the detail of a synced expense leaves, under the receipt view
        screens.get(detail).pause();
        ExpenseReceiptActivity receipt = follow(detail, ExpenseReceiptActivity.class);
        assertNotNull(((ImageView) receipt.findViewById(R.id.receipt_image)).getDrawable());
    }

    @Test
    public void aReceiptAttachedAfterTheOldOneWasRemovedStaysOnTheServer() throws Exception {
        // The first expense is saved with a gallery receipt and synced, so the server holds it
        // with a receipt.
        ExpenseEditActivity editor = newExpense("1250");
        editor.findViewById(R.id.menu_save).performClick();
        ExpenseDetailActivity detail = follow(editor, ExpenseDetailActivity.class);
        runRequestedSync();

        // The receipt is removed through the actions dialog and then confirmed with the dialog's
        // right button.
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.remove_receipt));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        shadowOf(detail).clickMenuItem(R.id.edit);
        ExpenseEditActivity again = follow(detail, ExpenseEditActivity.class);
        // A new image is attached in the editor. pickImage waits until the editor's receipt_image
        // shows it.
        again.findViewById(R.id.attach_receipt).performClick();
        pickImage(again, (ImageView) again.findViewById(R.id.receipt_image));
        again.findViewById(R.id.menu_save).performClick();
        // The second sync carries both the removal and the new receipt.
        runRequestedSync();

        int serverId = account.ids("expense").get(0);
        // The server and the local row must both still report a receipt after the
        // remove-then-attach order.
        assertEquals("1", account.get("expense", serverId).getElementsByTagName("has_receipt").item(0).getTextContent());
        assertTrue(Expense.fetchById(resolver, detail.getIntent().getIntExtra("_id", -1)).hasReceipt());
    }

    @Test
    public void aCompoundTaxPickedSecondStaysTaxTwoAndCompoundAlsoAfterThePickerIsReopened() throws Exception {
        // the compound tax is the older one, so its row comes first
        account.add("tax", "<name>QST</name><rate>9.975</rate><compound>1</compound>");
        account.add("tax", "<name>GST</name><rate>5</rate>");
        fullSync();
        NewExpenseActivity expense = fromHome(R.id.home_expenses);
        ((EditText) expense.findViewById(R.id.expense_amount)).setText("10000");
        // GST, then QST; then the picker is reopened and left as it shows the two
        for (int[] rows : new int[][] {{1, 0}, {}}) {
            expense.findViewById(R.id.include_taxes).performClick();
            IntentForResult open = shadowOf(expense).getNextStartedActivityForResult();
            TaxPickerActivity picker = Robolectric.buildActivity(TaxPickerActivity.class, open.intent).setup().get();
            for (int row : rows) {
                ((ViewGroup) picker.findViewById(R.id.tax_list)).getChildAt(row).performClick();
            }
            picker.findViewById(R.id.done).performClick();
            // Each pass hands the picker's result back to the same expense screen under its own
            // request intent.
            shadowOf(expense).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        }
        expense.findViewById(R.id.menu_save).performClick();
        ExpenseEditActivity editor = follow(expense, ExpenseEditActivity.class);

        // The saved expense is read by the _id the editor was started with.
        Expense saved = Expense.fetchById(resolver, editor.getIntent().getIntExtra("_id", -1));
        assertEquals("GST", saved.getTax1Name());
        assertEquals("QST", saved.getTax2Name());
        assertTrue(saved.isCompoundTax());
    }

    @Test
    public void invoicingAnExpenseOpensAnInvoiceWithItsLine() throws Exception {
        // The client and the billable expense are saved only locally. The invoice is built from
        // the local rows.
        Client client = new Client();
        client.setOrganization("Acme Ltd");
        client.save(resolver);
        Expense expense = new Expense();
        expense.setAmount(new BigDecimal("42.50"));
        expense.setVendor("Shell");
        expense.setDate(new Date());
        expense.setBillable(client);
        expense.save(resolver);

        // The detail is opened by the local id of the saved expense.
        Intent open = new Intent().putExtra("_id", expense.getId().intValue());
        ExpenseDetailActivity detail = Robolectric.buildActivity(ExpenseDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.more_actions).performClick();
        ViewGroup actions = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container);
        ((ViewGroup) actions.getChildAt(0)).getChildAt(0).performClick();
        // The invoice editor is started for result, so it is built from that request intent.
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        InvoiceEditActivity invoice = Robolectric.buildActivity(InvoiceEditActivity.class, started.intent).setup().get();

        List<Line> lines = invoice.entity.getLines(resolver);
        assertEquals(1, lines.size());
        // 42.50 becomes the unit cost of the single line. compareTo ignores scale, and the vendor
        // ends the line's description.
        assertEquals(0, new BigDecimal("42.50").compareTo(lines.get(0).getUnitCost()));
        assertTrue(lines.get(0).getDescription().endsWith("Shell"));
        assertEquals(client.getRowId(), invoice.entity.getClientId().intValue());
    }
}
