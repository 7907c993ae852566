/*
 * Renders paging with LimitSelectBuilder's LIMIT and OFFSET, unchanged.
 */
package cr.cdrb.commons.db.builder;

public class PostgreSelectBuilder extends LimitSelectBuilder {
}
