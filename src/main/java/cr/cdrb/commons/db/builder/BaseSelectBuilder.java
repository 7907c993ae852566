/*
 * Holds the clauses of one SELECT, set through chained calls, for subclasses to render in a
 * dialect's paging syntax. Each setter trims its input and stores null for blank text, and a null
 * clause is left out of the SQL. total builds a row-count query from the same fields.
 */
package cr.cdrb.commons.db.builder;

import org.apache.commons.lang3.StringUtils;

public class BaseSelectBuilder implements ISelectBuilder {

    protected String _select = "*";
    protected String _from, _where, _groupby, _having, _orderby;
    protected int _offset = 0;
    /**
     * With offset 0, -1 means no row cap, so no paging is rendered.
     */
    protected int _rows = -1;

    @Override
    public ISelectBuilder select(String columns) {
        // Blank or null columns fall back to *.
        this._select = StringUtils.trimToNull(columns);
        if (this._select == null) {
            this._select = "*";
        }
        return this;
    }

    @Override
    public ISelectBuilder from(String table) {
        this._from = StringUtils.trimToNull(table);
        // A full query becomes a derived table: "select a from t" becomes "(select a from t) T0".
        // RowNumberSelectBuilder looks for this T0 suffix.
        if (this._from != null && this._from.length() > 7 && this._from.substring(0, 7).equalsIgnoreCase("SELECT ")) {
            this._from = "(" + this._from + ") T0";
        }
        return this;
    }

    @Override
    public ISelectBuilder where(String conditions) {
        this._where = StringUtils.trimToNull(conditions);
        return this;
    }

    @Override
    public ISelectBuilder groupBy(String columns) {
        this._groupby = StringUtils.trimToNull(columns);
        return this;
    }

    @Override
    public ISelectBuilder having(String conditions) {
        this._having = StringUtils.trimToNull(conditions);
        return this;
    }

    @Override
    public ISelectBuilder orderBy(String columns) {
        this._orderby = StringUtils.trimToNull(columns);
        return this;
    }

    @Override
    public ISelectBuilder limit(int offset, int rows) {
        // Stored without checks; pass -1 for rows to skip only the offset.
        this._offset = offset;
        this._rows = rows;
        return this;
    }

    @Override
    public String toSql() throws Exception {
        throw new Exception("Not supported yet.");
    }

    @Override
    public String total() throws Exception {
        // Counts the rows of the from and where clauses or, with a group by, the groups that having
        // keeps. limit is not applied.
        checkFrom();
        String rows = " FROM " + this._from + (this._where == null ? "" : " WHERE " + this._where);
        if (this._groupby != null) {
            // For from t, group by a: SELECT COUNT(1) FROM (SELECT 1 AS C FROM t GROUP BY a) T1.
            rows = " FROM (SELECT 1 AS C" + rows + " GROUP BY " + this._groupby
                    + (this._having == null ? "" : " HAVING " + this._having) + ") T1";
        }
        return "SELECT COUNT(1)" + rows;
    }

    /**
     * Every renderer calls this first, so a query with no table fails before any SQL is built.
     */
    protected void checkFrom() throws Exception {
        if (this._from == null) {
            throw new Exception("Need table");
        }
    }

}
