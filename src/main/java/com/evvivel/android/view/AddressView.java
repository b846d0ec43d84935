/*
 * Address form that pairs a country spinner with either a province spinner or a free-text province
 * field. setAddress fills the text fields and then calls setCountryAndProvince. That method
 * installs the country adapter, selects the country and calls updateProvince directly. Later user
 * picks arrive through onItemSelected, which also calls updateProvince. updateProvince decides
 * which province widget is attached to countryAndProvinceLayout from the country's position, loads
 * the matching list and postal hint, and reports the country to the CountrySelectedListener. The
 * countrySpinnerReady flag is shared by setCountryAndProvince and onItemSelected so that a
 * programmatic selection is not handled twice.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivel.android.R;
import app.adapters.NothingSelectedSpinnerAdapter;

public class AddressView extends LinearLayout implements AdapterView.OnItemSelectedListener
{
   private Spinner provinceSpinner;
   private Spinner countrySpinner;
   private EditText cityEditText;
   private EditText postalCodeEditText;
   private EditText streetEditText;
   private EditText provinceEditText;
   private LinearLayout addressLayout;
   private LinearLayout countryAndProvinceLayout;
   /**
    * Holds the same R.array.countries entries that setCountryAndProvince loads into the country
    * adapter; onItemSelected looks a country name up in it by the selected item id.
    */
   private String[] countries;
   /**
    * Optional and may be null; it is notified at the end of every updateProvince call that gets
    * past the empty-country check.
    */
   private CountrySelectedListener countryListener;
   /**
    * Set after the first onItemSelected call and cleared each time setCountryAndProvince sets a new
    * adapter. The first selection event is
    * ignored because setCountryAndProvince already updates the province itself.
    */
   private Boolean countrySpinnerReady = false;

   /**
    * Starts with the free-text province field detached and a province spinner that shows only its
    * placeholder and cannot be clicked until updateProvince gives it a list. The country spinner
    * gets no adapter here, so setCountryAndProvince must run before getDefaultCountryView is
    * called.
    */
   public AddressView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      String inflater = Context.LAYOUT_INFLATER_SERVICE;
      LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
      // With attachToRoot true, inflate returns this view itself, so addressLayout and this are
      // the same LinearLayout.
      addressLayout = (LinearLayout) li.inflate(R.layout.new_secondary_address, this, true);
      countries = getResources().getStringArray(R.array.countries);

      countrySpinner = (Spinner) addressLayout.findViewById(R.id.countrySpinner);
      provinceSpinner = (Spinner) addressLayout.findViewById(R.id.provinceSpinner);
      streetEditText = (EditText) addressLayout.findViewById(R.id.streetAddress);
      cityEditText = (EditText) addressLayout.findViewById(R.id.city);
      postalCodeEditText = (EditText) addressLayout.findViewById(R.id.postalCode);
      provinceEditText = (EditText) addressLayout.findViewById(R.id.provinceEditText);

      countryAndProvinceLayout = (LinearLayout) addressLayout.findViewById(R.id.countryAndProvince);
      // Only the spinner shows at first; updateProvince re-adds whichever widget the chosen
      // country needs.
      countryAndProvinceLayout.removeView(provinceEditText);
      provinceSpinner.setAdapter(new NothingSelectedSpinnerAdapter(R.string.state_or_province, this));
      provinceSpinner.setClickable(false);
   }

   /**
    * Rebuilds the province input for countryName and puts selectedProvince back into it. A null or
    * empty country returns at once, leaving the widgets unchanged and the listener unnotified. The
    * country's position in the wrapping country adapter chooses the widget: positions below 3 get
    * a spinner, and any other position gets the text field.
    */
   private void updateProvince(String countryName, String selectedProvince)
   {
      if(TextUtils.isEmpty(countryName)){
         return;
      }

      NothingSelectedSpinnerAdapter countriesAdapter = (NothingSelectedSpinnerAdapter) countrySpinner.getAdapter();
      int countryPosition = countriesAdapter.findPosition(countryName);

      // Positions 0, 1 and 2 load R.array.ca_provinces, us_states and au_states. For example,
      // position 1 gives the us_states list with the zip-code hint, while position 5 takes the
      // else branch and shows the text field with selectedProvince as its text.
      if(countryPosition < 3)
      {
         // getParent() is null only while the spinner is detached, so this check keeps it from
         // being added a second time, which addView would reject.
         if(provinceSpinner.getParent() == null) {
            countryAndProvinceLayout.addView(provinceSpinner);
         }

         countryAndProvinceLayout.removeView(provinceEditText);

         int arrayId;
         if(countryPosition == 0)
         {
            arrayId = R.array.ca_provinces;
            postalCodeEditText.setHint(R.string.postal_code);
         }
         else if(countryPosition == 1)
         {
            arrayId = R.array.us_states;
            postalCodeEditText.setHint(R.string.zip_code);
         }
         else {
            arrayId = R.array.au_states;
            postalCodeEditText.setHint(R.string.postal_code);
         }

         ArrayAdapter<CharSequence> provinceAdapter = ArrayAdapter.createFromResource(
               getContext(), arrayId, R.layout.simple_spinner_item);
         provinceAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

         // A new adapter is built on every call, so the placeholder is back in front of the new
         // list and any earlier choice is lost unless selectedProvince restores it.
         NothingSelectedSpinnerAdapter nothingAdapter = new NothingSelectedSpinnerAdapter(provinceAdapter, R.string.state_or_province,  this);
         provinceSpinner.setAdapter(nothingAdapter);
         provinceSpinner.setClickable(true);
         // restore selection
         if(!TextUtils.isEmpty(selectedProvince))
         {
            // The position is looked up in nothingAdapter rather than provinceAdapter, because
            // nothingAdapter is the one the spinner holds.
            int position = nothingAdapter.getSpinnerPosition(selectedProvince);
            provinceSpinner.setSelection(position);
         }
      }
      else {
         postalCodeEditText.setHint(R.string.postal_code);
         if(provinceEditText.getParent() == null) {
            countryAndProvinceLayout.addView(provinceEditText);
         }
         countryAndProvinceLayout.removeView(provinceSpinner);
         // This runs even when selectedProvince is null, so a country change coming from
         // onItemSelected clears any province typed earlier.
         provinceEditText.setText(selectedProvince);
      }

      if(countryListener != null) {
         // getCountry reads the spinner's current selection, not the countryName argument.
         countryListener.onCountrySelected(getCountry());
      }
   }

   /**
    * A primary value of true only adds the required-field backgrounds; a later call with false
    * does not remove them. The country and province are applied last, through
    * setCountryAndProvince.
    */
   public void setAddress(String country, String province, String city, String street,
                          String postalCode, boolean primary)
   {

      cityEditText.setText(city);
      streetEditText.setText(street);
      postalCodeEditText.setText(postalCode);

      if(primary)
      {
         provinceSpinner.setBackgroundResource(R.drawable.spinner_required_bg_states);
         countrySpinner.setBackgroundResource(R.drawable.spinner_required_bg_states);
         provinceEditText.setBackgroundResource(R.drawable.field_required_bg_states);
      }
      setCountryAndProvince(country, province);
   }

   public String getCity()
   {
      return cityEditText.getText().toString().trim();
   }

   /**
    * Returns an empty string when nothing is selected, including before any adapter has been set.
    */
   public String getCountry() {
      Object selected = countrySpinner.getSelectedItem();
      return (selected != null) ? selected.toString().trim() : "";
   }

   public View getDefaultCountryView()
   {
      NothingSelectedSpinnerAdapter countriesAdapter = (NothingSelectedSpinnerAdapter) countrySpinner.getAdapter();
      return countriesAdapter.getHeaderView();
   }

   public TextView getDefaultProvinceView()
   {
      NothingSelectedSpinnerAdapter countriesAdapter = (NothingSelectedSpinnerAdapter) provinceSpinner.getAdapter();
      return countriesAdapter.getHeaderView();
   }

   public String getPostalCode()
   {
      return postalCodeEditText.getText().toString().trim();
   }

   /**
    * The selected id decides which widget is read: an id of 3 or more reads provinceEditText, and
    * a lower id reads the province spinner. With no country selected the result is empty, whatever
    * either widget holds.
    */
   public String getProvince()
   {
      if (countrySpinner.getSelectedItem() != null) // Country must be selected
      {
         if(countrySpinner.getSelectedItemId() >= 3) // is country "other"
         {
            return provinceEditText.getText().toString().trim();
         }
         Object selected = provinceSpinner.getSelectedItem();
         return (selected != null) ? selected.toString().trim() : "";
      }
      else
      {
         return "";
      }
   }

   public View getProvinceEditText() {
      return provinceEditText;
   }

   public View getProvinceSpinner()
   {
      return provinceSpinner;
   }

   public String getStreet()
   {
      return streetEditText.getText().toString().trim();
   }

   /**
    * Handles a country pick only once countrySpinnerReady is true. The first event after
    * setCountryAndProvince, and any event from another spinner, only set the flag. On a pick it
    * rebuilds the province input with no saved province, then opens the new spinner or focuses the
    * text field, whichever updateProvince attached.
    */
   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
   {
      if(parent == countrySpinner && countrySpinnerReady)
      {
         // The id is used as an index into countries, so it must fall within that array.
         updateProvince(countries[(int)id], null);
         if(provinceSpinner.getParent() != null)
         {
            provinceSpinner.performClick();
         }
         else
         {
            provinceEditText.requestFocus();
         }
      }
      countrySpinnerReady = true;
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent)
   {

   }

   public void setCountrySelectedListener(CountrySelectedListener listener)
   {
      countryListener = listener;
   }

   public interface CountrySelectedListener {
      public void onCountrySelected(String country);
   }

   /**
    * countrySpinnerReady is cleared before setAdapter and setSelection so that onItemSelected
    * ignores the selection event they cause. The province is then updated once, by the direct call
    * at the end, with provinceName kept.
    */
   public void setCountryAndProvince(String countryName, String provinceName)
   {
      ArrayAdapter<CharSequence> countriesAdapter = ArrayAdapter.createFromResource(
            getContext(), R.array.countries, R.layout.simple_spinner_item);
      countriesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

      NothingSelectedSpinnerAdapter adapter = new NothingSelectedSpinnerAdapter(countriesAdapter,
            R.string.country, this);
      countrySpinnerReady = false;
      countrySpinner.setAdapter(adapter);
      countrySpinner.setOnItemSelectedListener(this);
      int position = adapter.getSpinnerPosition(countryName);
      countrySpinner.setSelection(position);

      // Called directly because the selection event for this setSelection is skipped.
      updateProvince(countryName, provinceName);
   }
}
