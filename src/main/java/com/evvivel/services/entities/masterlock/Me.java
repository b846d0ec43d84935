/*
 * Current user profile; both getters read roles[0], so an empty array throws
 * ArrayIndexOutOfBoundsException and a null one NullPointerException.
 */
package com.evvivel.services.entities.masterlock;

public class Me {
    public int[] id;
    public String first_name;
    public String last_name;
    public String email;
    public Role[] roles;

    public String getAccountId() {
        return roles[0].accountid;
    }

    public int getSystemId() {
        return roles[0].systemid;
    }
}
