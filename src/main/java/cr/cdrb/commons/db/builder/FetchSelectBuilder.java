/*
 * Renders the clauses in standard order, then pages with OFFSET n ROWS FETCH NEXT m ROWS ONLY. The
 * three constructor flags set per dialect whether a first page uses TOP or a bare FETCH, and
 * whether paging demands an ORDER BY.
 */
package cr.cdrb.commons.db.builder;

public class FetchSelectBuilder extends BaseSelectBuilder {

    private boolean _supportTop = false;
    private boolean _supportFetchWithoutOffset = false;
    private boolean _forceOrderByForPaging = true;

    public FetchSelectBuilder(boolean supportTop, boolean supportFetchWithoutOffset, boolean forceOrderByForPaging) {
        this._supportTop = supportTop;
        this._supportFetchWithoutOffset = supportFetchWithoutOffset;
        this._forceOrderByForPaging = forceOrderByForPaging;
    }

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
        // limit(20, 10) with order o appends " ORDER BY o OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY".
        if (this._offset != 0) {
            checkOrderBy();
            sb.append(" OFFSET ").append(this._offset).append(" ROWS");
            if (this._rows != -1) {
                sb.append(" FETCH NEXT ").append(this._rows).append(" ROWS ONLY");
            }
        } else if (this._rows != -1) {
            if (this._supportTop) {
                // Index 6 is just after "SELECT"; inserting the count first and " TOP " before it
                // gives "SELECT TOP 10 ...".
                sb.insert(6, this._rows).insert(6, " TOP ");
            } else if (this._supportFetchWithoutOffset) {
                checkOrderBy();
                sb.append(" FETCH NEXT ").append(this._rows).append(" ROWS ONLY");
            } else {
                // A first-page cap with neither TOP nor bare FETCH cannot be rendered.
                throw new Exception("Support neither TOP nor FETCH without OFFSET");
            }
        }
        return sb.toString();
    }

    /**
     * Only enforced when the dialect sets the flag.
     */
    private void checkOrderBy() throws Exception {
        if (this._forceOrderByForPaging && this._orderby == null) {
            throw new Exception("Need ORDER BY statement");
        }
    }

}
