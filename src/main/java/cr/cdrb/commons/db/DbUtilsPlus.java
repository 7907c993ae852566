/*
 * Runs SQL through Apache Commons DbUtils over one DataSource. Each query method creates a new
 * QueryRunner on that data source and passes it a result handler, and the handler decides the
 * shape of the result: bean, map, array, scalar or column list, for one row, all rows, or rows
 * keyed by a column. Because the QueryRunner holds only the DataSource, it takes a connection from
 * it for each call and closes it when the call ends. The constructors either build a DBCP2 pool or
 * accept a ready data source.
 */
package cr.cdrb.commons.db;

import cr.cdrb.commons.db.handlers.ArrayMapHandler;
import cr.cdrb.commons.db.handlers.NewBeanMapHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayHandler;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.KeyedHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class DbUtilsPlus {

    /**
     * The only state; every call borrows connections from it, so calls share the pool but no
     * connection or transaction.
     */
    private final DataSource dataSource;

    /**
     * Pools connections without credentials; auto-commit makes each update commit alone, and at
     * most 30 idle connections are kept.
     */
    public DbUtilsPlus(String driver, String url) throws SQLException {
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName(driver);
        ds.setUrl(url);
        ds.setDefaultAutoCommit(true);
        ds.setMaxIdle(30);
        this.dataSource = ds;
    }

    /**
     * Same pool settings as the two-argument form, plus user name and password.
     */
    public DbUtilsPlus(String driver, String url, String user, String pwd) throws SQLException {
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName(driver);
        ds.setUrl(url);
        ds.setDefaultAutoCommit(true);
        ds.setMaxIdle(30);
        ds.setUsername(user);
        ds.setPassword(pwd);
        this.dataSource = ds;
    }

    /**
     * The given data source is used as is, with none of the pool settings above.
     */
    public DbUtilsPlus(DataSource dataSource) throws SQLException {
        this.dataSource = dataSource;
    }

    public <T> T queryBean(Class<T> type, String sql, Object... params) throws SQLException {
        // BeanHandler maps only the first row and returns null when there are no rows;
        // NewBeanProcessor does the column-to-property mapping.
        return this.getQueryRunner().query(sql, new BeanHandler<>(type, new NewBeanProcessor()), params);
    }

    public <T> List<T> queryBeanList(Class<T> beanType, String sql, Object... params) throws SQLException {
        // One bean per row, and an empty list when no rows match.
        return this.getQueryRunner().query(sql, new BeanListHandler<>(beanType, new NewBeanProcessor()), params);
    }

    public <K, V> Map<K, V> queryBeanMap(Class<V> beanType, int keyColumnIndex, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new NewBeanMapHandler<>(beanType, keyColumnIndex), params);
    }

    public <K, V> Map<K, V> queryBeanMap(Class<V> beanType, String keyColumnName, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new NewBeanMapHandler<>(beanType, keyColumnName), params);
    }

    public Map<String, Object> queryMap(String sql, Object... params) throws SQLException {
        // First row as a column-name map, or null with no rows.
        return this.getQueryRunner().query(sql, new MapHandler(), params);
    }

    public List<Map<String, Object>> queryMapList(String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new MapListHandler(), params);
    }

    public <K> Map<K, Map<String, Object>> queryMapMap(int keyColumnIndex, String sql, Object... params) throws SQLException {
        // KeyedHandler keys each row map by the value in that 1-based column; rows with equal keys
        // overwrite, so the last one wins.
        return this.getQueryRunner().query(sql, new KeyedHandler<>(keyColumnIndex), params);
    }

    public <K> Map<K, Map<String, Object>> queryMapMap(String keyColumnName, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new KeyedHandler<>(keyColumnName), params);
    }

    public Object[] queryArray(String sql, Object... params) throws SQLException {
        // First row as an array, or an empty array with no rows.
        return this.getQueryRunner().query(sql, new ArrayHandler(), params);
    }

    public List<Object[]> queryArrayList(String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new ArrayListHandler(), params);
    }

    public <K> Map<K, Object[]> queryArrayMap(int keyColumnIndex, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new ArrayMapHandler<>(keyColumnIndex), params);
    }

    public <K> Map<K, Object[]> queryArrayMap(String keyColumnName, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new ArrayMapHandler<>(keyColumnName), params);
    }

    public <T> T queryScalar(String sql, Object... params) throws SQLException {
        // First column of the first row, or null with no rows; the caller's T must match the
        // driver's type or the cast fails at use.
        return this.getQueryRunner().query(sql, new ScalarHandler<>(), params);
    }

    public <T> T queryScalar(String colName, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new ScalarHandler<>(colName), params);
    }

    public <T> T queryScalar(int columnIndex, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new ScalarHandler<>(columnIndex), params);
    }

    public <T> List<T> queryColumnList(String sql, Object... params) throws SQLException {
        // First column of every row, in result order.
        return this.getQueryRunner().query(sql, new ColumnListHandler<>(), params);
    }

    public <T> List<T> queryColumnList(int columnIndex, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new ColumnListHandler<>(columnIndex), params);
    }

    public <T> List<T> queryColumnList(String columnName, String sql, Object... params) throws SQLException {
        return this.getQueryRunner().query(sql, new ColumnListHandler<>(columnName), params);
    }

    public <T> T insert(String sql, Object... params) throws SQLException {
        // ScalarHandler reads the generated-keys result, so this returns the first column of the
        // first generated key.
        return this.getQueryRunner().insert(sql, new ScalarHandler<>(), params);
    }

    public <T> T insertBatch(String sql, Object[][] params) throws SQLException {
        // Each inner array holds the parameters for one row; the handler still reads only the
        // first generated key.
        return this.getQueryRunner().insertBatch(sql, new ScalarHandler<>(), params);
    }

    public int update(String sql, Object... params) throws SQLException {
        // Returns the number of rows affected.
        return this.getQueryRunner().update(sql, params);
    }

    public int[] batch(String sql, Object[][] params) throws SQLException {
        // Returns one count per parameter row, in order.
        return this.getQueryRunner().batch(sql, params);
    }

    public String getPagedSql(String sql, int page, int size) {
        return sql;
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    public QueryRunner getQueryRunner() {
        // A new runner per call is cheap, as it holds no connection of its own.
        return new QueryRunner(this.dataSource);
    }

    public Connection getConnection() {
        try {
            return this.dataSource.getConnection();
        } catch (Exception e) {
            return null;
        }
    }

}
