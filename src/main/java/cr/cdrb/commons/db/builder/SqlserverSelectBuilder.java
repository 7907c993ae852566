/*
 * ROW_NUMBER paging; first pages use TOP, with no ORDER BY needed.
 */
package cr.cdrb.commons.db.builder;

public class SqlserverSelectBuilder extends RowNumberSelectBuilder {

    public SqlserverSelectBuilder() {
        super(true);
    }

}
