// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: only the members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * xUtils' ORM over the platform's SQLite: one database per name; a table per entity class, made on its first save
 * from @Table/@Column/@Id/@Transient (every non-static field of a supported type is a column; the id is the @Id
 * field, else a field named id or _id; an int/long id is AUTOINCREMENT and written back on insert).
 * As in xUtils, reading or deleting from a table that was never made gives null / 0 / nothing.
 */
public class DbUtils {
    private static final Map<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();
    private SQLiteDatabase database;
    private Context app; // the Application that opened it: a new one (a new process, as each test is) opens the file anew
    private final Set<String> existingTables = new HashSet<String>();
    private boolean debug, allowTransaction;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils dao = daoMap.get(dbName);
        // xUtils hands back the cached instance whenever the name is already known, but this stub
        // also opens a fresh one, closing the old, when the cached database has been closed.
        if (dao == null || !dao.database.isOpen() || dao.app != context.getApplicationContext()) {
            if (dao != null) dao.database.close();
            dao = new DbUtils();
            dao.app = context.getApplicationContext();
            dao.database = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            daoMap.put(dbName, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                if (listener != null) listener.onUpgrade(dao, oldVersion, dbVersion);
                else dao.dropDb();
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public synchronized void save(Object entity) throws DbException {
        // The new autoincrement id is written back into the entity here too, through insert,
        // whereas in xUtils only saveBindingId and saveBindingIdAll set it.
        insert(entity, "INSERT");
    }

    public synchronized boolean saveBindingId(Object entity) throws DbException {
        return insert(entity, "INSERT") > 0;
    }

    /**
     * Each entity saved here also gets its new id written back, unlike xUtils' saveAll, which
     * leaves the ids as they were.
     */
    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities);
    }

    public void saveBindingIdAll(List<?> entities) throws DbException {
        insertAll(entities);
    }

    /** Updates the row of an entity whose autoincrement id is set, else inserts it (a fixed id: INSERT OR REPLACE). */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = tableInfo(entity.getClass());
        if (!table.autoIncrement) {
            insert(entity, "INSERT OR REPLACE");
        } else if (idValue(table, entity) != null) {
            createTableIfNotExist(table);
            update(entity);
        } else {
            insert(entity, "INSERT");
        }
    }

    /** Writes the given columns (all when none are named) of the row with the entity's id. */
    public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = tableInfo(entity.getClass());
        if (!tableExists(table)) return;
        List<String> only = Arrays.asList(updateColumnNames);
        StringBuilder sql = new StringBuilder("UPDATE \"" + table.name + "\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Field field : table.columns) {
            if (!only.isEmpty() && !only.contains(columnName(field))) continue;
            sql.append(args.isEmpty() ? "\"" : ", \"").append(columnName(field)).append("\" = ?");
            args.add(fieldValue(field, entity));
        }
        if (args.isEmpty()) return;
        args.add(requireId(table, entity));
        execute(sql.append(" WHERE \"").append(columnName(table.id)).append("\" = ?").toString(), args.toArray());
    }

    public synchronized void delete(Object entity) throws DbException {
        TableInfo table = tableInfo(entity.getClass());
        if (tableExists(table)) deleteWhere(table, "\"" + columnName(table.id) + "\" = ?", requireId(table, entity));
    }

    public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableInfo table = tableInfo(entityType);
        if (tableExists(table)) deleteWhere(table, "\"" + columnName(table.id) + "\" = ?", idValue);
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = tableInfo(entityType);
        String where = whereBuilder == null ? "" : whereBuilder.toString();
        if (tableExists(table)) deleteWhere(table, where.isEmpty() ? null : where);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector, " LIMIT 1");
        return rows == null || rows.isEmpty() ? null : (T) rows.get(0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, "");
    }

    public synchronized long count(Class<?> entityType) throws DbException {
        TableInfo table = tableInfo(entityType);
        if (!tableExists(table)) return 0;
        try (Cursor cursor = rawQuery("SELECT COUNT(*) FROM \"" + table.name + "\"")) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    // ---- tables ----

    private static final class TableInfo {
        String name;
        Field id;
        boolean autoIncrement;
        final List<Field> columns = new ArrayList<Field>();
    }

    private static synchronized TableInfo tableInfo(Class<?> entityType) throws DbException {
        TableInfo info = tableInfos.get(entityType);
        if (info != null) return info;
        info = new TableInfo();
        Table table = entityType.getAnnotation(Table.class);
        info.name = table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
        info.id = findId(entityType);
        if (info.id == null) throw new DbException("no id field in " + entityType.getName());
        Class<?> idType = info.id.getType();
        info.autoIncrement = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getAnnotation(Transient.class) != null
                        || sqlType(field.getType()) == null || field.equals(info.id)) continue;
                field.setAccessible(true);
                info.columns.add(field);
            }
        }
        info.id.setAccessible(true);
        tableInfos.put(entityType, info);
        return info;
    }

    private static Field findId(Class<?> entityType) {
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Id.class) != null) return field;
            }
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals("id") || field.getName().equals("_id")) return field;
            }
        }
        return null;
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) return column.column();
        Id id = field.getAnnotation(Id.class);
        return id != null && id.column().length() > 0 ? id.column() : field.getName();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class || type == short.class
                || type == Short.class || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        // Types not listed give null, so fields of such types (byte, char and byte[] among them,
        // which xUtils stores) are left out of the table and never saved or read in this stub.
        return null;
    }

    private boolean tableExists(TableInfo table) throws DbException {
        if (existingTables.contains(table.name)) return true;
        try (Cursor cursor = rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = "
                + DatabaseUtils.sqlEscapeString(table.name))) {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) existingTables.add(table.name);
        }
        return existingTables.contains(table.name);
    }

    private void createTableIfNotExist(TableInfo table) throws DbException {
        if (tableExists(table)) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table.name + "\" (\"")
                .append(columnName(table.id)).append("\" ")
                .append(table.autoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(table.id.getType()) + " PRIMARY KEY");
        for (Field field : table.columns) {
            sql.append(", \"").append(columnName(field)).append("\" ").append(sqlType(field.getType()));
        }
        execute(sql.append(")").toString());
        existingTables.add(table.name);
    }

    private void dropDb() {
        List<String> names = new ArrayList<String>();
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name <> 'sqlite_sequence' AND name <> 'android_metadata'", null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        for (String name : names) database.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
        existingTables.clear();
    }

    // ---- rows ----

    private static Object fieldValue(Field field, Object entity) throws DbException {
        try {
            Object value = field.get(entity);
            return value instanceof Date ? (Object) ((Date) value).getTime() : value;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** The id, or null for an autoincrement id still 0 (not yet saved). */
    private static Object idValue(TableInfo table, Object entity) throws DbException {
        Object id = fieldValue(table.id, entity);
        return table.autoIncrement && id != null && ((Number) id).longValue() == 0 ? null : id;
    }

    private static Object requireId(TableInfo table, Object entity) throws DbException {
        Object id = idValue(table, entity);
        if (id == null) throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        return id;
    }

    private long insert(Object entity, String verb) throws DbException {
        TableInfo table = tableInfo(entity.getClass());
        createTableIfNotExist(table);
        List<Field> fields = new ArrayList<Field>(table.columns);
        if (!table.autoIncrement) fields.add(0, table.id);
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < args.length; i++) {
            names.append(i == 0 ? "\"" : ", \"").append(columnName(fields.get(i))).append('"');
            marks.append(i == 0 ? "?" : ", ?");
            args[i] = fieldValue(fields.get(i), entity);
        }
        String sql = verb + " INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")";
        log(sql);
        try (SQLiteStatement statement = database.compileStatement(sql)) {
            for (int i = 0; i < args.length; i++) DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            long rowId = statement.executeInsert();
            if (table.autoIncrement && rowId > 0) {
                Class<?> idType = table.id.getType();
                table.id.set(entity, idType == int.class || idType == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
            return rowId;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private synchronized void insertAll(List<?> entities) throws DbException {
        if (allowTransaction) database.beginTransaction();
        try {
            for (Object entity : entities) insert(entity, "INSERT");
            if (allowTransaction) database.setTransactionSuccessful();
        } finally {
            if (allowTransaction) database.endTransaction();
        }
    }

    private void deleteWhere(TableInfo table, String where, Object... args) throws DbException {
        execute("DELETE FROM \"" + table.name + "\"" + (where == null ? "" : " WHERE " + where), args);
    }

    private List<Object> query(Selector selector, String limit) throws DbException {
        TableInfo table = tableInfo(selector.getEntityType());
        if (!tableExists(table)) return null;
        List<Object> rows = new ArrayList<Object>();
        try (Cursor cursor = rawQuery(selector + limit)) {
            Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                setField(entity, table.id, cursor);
                for (Field field : table.columns) setField(entity, field, cursor);
                rows.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return rows;
    }

    private static void setField(Object entity, Field field, Cursor cursor) throws IllegalAccessException {
        int i = cursor.getColumnIndex(columnName(field));
        if (i < 0 || cursor.isNull(i)) return;
        Class<?> t = field.getType();
        Object value;
        if (t == String.class) value = cursor.getString(i);
        else if (t == int.class || t == Integer.class) value = cursor.getInt(i);
        else if (t == long.class || t == Long.class) value = cursor.getLong(i);
        else if (t == short.class || t == Short.class) value = cursor.getShort(i);
        else if (t == boolean.class || t == Boolean.class) value = cursor.getInt(i) == 1;
        else if (t == float.class || t == Float.class) value = cursor.getFloat(i);
        else if (t == double.class || t == Double.class) value = cursor.getDouble(i);
        else value = new Date(cursor.getLong(i));
        field.set(entity, value);
    }

    // ---- SQL ----

    private void log(String sql) {
        if (debug) Log.d("DbUtils", sql);
    }

    private void execute(String sql, Object... args) throws DbException {
        log(sql);
        try {
            database.execSQL(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private Cursor rawQuery(String sql) throws DbException {
        log(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
