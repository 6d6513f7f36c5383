/*
 * Translates between NewsItem objects and rows of NEWS_ITEM for greenDAO. createTable and
 * dropTable issue the DDL. On write, bindValues flattens an entity through values() into Long or
 * String column values and binds them to 1-based statement parameters. On read, readEntity pulls
 * each column from the cursor at offset plus its index. The Properties indices, the DDL column
 * order, values() and readEntity all share one order, 0 for _id through 10 for SYNC_TRY_COUNT, so
 * adding a column means changing all four together.
 */
package com.valdator.bangladeshnews.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "NEWS_ITEM", written by hand in the shape greenDAO generates.
 */
public class NewsItemDao extends AbstractDao<NewsItem, Long> {

    public static final String TABLENAME = "NEWS_ITEM";

    /**
     * Properties of entity NewsItem. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, and Property index 0 is the column readKey and readEntity
         * read at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property NewsFeedId = new Property(2, String.class, "newsFeedId", false, "NEWS_FEED_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Thumbnail = new Property(5, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Date = new Property(6, java.util.Date.class, "date", false, "DATE");
        public final static Property Language = new Property(7, String.class, "language", false, "LANGUAGE");
        public final static Property IsFavourite = new Property(8, Boolean.class, "isFavourite", false, "IS_FAVOURITE");
        public final static Property CachedHtml = new Property(9, String.class, "cachedHtml", false, "CACHED_HTML");
        public final static Property SyncTryCount = new Property(10, Integer.class, "syncTryCount", false, "SYNC_TRY_COUNT");
    }

    public NewsItemDao(DaoConfig config) {
        super(config);
    }

    public NewsItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index statement, so calling with true on
        // an existing schema runs without error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; DATE, IS_FAVOURITE and
        // SYNC_TRY_COUNT are INTEGER columns to match the Long values bound for them.
        db.execSQL("CREATE TABLE " + constraint + "\"NEWS_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"NEWS_FEED_ID\" TEXT," + // 2: newsFeedId
                "\"TITLE\" TEXT," + // 3: title
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"THUMBNAIL\" TEXT," + // 5: thumbnail
                "\"DATE\" INTEGER," + // 6: date
                "\"LANGUAGE\" TEXT," + // 7: language
                "\"IS_FAVOURITE\" INTEGER," + // 8: isFavourite
                "\"CACHED_HTML\" TEXT," + // 9: cachedHtml
                "\"SYNC_TRY_COUNT\" INTEGER);"); // 10: syncTryCount
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_NEWS_ITEM_URL ON \"NEWS_ITEM\"" +
                " (\"URL\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEWS_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewsItem entity) {
        // Needed because null values are skipped below rather than bound: without the clear, a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            // values() has already turned id, date, isFavourite and syncTryCount into Long, so
            // this branch binds every INTEGER column. SQLite parameters are 1-based, hence i + 1;
            // for example, url at index 1 binds to parameter 2.
            if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            } else if (values[i] != null) {
                // Every other non-null value is one of the String fields.
                stmt.bindString(i + 1, (String) values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewsItem entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** The column values in column order: Long for INTEGER columns, String for TEXT, null for NULL. */
    private static Object[] values(NewsItem entity) {
        Date date = entity.getDate();
        Boolean isFavourite = entity.getIsFavourite();
        Integer syncTryCount = entity.getSyncTryCount();
        return new Object[]{entity.getId(), entity.getUrl(), entity.getNewsFeedId(), entity.getTitle(),
                entity.getDescription(), entity.getThumbnail(), date != null ? date.getTime() : null,
                entity.getLanguage(), isFavourite != null ? (isFavourite ? 1L : 0L) : null,
                entity.getCachedHtml(), syncTryCount != null ? syncTryCount.longValue() : null};
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor, and the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NewsItem readEntity(Cursor cursor, int offset) {
        NewsItem entity = new NewsItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewsItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNewsFeedId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumbnail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setLanguage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any non-zero stored value reads as true, 0 as false, and NULL as null.
        entity.setIsFavourite(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCachedHtml(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSyncTryCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(NewsItem entity, long rowId) {
        // The row id is the _id value, because _id is an INTEGER PRIMARY KEY; writing it back lets
        // later update and delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewsItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(NewsItem entity) {
        // entity must not be null here; getKey above is the null-tolerant variant.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true tells greenDAO the entity can take its key, so updateKeyAfterInsert is applied
        // after inserts.
        return true;
    }
}
