package cr.cdrb.commons.db.builder;

public class Db2SelectBuilder extends RowNumberSelectBuilder {

    /**
     * Passes true, so a limit with no offset becomes TOP n instead of a ROW_NUMBER subquery.
     */
    public Db2SelectBuilder() {
        super(true);
    }

}
