/*
 * Opens the database through greenDAO's OpenHelper, which creates the tables on first open; on a
 * version change onUpgrade only logs both versions and leaves tables and rows as they are.
 */
package com.valdator.bangladeshnews.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valdator.bangladeshnews.database.dao.DaoMaster;

import timber.log.Timber;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

    public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.d("DatabaseUpgradeHelper -> onUpgrade from %s to %s", oldVersion, newVersion);
    }
}
