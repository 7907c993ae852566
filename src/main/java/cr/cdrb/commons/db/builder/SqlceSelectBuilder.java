/*
 * First pages use TOP; later pages need ORDER BY for OFFSET FETCH.
 */
package cr.cdrb.commons.db.builder;

public class SqlceSelectBuilder extends FetchSelectBuilder {

    public SqlceSelectBuilder() {
        super(true, false, true);
    }

}
