/*
 * OrmLite opens the database and calls onCreate on a fresh install or onUpgrade when the version
 * rises. onUpgrade drops both tables and then reuses onCreate to rebuild them. The two DAO getters
 * each create their DAO on first use and cache it in a field, and they are synchronized so callers
 * on several threads share one instance.
 */
package com.garvovex.nextgen.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.data.model.UserParams;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * The SQLite database behind NextGenDB: the entity table and the user table. It only caches
 * what the controller sent, so an upgrade drops and recreates both tables.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "nextgen.db";
    /**
     * Raising this value makes every existing install run onUpgrade, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<Entity, String> entityDao;
    private Dao<UserParams, String> propertyUsersDao;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets this run again after onUpgrade without failing on a
            // table that is still there.
            TableUtils.createTableIfNotExists(connectionSource, Entity.class);
            TableUtils.createTableIfNotExists(connectionSource, UserParams.class);
        } catch (SQLException e) {
            // The error is only logged, not rethrown, so opening the database still goes ahead.
            Timber.e(e, "Failed to create the tables!");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument makes OrmLite ignore errors, so a table that is already missing
            // does not stop the drop.
            TableUtils.dropTable(connectionSource, Entity.class, true);
            TableUtils.dropTable(connectionSource, UserParams.class, true);
        } catch (SQLException e) {
            Timber.e(e, "Failed to drop the tables!");
        }
        // This runs even when a drop was logged as failed.
        onCreate(database, connectionSource);
    }

    /**
     * getDao can throw SQLException, which reaches the caller, and on failure the field stays null
     * so the next call tries again.
     */
    public synchronized Dao<Entity, String> getEntityDao() throws SQLException {
        if (entityDao == null) {
            entityDao = getDao(Entity.class);
        }
        return entityDao;
    }

    public synchronized Dao<UserParams, String> getPropertyUsersDao() throws SQLException {
        if (propertyUsersDao == null) {
            propertyUsersDao = getDao(UserParams.class);
        }
        return propertyUsersDao;
    }
}
