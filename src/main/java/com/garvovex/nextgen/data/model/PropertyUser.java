package com.garvovex.nextgen.data.model;

/**
 * One user of the installation in the server's user list (Gson): the login e-mail and the
 * user's details on this pool. The selection flag is screen state only.
 */
public class PropertyUser {
    public String userName;
    public PoolUserDetails details = new PoolUserDetails();
    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
