/*
 * Runs DbUtilsPlus against an embedded in-memory Derby database. Before each test, setUp builds a
 * users table holding two rows: ann, 30 and bob, 40. After each test, tearDown drops the table.
 * Because the table is rebuilt every time, ids always start at 1, whatever order JUnit runs the
 * tests in. Each test checks the result shapes DbUtilsPlus returns: beans, maps, arrays, scalars,
 * columns, generated keys and update counts.
 */
package cr.cdrb.commons.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs DbUtilsPlus on an embedded Derby database in memory, as a caller joins it.
 */
public class DbUtilsPlusTest {

    static final String DRIVER = "org.apache.derby.iapi.jdbc.AutoloadedDriver";
    /**
     * With create=true, Derby makes the in-memory database on the first connection. Later
     * connections in the same JVM reach that same database.
     */
    static final String URL = "jdbc:derby:memory:dbutilsplus;create=true";

    /**
     * The tests expect the column user_name to fill the userName property, even though the two
     * names differ by an underscore.
     */
    public static class User {
        private Integer id;
        private String userName;
        private Integer age;

        public Integer getId() { return this.id; }
        public void setId(Integer id) { this.id = id; }
        public String getUserName() { return this.userName; }
        public void setUserName(String userName) { this.userName = userName; }
        public Integer getAge() { return this.age; }
        public void setAge(Integer age) { this.age = age; }
    }

    private DbUtilsPlus db;

    @Before
    public void setUp() throws Exception {
        this.db = new DbUtilsPlus(DRIVER, URL);
        // The id column is GENERATED ALWAYS, so inserts leave it out and Derby assigns the values
        // in insertion order.
        this.db.update("CREATE TABLE users (id INT GENERATED ALWAYS AS IDENTITY, user_name VARCHAR(20), age INT)");
        // The rows are batched in this order, so ann gets id 1 and bob gets id 2; the assertions
        // below depend on this.
        this.db.batch("INSERT INTO users (user_name, age) VALUES (?, ?)", new Object[][] {{"ann", 30}, {"bob", 40}});
    }

    @After
    public void tearDown() throws Exception {
        // Dropping the table means the next setUp creates a new identity column, which starts
        // again at 1.
        this.db.update("DROP TABLE users");
    }

    @Test
    public void getConnectionGivesLiveConnectionOrNull() throws Exception {
        try (Connection conn = this.db.getConnection()) {
            assertTrue(conn.isValid(1));
        }
        // This URL has no create=true and names a database that does not exist, so the connection
        // fails; the test expects null rather than an exception.
        assertNull(new DbUtilsPlus(DRIVER, "jdbc:derby:memory:missing").getConnection());
    }

    @Test
    public void queryBeanFillsUnderscoreColumns() throws Exception {
        User ann = this.db.queryBean(User.class, "SELECT * FROM users WHERE user_name = ?", "ann");
        assertEquals(Integer.valueOf(1), ann.getId());
        assertEquals("ann", ann.getUserName());
        assertEquals(Integer.valueOf(30), ann.getAge());
        List<User> all = this.db.queryBeanList(User.class, "SELECT * FROM users ORDER BY id");
        assertEquals(2, all.size());
        assertEquals("bob", all.get(1).getUserName());
        assertEquals(Integer.valueOf(40), all.get(1).getAge());
        // When no row matches, queryBean gives null and queryBeanList gives an empty list.
        assertNull(this.db.queryBean(User.class, "SELECT * FROM users WHERE id = ?", 9));
        assertTrue(this.db.queryBeanList(User.class, "SELECT * FROM users WHERE id = ?", 9).isEmpty());
    }

    @Test
    public void queryBeanMapKeysByIndexOrName() throws Exception {
        // SELECT * returns id, user_name, age, so column 2 is user_name and the keys are the
        // names.
        Map<String, User> byIndex = this.db.queryBeanMap(User.class, 2, "SELECT * FROM users");
        Map<String, User> byName = this.db.queryBeanMap(User.class, "user_name", "SELECT * FROM users");
        for (Map<String, User> map : Arrays.asList(byIndex, byName)) {
            assertEquals(2, map.size());
            assertEquals(Integer.valueOf(40), map.get("bob").getAge());
            assertEquals("ann", map.get("ann").getUserName());
        }
    }

    @Test
    public void queryMaps() throws Exception {
        assertEquals("ann", this.db.queryMap("SELECT * FROM users WHERE id = ?", 1).get("user_name"));
        assertNull(this.db.queryMap("SELECT * FROM users WHERE id = ?", 9));
        assertEquals(2, this.db.queryMapList("SELECT * FROM users").size());
        // Column 1 is id, so the outer map is keyed by Integer ids.
        Map<Integer, Map<String, Object>> byIndex = this.db.queryMapMap(1, "SELECT * FROM users");
        assertEquals("bob", byIndex.get(2).get("user_name"));
        Map<String, Map<String, Object>> byName = this.db.queryMapMap("user_name", "SELECT * FROM users");
        assertEquals(30, byName.get("ann").get("age"));
    }

    @Test
    public void queryArrays() throws Exception {
        assertArrayEquals(new Object[] {1, "ann", 30}, this.db.queryArray("SELECT * FROM users WHERE id = ?", 1));
        // When no row matches, queryArray gives an empty array, where queryMap gives null.
        assertEquals(0, this.db.queryArray("SELECT * FROM users WHERE id = ?", 9).length);
        assertArrayEquals(new Object[] {2, "bob", 40}, this.db.queryArrayList("SELECT * FROM users ORDER BY id").get(1));
        Map<Integer, Object[]> byIndex = this.db.queryArrayMap(1, "SELECT * FROM users");
        assertEquals("bob", byIndex.get(2)[1]);
        Map<String, Object[]> byName = this.db.queryArrayMap("user_name", "SELECT * FROM users");
        assertEquals(30, byName.get("ann")[2]);
    }

    @Test
    public void queryScalarsAndColumns() throws Exception {
        String sql = "SELECT id, user_name FROM users ORDER BY id";
        // With no column given, the first column of the first row is returned: ann's id 1, because
        // of ORDER BY id.
        assertEquals(1, (int) this.db.<Integer>queryScalar(sql));
        assertEquals("ann", this.db.queryScalar("user_name", sql));
        assertEquals("ann", this.db.queryScalar(2, sql));
        assertEquals(Arrays.asList(1, 2), this.db.queryColumnList(sql));
        assertEquals(Arrays.asList("ann", "bob"), this.db.queryColumnList(2, sql));
        assertEquals(Arrays.asList("ann", "bob"), this.db.queryColumnList("user_name", sql));
    }

    @Test
    public void insertReturnsGeneratedKey() throws Exception {
        // ann and bob hold ids 1 and 2, so this insert's generated key is 3.
        Number key = this.db.insert("INSERT INTO users (user_name, age) VALUES (?, ?)", "cy", 50);
        assertEquals(3, key.intValue());
        assertEquals("cy", this.db.queryScalar("SELECT user_name FROM users WHERE id = ?", 3));
        Number batchKey = this.db.insertBatch("INSERT INTO users (user_name, age) VALUES (?, ?)",
                new Object[][] {{"dan", 60}, {"eve", 70}});
        // dan and eve take ids 4 and 5; the test expects the batch to report 5, the key of its
        // last row.
        assertEquals(5, batchKey.intValue());
        assertEquals(5, this.db.queryMapList("SELECT * FROM users").size());
    }

    @Test
    public void updateAndBatchCountRows() throws Exception {
        // The update count is 2 because both rows match the WHERE-less update.
        assertEquals(2, this.db.update("UPDATE users SET age = age + ?", 1));
        // Each batch entry reports its own count: one row for ann, none for zed.
        assertArrayEquals(new int[] {1, 0}, this.db.batch("DELETE FROM users WHERE user_name = ?",
                new Object[][] {{"ann"}, {"zed"}}));
        // Only bob is left, and his age is 40 plus the 1 added above, giving 41.
        assertEquals(41, (int) this.db.<Integer>queryScalar("SELECT age FROM users"));
    }

}
