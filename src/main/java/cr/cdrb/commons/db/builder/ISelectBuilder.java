/*
 * Chained setters collect the clauses and return the builder; toSql then renders the paged query,
 * and total the matching count query.
 */
package cr.cdrb.commons.db.builder;

public interface ISelectBuilder {

    public ISelectBuilder select(String columns);

    public ISelectBuilder from(String table);

    public ISelectBuilder where(String conditions);

    public ISelectBuilder groupBy(String columns);

    public ISelectBuilder having(String conditions);

    public ISelectBuilder orderBy(String columns);

    public ISelectBuilder limit(int offset, int rows);

    public String toSql() throws Exception;

    public String total() throws Exception;

}
