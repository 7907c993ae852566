package cr.cdrb.commons.db;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.GenerousBeanProcessor;

/**
 * Turns rows into new beans, matching columns to properties while ignoring case and underscores,
 * so a column user_name fills the property userName.
 */
public class NewBeanProcessor extends BasicRowProcessor {

    public NewBeanProcessor() {
        super(new GenerousBeanProcessor());
    }

}
