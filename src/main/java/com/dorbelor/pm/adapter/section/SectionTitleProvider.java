/*
 * Defines a generic callback that turns an element into its section heading text.
 */
package com.dorbelor.pm.adapter.section;

/**
 * 用来提供分组TITLE的接口
 */
public interface SectionTitleProvider<T> {

    String format(T mElement);

}
