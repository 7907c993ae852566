/*
 * Pages with a trailing LIMIT rows OFFSET offset clause, after the standard clause order.
 */
package cr.cdrb.commons.db.builder;

public class LimitSelectBuilder extends BaseSelectBuilder {

    @Override
    public String toSql() throws Exception {
        checkFrom();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(this._select).append(" FROM ").append(this._from);
        if (this._where != null) {
            sb.append(" WHERE ").append(this._where);
        }
        if (this._groupby != null) {
            sb.append(" GROUP BY ").append(this._groupby);
        }
        if (this._having != null) {
            sb.append(" HAVING ").append(this._having);
        }
        if (this._orderby != null) {
            sb.append(" ORDER BY ").append(this._orderby);
        }
        // limit(5, -1) gives "LIMIT 2147483647 OFFSET 5", as LIMIT needs a count; limit(0, 10)
        // gives "LIMIT 10 OFFSET 0".
        if (this._offset != 0 || this._rows != -1) {
            sb.append(" LIMIT ").append(this._rows == -1 ? Integer.MAX_VALUE : this._rows)
                    .append(" OFFSET ").append(this._offset);
        }
        return sb.toString();
    }

}
