/* Stand-in for the HR platform's HRCollUtil. */
package kd.hr.hbp.common.util;

import kd.bos.util.CollectionUtils;

public class HRCollUtil extends CollectionUtils {
}
