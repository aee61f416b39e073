/*
 * Treats a null list the same as an empty one.
 */
package com.quamevik.merchants.util;

import java.util.List;

public class CollectionUtils {

    public static boolean isNullList(List<?> list) {
        return list == null || list.isEmpty();
    }
}
