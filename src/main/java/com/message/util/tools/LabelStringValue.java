/*
 * Pairs a text label with a single string value in public fields.
 */
package com.message.util.tools;

public class LabelStringValue {
    public String label;
    public String value;


    public LabelStringValue(String aLabel, String aValue){
        label = aLabel;
        value = aValue;
    }

}
