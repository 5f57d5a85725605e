package com.youku.cloud.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ValidateUtil {

    /**
     * False for null, an empty string, collection, map or array, and a number that is not above
     * zero; true for anything else.
     */
    public static boolean isValid(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof CharSequence) {
            // A string of only spaces has a length above zero, so it counts as valid.
            return ((CharSequence) obj).length() > 0;
        }
        if (obj instanceof Collection) {
            return !((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return !((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) > 0;
        }
        // NaN and negative numbers also give false, because neither compares above zero.
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue() > 0;
        }
        return true;
    }
}
