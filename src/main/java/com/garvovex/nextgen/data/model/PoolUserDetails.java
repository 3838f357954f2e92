package com.garvovex.nextgen.data.model;

/**
 * Details of a user on one pool, as the server's user list sends them: the invitation status and
 * permission group of the user, and the pool's own contact details.
 */
public class PoolUserDetails {
    public String status;
    public String securityLevel;
    public String installationId;
    public String poolName;
    public String ownerName;
    public String phone;
    public String email;
    public String address;
    public String city;
    public String state;
    public String zip;

    public String getStatus() {
        return status;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(String securityLevel) {
        this.securityLevel = securityLevel;
    }
}
