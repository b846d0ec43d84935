/*
 * Maps a StaffModel onto content values for the staff table, keyed by staff_id, on top of the
 * shared BaseSync mapping. Null names are stored as empty strings, address columns are added only
 * when the model has an address, and every incoming item is reported as needing an update.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.client.models.AddressModel;
import com.evvivel.client.models.StaffModel;

public class StaffSync extends BaseSync<StaffModel> {

  public StaffSync(ContentResolver resolver) {
    super(resolver, EvvivelContract.Staff.CONTENT_URI, "staff_id");
  }

  @Override
  protected ContentValues toContentValues(StaffModel item) {
    // Base values are taken first so the fields set below override any of the same name.
    ContentValues values = super.toContentValues(item);
    // An empty name (<last_name/>) parses as null, which the values leave out; the row holds "".
    values.put("first_name", item.getFirstName() == null ? "" : item.getFirstName());
    values.put("last_name", item.getLastName() == null ? "" : item.getLastName());
    AddressModel address = item.getAddress();
    // With no address the six address columns are not put at all, rather than put as null.
    if (address != null) {
      values.put("street1", address.getStreet1());
      values.put("street2", address.getStreet2());
      values.put("code", address.getCode());
      values.put("city", address.getCity());
      values.put("state", address.getState());
      values.put("country", address.getCountry());
    }
    return values;
  }

  @Override
  protected boolean needsUpdate(Integer id, StaffModel object) {
    return true;
  }

}
