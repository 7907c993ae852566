/*
 * Renders the query with its table aliased T0, then pages by wrapping it in an outer SELECT that
 * filters on a ROW_NUMBER column numbered in the ORDER BY order. When paging, the ORDER BY moves
 * into the OVER clause, and the outer query has no ORDER BY. The constructor flag lets a first
 * page use TOP instead of the wrapper.
 */
package cr.cdrb.commons.db.builder;

public class RowNumberSelectBuilder extends BaseSelectBuilder {

    private boolean _supportTop = false;

    public RowNumberSelectBuilder(boolean supportTop) {
        this._supportTop = supportTop;
    }

    @Override
    public String toSql() throws Exception {
        checkFrom();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(this._select).append(" FROM ").append(this._from);
        // A subquery from BaseSelectBuilder.from is already aliased T0.
        if (!this._from.endsWith(") T0")) {
            sb.append(" T0");
        }
        if (this._where != null) {
            sb.append(" WHERE ").append(this._where);
        }
        if (this._groupby != null) {
            sb.append(" GROUP BY ").append(this._groupby);
        }
        if (this._having != null) {
            sb.append(" HAVING ").append(this._having);
        }
        // First page: cap with TOP, or with the wrapper when TOP is not supported, then append
        // ORDER BY outside the wrapper.
        if (this._offset == 0) {
            if (this._rows != -1) {
                if (this._supportTop) {
                    sb.insert(6, this._rows).insert(6, " TOP ");
                } else {
                    paging(sb);
                }
            }
            if (this._orderby != null) {
                sb.append(" ORDER BY ").append(this._orderby);
            }
            return sb.toString();
        } else {
            paging(sb);
            return sb.toString();
        }
    }

    private void paging(StringBuilder sb) throws Exception {
        if (this._orderby == null) {
            throw new Exception("Need ORDER BY statement");
        }
        // Index 7 is just after "SELECT "; with *, the prefix makes it "T0.*", so the star is
        // qualified after the added column.
        sb.insert(7, "ROW_NUMBER() OVER(ORDER BY " + _orderby + ") AS ROWNUMBER, "
                + ("*".equals(this._select) ? "T0." : ""));
        sb.insert(0, "SELECT * FROM (");
        // limit(20, 10) from t, order o: SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY o) AS
        // ROWNUMBER, T0.* FROM t T0) T1 WHERE ROWNUMBER > 20 AND  ROWNUMBER <= 30.
        sb.append(") T1 WHERE ROWNUMBER > ").append(this._offset);
        if (this._rows != -1) {
            sb.append(" AND  ROWNUMBER <= ").append(this._offset + this._rows);
        }
    }

}
