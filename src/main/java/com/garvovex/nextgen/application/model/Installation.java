package com.garvovex.nextgen.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One pool installation (property) of the account, as listed by GET /api/installations. Local
 * controllers found on the network are shown with the same type, built from their name with no
 * property ID. Passed between screens in bundles under "Installation".
 */
public class Installation implements Serializable {

    @SerializedName("propertyUUID")
    private String propertyUUID;

    @SerializedName("connected")
    private boolean connected;

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("zip")
    private String zip;

    @SerializedName("ownerName")
    private String ownerName;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    /**
     * Offset from UTC in hours, as text.
     */
    @SerializedName("timeZone")
    private String timeZone;

    @SerializedName("totalAdmins")
    private int totalAdmins;

    /**
     * The account's security token on this controller (UFFFE for the admin).
     */
    @SerializedName("accessToken")
    private String accessToken;

    /**
     * How many installations match the request in all, when the list is paged.
     */
    @SerializedName("totalCount")
    private int totalCount;

    public Installation(String name, String propertyUUID, boolean connected) {
        this.name = name;
        this.propertyUUID = propertyUUID;
        this.connected = connected;
    }

    public String getPropertyUUID() {
        return propertyUUID;
    }

    public boolean getConnected() {
        return connected;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getTotalAdmins() {
        return totalAdmins;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The same property (by ID) and name, so a refreshed list replaces entries in place.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Installation that = (Installation) o;
        if (propertyUUID != null ? !propertyUUID.equals(that.propertyUUID) : that.propertyUUID != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = propertyUUID != null ? propertyUUID.hashCode() : 0;
        return 31 * result + (name != null ? name.hashCode() : 0);
    }
}
