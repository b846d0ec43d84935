/*
 * Gathers time report options in two maps, params for values and flags for switches stored as "1"
 * or "0", plus a separate ids array; it does not extend BaseRequest, so nothing here passes
 * through RequestParams.
 */
package com.evvivel.client.request;

import java.util.HashMap;
import java.util.Map;

public class TimeReportParams {
	
	private int[] ids;	
	/**
	 * HashMap gives no fixed iteration order, unlike the LinkedHashMap in RequestParams.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> flags = new HashMap<String, String>();
	
	public void setClientId(int clientId) {
		// A client id of -1 is stored as the four-character string "null", not a Java null; any
		// other value, 0 included, becomes its decimal string.
		if (clientId == -1) {
			params.put("client_id","null");
		} else {
		    params.put("client_id", String.valueOf(clientId));
		}
	}

	/**
	 * Date strings are stored exactly as passed, with no formatting or checking.
	 */
	public void setDateTo(String date_to) {
		params.put("date_to", date_to);
	}

	public void setTimeEntryFormat(String time_entry_format) {
		params.put("time_entry_format", time_entry_format);
	}

	public void setProjectName(boolean project_name) {
		flags.put("project_name", String.valueOf((project_name ? 1 : 0)));
	}

	public void setTaskName(boolean task_name) {
		flags.put("task_name", String.valueOf((task_name ? 1 : 0)));
	}

	public void setTeamMember(boolean team_member) {
		flags.put("team_member",String.valueOf((team_member ? 1 : 0)));
	}

	/**
	 * Unlike the other boolean setters here, include_expenses goes into params rather than flags.
	 */
	public void setIncludeExpenses(boolean include_expenses) {
		params.put("include_expenses", String.valueOf((include_expenses ? 1 : 0)));
	}

	public void setNotes(boolean notes) {
		flags.put("notes", String.valueOf((notes ? 1 : 0)));
	}

	public void setDateFrom(String date_from) {
		params.put("date_from", date_from);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public int[] getIds() {
		return ids;
	}

	public void setEntryDate(boolean entry_date) {
		flags.put("entry_date", String.valueOf((entry_date ? 1 : 0)));
	}

	public void setIds(int[] ids) {
		this.ids = ids;
	}

	public Map<String, String> getFlags() { return flags; }
}
