package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.provider.EvvivelContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ClientScreensTest {

    @Test
    public void createsClientWithContact() {
        ClientEditActivity edit = Robolectric.buildActivity(ClientEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.organization_name)).setText("Acme Ltd");
        ((EditText) edit.findViewById(R.id.email_address)).setText("ann@acme.test");
        edit.findViewById(R.id.add_another_contact).performClick();
        View contact = ((LinearLayout) edit.findViewById(R.id.contacts_container)).getChildAt(0);
        ((EditText) contact.findViewById(R.id.email_address)).setText("bob@acme.test");
        ((EditText) contact.findViewById(R.id.firstName)).setText("Bob");
        edit.findViewById(R.id.menu_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        Cursor c = edit.getContentResolver().query(EvvivelContract.Contact.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("bob@acme.test", c.getString(c.getColumnIndex("email")));
    }

    @Test
    public void picksAClient() {
        Client client = new Client();
        client.setOrganization("Acme Ltd");
        int id = client.save(RuntimeEnvironment.getApplication().getContentResolver());
        ClientPickerActivity picker = Robolectric.buildActivity(ClientPickerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(1), 1, id);
        assertEquals(id, Shadows.shadowOf(picker).getResultIntent().getIntExtra("extra_local_id", -1));
    }
}
