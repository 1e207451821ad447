/*
 * Parses JSON text with fastjson into an object of the given reflective type, letting it set
 * non-public fields as well.
 */
package com.cmstopcloud.librarys.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Type;

public class FastJsonTools {
    /**
     * Fills the bean's fields, private ones too; null for blank text.
     */
    public static <T> T createJsonBean(String json, Type type) {
        return JSON.parseObject(json, type, Feature.SupportNonPublicField);
    }
}
