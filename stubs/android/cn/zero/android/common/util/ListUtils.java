// Stand-in for cn.zero's ListUtils: null-safe list size.
package cn.zero.android.common.util;

import java.util.List;

public class ListUtils {

    public static <V> int getSize(List<V> list) {
        return list == null ? 0 : list.size();
    }
}
