package com.valdator.bangladeshnews.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Interface used for defining a database version migration step
 */
public interface DatabaseMigration {
    /**
     * Each step links to the one before it. applyMigration receives the database's current version
     * and returns an int.
     */
    int getTargetVersion();

    DatabaseMigration getPreviousMigration();

    int applyMigration(SQLiteDatabase db, int currentVersion);

    int getMigratedVersion();
}
