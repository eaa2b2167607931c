/* Stand-in for the platform's ORM CollectionUtils. */
package kd.bos.orm.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {
}
