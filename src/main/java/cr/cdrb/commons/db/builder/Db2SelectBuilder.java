package cr.cdrb.commons.db.builder;

public class Db2SelectBuilder extends RowNumberSelectBuilder {

    /**
     * Passes false, as DB2 has no TOP, so even a first-page limit is wrapped in a ROW_NUMBER
     * subquery.
     */
    public Db2SelectBuilder() {
        super(false);
    }

}
