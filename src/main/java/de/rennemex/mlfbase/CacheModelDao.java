/*
 * Maps CacheModel objects to rows of the CACHE_MODEL table for greenDAO. The Properties ordinals
 * set both the bind order and the cursor column order. bindValues, readKey and both readEntity
 * methods therefore depend on the columns staying in the order _id, FEATURE_NAME, CATEGORY, DATA.
 * DaoMaster registers the class, its OpenHelper calls createTable for a new database, and
 * DaoSession builds the instance each session uses.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CACHE_MODEL", in the form greenDAO's generator writes.
 */
public class CacheModelDao extends AbstractDao<CacheModel, Long> {

    public static final String TABLENAME = "CACHE_MODEL";

    /**
     * Ordinals 0 to 3 give each column's position; queries such as BannerFragment's filter by
     * Category and sort by Id through these constants.
     */
    public static class Properties {
        /**
         * Id is the primary key stored in _id, and an INTEGER PRIMARY KEY makes it SQLite's row
         * ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "featureName", false, "FEATURE_NAME");
        public final static Property Category = new Property(2, String.class, "category", false, "CATEGORY");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
    }

    public CacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running the statement on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"FEATURE_NAME\" TEXT," +
                "\"CATEGORY\" TEXT," +
                "\"DATA\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CacheModel entity) {
        // Clearing first means any null field stays unbound and is written as SQL NULL, not as a
        // value left over from the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // When the id is null the key stays unbound, so SQLite assigns a new row ID on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String featureName = entity.getFeatureName();
        if (featureName != null) {
            stmt.bindString(2, featureName);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(3, category);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CacheModel entity) {
        // Wraps the platform statement so that both overloads share one binding code path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset itself, which is the first of the entity's columns.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public CacheModel readEntity(Cursor cursor, int offset) {
        // Column i of the entity is read at offset + i, and a SQL NULL becomes a null field.
        return new CacheModel(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, CacheModel entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(CacheModel entity, long rowId) {
        // Gives the entity the row ID SQLite assigned, so a later update or delete of the same
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CacheModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CacheModel entity) {
        // Unlike getKey, this method does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
