/*
 * Supplies an integer-keyed map that StatusHolder reads when load is called.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.status;

import java.util.Map;

public interface DataSource {
    public Map<Integer, ?> getData();
}
