/*
 * A name and value string pair, set in the constructor and changeable through setters; not
 * Parcelable, and its package-private fields are reachable directly within this package.
 */
package com.rensatia.alicashier.model;

public class TransModel
{

    String transName;
    String transValue;

    public TransModel(String transName, String transValue)
    {
        this.transName = transName;
        this.transValue = transValue;
    }

    public String getTransName()
    {
        return transName;
    }

    public String getTransValue()
    {
        return transValue;
    }

    public void setTransName(String transName)
    {
        this.transName = transName;
    }

    public void setTransValue(String transValue)
    {
        this.transValue = transValue;
    }
}
