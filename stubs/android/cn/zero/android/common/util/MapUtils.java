// Stand-in for cn.zero's MapUtils: null-safe map checks.
package cn.zero.android.common.util;

import java.util.Map;

public class MapUtils {

    public static <K, V> boolean isEmpty(Map<K, V> map) {
        return map == null || map.isEmpty();
    }
}
