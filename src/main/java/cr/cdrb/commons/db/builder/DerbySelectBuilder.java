/*
 * Fetch dialect: no TOP, FETCH without OFFSET, ORDER BY optional.
 */
package cr.cdrb.commons.db.builder;

public class DerbySelectBuilder extends FetchSelectBuilder {

    public DerbySelectBuilder() {
        super(false, true, false);
    }

}
