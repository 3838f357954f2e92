package com.garvovex.nextgen.data.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One account user of the installation, kept in its own table keyed by user name. NextGenDB
 * clears it with the entity table and lists it in getAllUsers.
 */
@DatabaseTable(tableName = "user_params")
public class UserParams implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "user_name")
    private String userName;

    @DatabaseField(columnName = "params", dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> params = new HashMap<>();

    public UserParams() {
    }
}
