// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: only the members this app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.Date;

/** A WHERE clause built as xUtils does: conditions joined left to right with AND / OR, values written as literals. */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (sql.length() > 0) sql.append(' ').append(conj).append(' ');
        sql.append('"').append(columnName).append("\" ");
        op = "==".equals(op) ? "=" : "!=".equals(op) ? "<>" : op;
        if (value == null) {
            sql.append("=".equals(op) ? "IS NULL" : "<>".equals(op) ? "IS NOT NULL" : op + " NULL");
        } else if (value instanceof Boolean) {
            sql.append(op).append(' ').append((Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            sql.append(op).append(' ').append(((Date) value).getTime());
        } else if (value instanceof Number) {
            sql.append(op).append(' ').append(value);
        } else {
            sql.append(op).append(" '").append(value.toString().replace("'", "''")).append('\'');
        }
        return this;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
