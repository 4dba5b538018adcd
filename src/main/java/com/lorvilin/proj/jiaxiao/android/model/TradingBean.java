/*
 * Holds one traded item's name, material, specification, count and price, all as strings, each
 * read and replaced through a plain getter and setter.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class TradingBean
{
    /**
     * counts and price are text, so any arithmetic, such as a total of count times price, must
     * first parse them outside this class and handle null or non-numeric values.
     */
    private String counts;
    private String material;
    private String name;
    private String price;
    private String specification;

    public String getCounts()
    {
        return counts;
    }

    public void setCounts(String counts)
    {
        this.counts = counts;
    }

    public String getMaterial()
    {
        return material;
    }

    public void setMaterial(String material)
    {
        this.material = material;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getSpecification()
    {
        return specification;
    }

    public void setSpecification(String specification)
    {
        this.specification = specification;
    }

}
