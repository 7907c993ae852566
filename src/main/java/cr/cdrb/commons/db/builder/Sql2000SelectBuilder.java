package cr.cdrb.commons.db.builder;

import org.apache.commons.lang3.StringUtils;

/**
 * Skips the first offset rows by excluding their keys with NOT IN over a SELECT TOP subquery.
 */
public class Sql2000SelectBuilder extends BaseSelectBuilder {

    /**
     * Key column used for the exclusion. It must identify rows uniquely, or extra rows get
     * skipped.
     */
    protected String _id = "ID";

    public Sql2000SelectBuilder pk(String id) {
        // Blank input is reset to ID, as a blank select falls back to *.
        this._id = StringUtils.defaultIfEmpty(StringUtils.trimToEmpty(id), "ID");
        return this;
    }

    @Override
    public String toSql() throws Exception {
        checkFrom();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        // TOP applies whether or not there is an offset.
        if (this._rows != -1) {
            sb.append("TOP ").append(this._rows).append(' ');
        }
        sb.append(this._select).append(" FROM ");
        sb.append(this._from);
        // For offset 20 and rows 10: SELECT TOP 10 * FROM t WHERE (w) AND ID NOT IN (SELECT TOP 20
        // ID FROM t WHERE w ORDER BY o) ORDER BY o. Both levels share the where, group by, having
        // and ORDER BY so the skipped rows are the earlier ones.
        if (this._offset > 0) {
            sb.append(" WHERE ").append(this._where == null ? "" : "(" + this._where + ") AND ")
                    .append(this._id).append(" NOT IN (").append("SELECT TOP ").append(this._offset)
                    .append(' ').append(this._id).append(" FROM ").append(this._from);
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
            sb.append(')');
            if (this._groupby != null) {
                sb.append(" GROUP BY ").append(this._groupby);
            }
            if (this._having != null) {
                sb.append(" HAVING ").append(this._having);
            }
            if (this._orderby != null) {
                sb.append(" ORDER BY ").append(this._orderby);
            }
        } else {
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
        }
        return sb.toString();
    }

}
