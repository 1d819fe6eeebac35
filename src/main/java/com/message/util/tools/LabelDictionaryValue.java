/*
 * Pairs a text label with a string-to-string map, both held in public, reassignable fields.
 */
package com.message.util.tools;

import java.util.HashMap;

/**
 * 文本+键值对 结构
 */
public class LabelDictionaryValue {
    public String label;
    public HashMap<String,String> value;

    public LabelDictionaryValue(String aLabel, HashMap<String,String> aValue){
        this.label = aLabel;
        // The map is kept by reference, not copied.
        this.value = aValue;
    }
}
