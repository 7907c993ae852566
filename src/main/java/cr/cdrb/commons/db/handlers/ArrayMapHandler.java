package cr.cdrb.commons.db.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.RowProcessor;
import org.apache.commons.dbutils.handlers.AbstractKeyedHandler;

/**
 * Maps each row's key column to the whole row as an Object[]; when two rows share a key, the later
 * row replaces the earlier one in the map built by AbstractKeyedHandler.
 */
public class ArrayMapHandler<K> extends AbstractKeyedHandler<K, Object[]> {

    /**
     * The RowProcessor implementation to use when converting rows
     * into Object[]s.
     */
    protected final RowProcessor convert;

    /**
     * The column index to retrieve keys from.
     */
    protected final int columnIndex;

    /**
     * The column name to retrieve keys from.
     */
    protected final String columnName;

    /**
     * Creates a new instance of ArrayMapHandler. The value of the first column
     * of each row will be a key in the <code>Map</code> returned from
     * {@link #handle(ResultSet)}.
     */
    public ArrayMapHandler() {
        this(new BasicRowProcessor(), 1, null);
    }

    /**
     * Creates a new instance of ArrayMapHandler using a custom {@link RowProcessor}.
     * The value of the first column of each row will be a key in the
     * <code>Map</code> returned from {@link #handle(ResultSet)}.
     * @param convert The <code>RowProcessor</code> implementation
     * to use when converting rows into <code>Object[]</code>s.
     */
    public ArrayMapHandler(RowProcessor convert) {
        this(convert, 1, null);
    }

    /**
     * Creates a new instance of ArrayMapHandler using the given column number to
     * retrieve keys.
     * @param columnIndex The column index to retrieve keys from.  The first
     * column is 1.
     */
    public ArrayMapHandler(int columnIndex) {
        this(new BasicRowProcessor(), columnIndex, null);
    }

    /**
     * Creates a new instance of ArrayMapHandler using the given column name to
     * retrieve keys.
     * @param columnName The column name to retrieve keys from.
     */
    public ArrayMapHandler(String columnName) {
        this(new BasicRowProcessor(), 1, columnName);
    }

    /**
     * A null columnName means keys come from columnIndex; a non-null name wins and the index is
     * ignored, which is why the name constructor passes 1.
     */
    private ArrayMapHandler(RowProcessor convert, int columnIndex, String columnName) {
        this.convert = convert;
        this.columnIndex = columnIndex;
        this.columnName = columnName;
    }

    /**
     * Determines how values in the result set will be converted to keys for
     * the <code>Map</code> returned by {@link #handle(ResultSet)}.  This
     * implementation will call {@link ResultSet#getObject(int)} or
     * {@link ResultSet#getObject(String)} based on the class configuration.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected K createKey(ResultSet rs) throws SQLException {
        // The cast is unchecked, so a key of the wrong type fails with ClassCastException only
        // where the map's keys are used.
        return columnName == null ? (K) rs.getObject(columnIndex)
                : (K) rs.getObject(columnName);
    }

    /**
     * The {@link RowProcessor#toArray(ResultSet)} implementation
     * it uses to create each row.
     */
    @Override
    protected Object[] createRow(ResultSet rs) throws SQLException {
        // The array holds every column, including the key column.
        return this.convert.toArray(rs);
    }
}
