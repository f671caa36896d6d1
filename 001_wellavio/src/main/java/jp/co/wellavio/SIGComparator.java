/*
 * Orders Object[] rows by the String in column index, ignoring case. setIndex chooses the column
 * before sorting, and the default is 0.
 */
package jp.co.wellavio;

import java.util.Comparator;

public class SIGComparator implements Comparator<Object> {
    private int index = 0;
 
    public void setIndex(final int index) {
        this.index = index;
    }
 
    public int compare(final Object a, final Object b) {
        final Object[] objA = (Object[])a;
        final Object[] objB = (Object[])b;
        // A cell that is not a String throws ClassCastException, and a null cell throws
        // NullPointerException.
        final String strA = (String)objA[index];
        final String strB = (String)objB[index];
        return strA.compareToIgnoreCase(strB);
    }
 }
