/*
 * Lists settings entries for a menu; the constructor fixes their set and order from its two flags
 * and the stored system settings. The chosen SettingsOption values and their labels sit in two
 * parallel lists, so a row position indexes both: getView and getItem read the label, and
 * getOption reads the enum. Nothing changes after construction, so the observer methods do
 * nothing.
 */
package app.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.SystemSettings;

import java.util.ArrayList;

public class SettingsOptionAdapter implements ListAdapter {

	private ArrayList<String> labels;
	private Context context;
	private ArrayList<SettingsOption> options;

	public enum SettingsOption {
		COMPANY_INFO, ACCEPT_CREDIT_CARDS, TAXES_AND_CURRENCY, ORDER_CARD_READER, TAXES, YOUR_ACCOUNT, RESET_FLAGS, SHOW_DEMO, PAYPAL;

		/**
		 * Every constant has a case; SHOW_DEMO returns a fixed English string instead of a string
		 * resource.
		 */
		public String getLabel(Context context) {
			switch (this) {
				case COMPANY_INFO:
					return context.getString(R.string.settings_company_info);
				case ACCEPT_CREDIT_CARDS:
					return context.getString(R.string.settings_accept_credit_cards);
				case TAXES_AND_CURRENCY:
					return context.getString(R.string.settings_taxes_and_currency);
				case ORDER_CARD_READER:
					return context.getString(R.string.settings_order_card_reader);
				case TAXES:
					return context.getString(R.string.settings_taxes);
				case YOUR_ACCOUNT:
					return context.getString(R.string.settings_account);
				case RESET_FLAGS:
					return context.getString(R.string.settings_reset_flags);
				case PAYPAL:
					return context.getString(R.string.paypal);
				case SHOW_DEMO:
					return "Show Demo";
			}
			// No constant reaches this line, but Java needs a return after the switch.
			return "";
		}

		public static ArrayList<String> getLabels(ArrayList<SettingsOption> options, Context context) {
			ArrayList<String> labels = new ArrayList<String>();

			for (SettingsOption option : options) {
				labels.add(option.getLabel(context));
			}

			return labels;
		}
	}

	/**
	 * With userSettings the list is YOUR_ACCOUNT, TAXES. Otherwise it is COMPANY_INFO, then
	 * ACCEPT_CREDIT_CARDS if sendInvoice, then TAXES_AND_CURRENCY, then possibly
	 * ORDER_CARD_READER. PAYPAL always ends the list, and RESET_FLAGS and SHOW_DEMO are never
	 * added.
	 */
	public SettingsOptionAdapter(Context context, boolean userSettings, boolean sendInvoice) {
		super();

		this.context = context;
		options = new ArrayList<>();
		if (userSettings) {
			options.add(SettingsOption.YOUR_ACCOUNT);
			options.add(SettingsOption.TAXES);
		} else {
			options.add(SettingsOption.COMPANY_INFO);
			if (sendInvoice) {
				options.add(SettingsOption.ACCEPT_CREDIT_CARDS);
			}
			options.add(SettingsOption.TAXES_AND_CURRENCY);
			boolean isUnitedStates = SystemSettings.isUnitedStates(context.getContentResolver());
			SystemSettings systemSettings = SystemSettings.load(context.getContentResolver());

			boolean isUS = TextUtils.equals(systemSettings.getCurrencyCode(), "USD");

			// The card reader needs all three: isUnitedStates true, a currency code equal to "USD"
			// (TextUtils.equals treats null as unequal) and sendInvoice. A United States account
			// with another currency and sendInvoice set therefore gets four options, not five.
			if (isUnitedStates && isUS && sendInvoice) {
				options.add(SettingsOption.ORDER_CARD_READER);
			}
		}

		// PayPal, the online gateway that PayPalBoundActivity connects, is offered to everyone.
		options.add(SettingsOption.PAYPAL);

		labels = SettingsOption.getLabels(options, this.context);

	}

	public SettingsOption getOption(int position) {
		return options.get(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public int getCount() {
		return (labels == null) ? 0 : labels.size();
	}

	@Override
	public Object getItem(int i) {
		return labels.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are just positions, which is consistent with hasStableIds returning false.
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent and later reused through convertView, since every row has
			// view type 0.
			v = inflater.inflate(R.layout.settings_option_row, null);
		}

		((TextView) v.findViewById(R.id.optionName)).setText(labels.get(i));

		return v;
	}

	@Override
	public int getItemViewType(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Reports one view type per row; the count is at least one because PAYPAL is always
		// present.
		return getCount();
	}

	@Override
	public boolean isEmpty() {
		return (labels == null || labels.size() == 0);
	}
}
