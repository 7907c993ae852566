/*
 * ROW_NUMBER paging without TOP, so any limit needs ORDER BY.
 */
package cr.cdrb.commons.db.builder;

public class OracleSelectBuilder extends RowNumberSelectBuilder {

    public OracleSelectBuilder() {
        super(false);
    }

}
