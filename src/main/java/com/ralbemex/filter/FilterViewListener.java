/*
 * Receives a chosen filter's display title, parent key and child key.
 */
package com.ralbemex.filter;

public interface FilterViewListener {
    public void setFilterValue(String title,String pkey,String ckey);
}
