/*
 * One role of a user, tying it to an account id and a system id.
 */
package com.evvivel.services.entities.masterlock;

public class Role {
    public int id;
    public String accountid;
    public String role;
    public int userid;
    public int systemid;
    public boolean modern_system;
}
