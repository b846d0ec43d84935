package com.evvivel.android.model;

/**
 * The fields a time entry search can filter on.
 */
public class TimeEntrySearch {

    public enum SearchType {
        PROJECT,
        TASK_NAME,
        TEAM_MEMBER,
        DATE_RANGE,
        ENTRY_DATE,
        NOTES
    }
}
