package cr.cdrb.commons.db.handlers;

import cr.cdrb.commons.db.NewBeanProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.RowProcessor;
import org.apache.commons.dbutils.handlers.AbstractKeyedHandler;

/**
 * Maps each row's key column to the whole row as a new bean made through NewBeanProcessor; when two
 * rows share a key, the later row replaces the earlier one in the map built by AbstractKeyedHandler.
 */
public class NewBeanMapHandler<K, V> extends AbstractKeyedHandler<K, V> {

    /**
     * The Class of beans made by this handler.
     */
    protected final Class<V> type;

    /**
     * The RowProcessor implementation to use when converting rows
     * into beans.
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
     * Creates a new instance of NewBeanMapHandler using the given column number to
     * retrieve keys.
     * @param type The Class that objects returned from createRow() are created from.
     * @param columnIndex The column index to retrieve keys from.  The first
     * column is 1.
     */
    public NewBeanMapHandler(Class<V> type, int columnIndex) {
        this(type, new NewBeanProcessor(), columnIndex, null);
    }

    /**
     * Creates a new instance of NewBeanMapHandler using the given column name to
     * retrieve keys.
     * @param type The Class that objects returned from createRow() are created from.
     * @param columnName The column name to retrieve keys from.
     */
    public NewBeanMapHandler(Class<V> type, String columnName) {
        this(type, new NewBeanProcessor(), 1, columnName);
    }

    /**
     * A null columnName means keys come from columnIndex; a non-null name wins and the index is
     * ignored, which is why the name constructor passes 1.
     */
    private NewBeanMapHandler(Class<V> type, RowProcessor convert, int columnIndex, String columnName) {
        this.type = type;
        this.convert = convert;
        this.columnIndex = columnIndex;
        this.columnName = columnName;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected K createKey(ResultSet rs) throws SQLException {
        return this.columnName == null ? (K) rs.getObject(this.columnIndex)
                : (K) rs.getObject(this.columnName);
    }

    @Override
    protected V createRow(ResultSet rs) throws SQLException {
        return this.convert.toBean(rs, this.type);
    }
}
