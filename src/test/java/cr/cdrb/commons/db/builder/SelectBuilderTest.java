/*
 * Checks how each dialect's select builder renders paging and counting SQL. All tests share one
 * table t of ten rows, created once before the class and dropped after it; no test writes to it.
 * The page helper builds the same filtered, ordered query for every dialect. Only the Derby
 * builder's SQL is run through DbUtilsPlus and checked by its rows. The other dialects are checked
 * by comparing their rendered strings exactly.
 */
package cr.cdrb.commons.db.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cr.cdrb.commons.db.DbUtilsPlus;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the Derby builder's SQL through DbUtilsPlus on an embedded Derby database in memory; the
 * other dialects are checked by the SQL they render.
 */
public class SelectBuilderTest {

    private static DbUtilsPlus db;

    @BeforeClass
    public static void setUp() throws Exception {
        db = new DbUtilsPlus("org.apache.derby.iapi.jdbc.AutoloadedDriver", "jdbc:derby:memory:builders;create=true");
        db.update("CREATE TABLE t (ID INT, GRP INT, NAME VARCHAR(10))");
        for (int id = 1; id <= 10; id++) {
            // GRP is id % 2, so group 1 holds the odd ids 1, 3, 5, 7, 9 and each NAME is "n"
            // followed by the id.
            db.update("INSERT INTO t VALUES (?, ?, ?)", id, id % 2, "n" + id);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        db.update("DROP TABLE t");
    }

    /**
     * limit takes the offset first and the row count second, as the LIMIT 2147483647 OFFSET 3 case
     * below shows.
     */
    private static ISelectBuilder page(ISelectBuilder builder, int offset, int rows) {
        return builder.from("t").where("GRP = 1").orderBy("ID").limit(offset, rows);
    }

    @Test
    public void limitPaging() throws Exception {
        assertEquals("SELECT * FROM t WHERE GRP = 1 ORDER BY ID LIMIT 2 OFFSET 2", page(new MysqlSelectBuilder(), 2, 2).toSql());
        assertEquals("SELECT * FROM t WHERE GRP = 1 ORDER BY ID LIMIT 2 OFFSET 0", page(new PostgreSelectBuilder(), 0, 2).toSql());
        // A negative row count means no limit and renders as Integer.MAX_VALUE. With no WHERE or
        // ORDER BY set, those clauses are left out.
        assertEquals("SELECT * FROM t LIMIT 2147483647 OFFSET 3", new MysqlSelectBuilder().from("t").limit(3, -1).toSql());
    }

    @Test
    public void fetchPaging() throws Exception {
        // Of the odd ids 1, 3, 5, 7, 9, skipping 2 and taking 2 leaves 5 and 7. An offset of 0
        // gives 1 and 3, and a row count of -1 returns every row after the offset.
        assertEquals(Arrays.asList(5, 7), db.queryColumnList(page(new DerbySelectBuilder(), 2, 2).toSql()));
        assertEquals(Arrays.asList(1, 3), db.queryColumnList(page(new DerbySelectBuilder(), 0, 2).toSql()));
        assertEquals(Arrays.asList(5, 7, 9), db.queryColumnList(page(new DerbySelectBuilder(), 2, -1).toSql()));
        // With offset 0, the Sqlce builder uses TOP; with a nonzero offset, it switches to OFFSET
        // ... FETCH NEXT.
        assertEquals("SELECT TOP 2 * FROM t WHERE GRP = 1 ORDER BY ID", page(new SqlceSelectBuilder(), 0, 2).toSql());
        assertEquals("SELECT * FROM t WHERE GRP = 1 ORDER BY ID OFFSET 2 ROWS FETCH NEXT 2 ROWS ONLY",
                page(new SqlceSelectBuilder(), 2, 2).toSql());
    }

    @Test
    public void rowNumberPaging() throws Exception {
        // The ORDER BY moves into ROW_NUMBER() OVER and the rows are numbered from 1. Offset 2
        // with 2 rows keeps the numbers greater than 2 and up to 4. The strings must match
        // exactly, including the two spaces after AND.
        String later = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY ID) AS ROWNUMBER, T0.* FROM t T0 WHERE GRP = 1) T1"
                + " WHERE ROWNUMBER > 2 AND  ROWNUMBER <= 4";
        assertEquals(later, page(new SqlserverSelectBuilder(), 2, 2).toSql());
        assertEquals(later, page(new OracleSelectBuilder(), 2, 2).toSql());
        assertEquals(later, page(new Db2SelectBuilder(), 2, 2).toSql());
        // At offset 0, SQL Server falls back to TOP but keeps the T0 alias. Oracle and Db2 still
        // wrap the query, and add an outer ORDER BY.
        assertEquals("SELECT TOP 2 * FROM t T0 WHERE GRP = 1 ORDER BY ID", page(new SqlserverSelectBuilder(), 0, 2).toSql());
        String first = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY ID) AS ROWNUMBER, T0.* FROM t T0 WHERE GRP = 1) T1"
                + " WHERE ROWNUMBER > 0 AND  ROWNUMBER <= 2 ORDER BY ID";
        assertEquals(first, page(new OracleSelectBuilder(), 0, 2).toSql());
        assertEquals(first, page(new Db2SelectBuilder(), 0, 2).toSql());
    }

    @Test
    public void sql2000Paging() throws Exception {
        // Sql2000 paging takes TOP rows and excludes the first offset keys with a NOT IN subquery.
        // The original WHERE is parenthesised and joined with AND. With no key column set, or a
        // blank one as in the next case, the key is ID.
        assertEquals("SELECT TOP 2 * FROM t WHERE (GRP = 1) AND ID NOT IN (SELECT TOP 2 ID FROM t WHERE GRP = 1 ORDER BY ID) ORDER BY ID",
                page(new Sql2000SelectBuilder(), 2, 2).toSql());
        assertEquals("SELECT TOP 2 * FROM t WHERE ID NOT IN (SELECT TOP 2 ID FROM t ORDER BY ID) ORDER BY ID",
                new Sql2000SelectBuilder().pk(" ").from("t").orderBy("ID").limit(2, 2).toSql());
        // At offset 0 only TOP is used, so the key column K never appears.
        assertEquals("SELECT TOP 2 * FROM t WHERE GRP = 1 ORDER BY ID", page(new Sql2000SelectBuilder().pk("K"), 0, 2).toSql());
        // GROUP BY and HAVING are repeated in both the excluding subquery and the outer query.
        assertEquals("SELECT TOP 2 ID FROM t WHERE (GRP = 1) AND ID NOT IN (SELECT TOP 2 ID FROM t WHERE GRP = 1 GROUP BY ID"
                + " HAVING COUNT(1) = 1 ORDER BY ID) GROUP BY ID HAVING COUNT(1) = 1 ORDER BY ID",
                page(new Sql2000SelectBuilder().select("ID").groupBy("ID").having("COUNT(1) = 1"), 2, 2).toSql());
    }

    @Test
    public void totalCountsRowsOfTheQuery() throws Exception {
        ISelectBuilder builder = page(new DerbySelectBuilder(), 2, 2);
        // total drops ORDER BY and the paging and wraps the FROM and WHERE in COUNT(1), so it
        // counts the 5 odd rows rather than the page of 2.
        assertEquals("SELECT COUNT(1) FROM t WHERE GRP = 1", builder.total());
        assertEquals(5, ((Number) db.queryScalar(builder.total())).intValue());
        assertEquals(10, ((Number) db.queryScalar(new DerbySelectBuilder().from("t").total())).intValue());
        // With ID > 3, group 0 holds 4, 6, 8, 10 (4 rows) and group 1 holds 5, 7, 9 (3 rows).
        // HAVING COUNT(1) > 3 keeps only group 0, so total counts 1 group, not rows.
        builder = new DerbySelectBuilder().select("GRP").from("t").where("ID > 3").groupBy("GRP").having("COUNT(1) > 3");
        assertEquals(1, ((Number) db.queryScalar(builder.total())).intValue());
    }

    @Test
    public void subqueryIsDerivedTable() throws Exception {
        // A SELECT given to from is used as a derived table. Ordered by ID, skipping 2 and taking
        // 3 gives n3, n4 and n5, and total counts all 10 rows of the subquery.
        ISelectBuilder derby = new DerbySelectBuilder().from("select ID, NAME from t").orderBy("ID").limit(2, 3);
        assertEquals(Arrays.asList("n3", "n4", "n5"), db.queryColumnList("NAME", derby.toSql()));
        assertEquals(10, ((Number) db.queryScalar(derby.total())).intValue());
        assertEquals("SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY ID) AS ROWNUMBER, T0.* FROM (select ID, NAME from t) T0) T1"
                + " WHERE ROWNUMBER > 2 AND  ROWNUMBER <= 5",
                new SqlserverSelectBuilder().from("select ID, NAME from t").orderBy("ID").limit(2, 3).toSql());
    }

    @Test
    public void refusedInput() throws Exception {
        // Each receiver is built before assertRefused calls it, so the exception must come from
        // toSql or total, not from from or limit. A missing FROM is refused everywhere, and Sqlce
        // and SQL Server refuse an offset when there is no ORDER BY.
        assertRefused(new MysqlSelectBuilder()::toSql, "Need table");
        assertRefused(new DerbySelectBuilder().limit(0, 2)::toSql, "Need table");
        assertRefused(new Sql2000SelectBuilder()::total, "Need table");
        assertRefused(new SqlceSelectBuilder().from("t").limit(2, 2)::toSql, "Need ORDER BY statement");
        assertRefused(new SqlserverSelectBuilder().from("t").limit(2, 2)::toSql, "Need ORDER BY statement");
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so it passes through the catch and
     * fails the test. Any Exception thrown while rendering must carry exactly the given message.
     */
    private static void assertRefused(Callable<String> render, String message) {
        try {
            render.call();
            fail(message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

}
