// Stand-in for the hours-minutes-seconds picker's handler of the picker library (betterpickers),
// which no registry serves: the time entry screen implements it and calls none of its members.
package com.codetroopers.betterpickers.hmspicker;

public interface c_2 {
}
