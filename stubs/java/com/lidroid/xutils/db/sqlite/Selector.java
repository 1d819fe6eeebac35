// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: only the members this app calls.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.annotation.Table;

/** A SELECT on one entity's table, run by DbUtils.findFirst / findAll. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Replaces any earlier condition, as in xUtils. */
    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        whereBuilder.or(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    @Override
    public String toString() {
        Table table = entityType.getAnnotation(Table.class);
        String name = table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
        return "SELECT * FROM \"" + name + "\"" + (whereBuilder == null ? "" : " WHERE " + whereBuilder)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
    }
}
