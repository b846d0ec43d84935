/*
 * Builds a lookup from TimeEntrySearch.SearchType constants to fixed case numbers 1 to 6, so a
 * switch can use one fixed number per type whatever the ordinals are.
 */
package com.evvivel.android.activity;

import com.evvivel.android.model.TimeEntrySearch;

// Maps each search type's ordinal to its switch case index.
class SearchTypeSwitchMap {
    /**
     * The array is sized to the number of constants, and any slot not set below keeps 0. For
     * example, PROJECT.ordinal() indexes the slot holding 1, and NOTES indexes the slot holding 6.
     */
    static final int[] $SwitchMap$com$evvivel$android$model$TimeEntrySearch$SearchType = new int[TimeEntrySearch.SearchType.values().length];

    static {
        // Each assignment is wrapped on its own. A constant missing from the enum at runtime
        // throws NoSuchFieldError, which is swallowed, so its slot stays 0 while the others still
        // load.
        try {
            $SwitchMap$com$evvivel$android$model$TimeEntrySearch$SearchType[TimeEntrySearch.SearchType.PROJECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvivel$android$model$TimeEntrySearch$SearchType[TimeEntrySearch.SearchType.TASK_NAME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvivel$android$model$TimeEntrySearch$SearchType[TimeEntrySearch.SearchType.TEAM_MEMBER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvivel$android$model$TimeEntrySearch$SearchType[TimeEntrySearch.SearchType.DATE_RANGE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvivel$android$model$TimeEntrySearch$SearchType[TimeEntrySearch.SearchType.ENTRY_DATE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvivel$android$model$TimeEntrySearch$SearchType[TimeEntrySearch.SearchType.NOTES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
