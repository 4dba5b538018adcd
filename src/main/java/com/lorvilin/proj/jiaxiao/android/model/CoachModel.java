/*
 * Plain data holder with private fields, a getter and setter for each, and no other logic, so
 * every value is whatever was last set. Unset numbers read 0, the boolean reads false and objects
 * read null. It implements Serializable, so an instance can go through Java serialization only if
 * every object it references, including the imageList list and its elements, is serializable too.
 */
package com.lorvilin.proj.jiaxiao.android.model;

import java.io.Serializable;
import java.util.List;

public class CoachModel implements Serializable
{
    private String avatar;
    private String bank;
    private String bankCard;
    private String brokerage;
    private String card;
    private String cardholder;
    /**
     * countComment, incomeRanking, newReserveCourse and sumReserveCourse are longs, while id,
     * licenseType and exfE are ints. A value beyond the int range cannot be stored in the int
     * fields.
     */
    private long countComment;
    private String exfA;
    private int exfE;
    private int id;
    /**
     * The getter returns this same list object and the setter keeps the caller's list, so changes
     * made through either side show in the model.
     */
    private List<ServerImageModel> imageList;
    private long incomeRanking;
    private int licenseType;
    /**
     * minPrice and score are kept as Strings. Comparing or adding them needs parsing by the
     * caller, which must also handle a null or non-numeric value.
     */
    private String minPrice;
    private long newReserveCourse;
    private String realname;
    private String score;
    /**
     * The bean-style accessors for this boolean are isSelected and setSelected; it is the only
     * boolean field here.
     */
    private boolean selected;
    private String signature;
    /**
     * subject is a String here, unlike the int subject in CoachCourseModel.
     */
    private String subject;
    private long sumReserveCourse;

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getBank()
    {
        return bank;
    }

    public void setBank(String bank)
    {
        this.bank = bank;
    }

    public String getBankCard()
    {
        return bankCard;
    }

    public void setBankCard(String bankCard)
    {
        this.bankCard = bankCard;
    }

    public String getBrokerage()
    {
        return brokerage;
    }

    public void setBrokerage(String brokerage)
    {
        this.brokerage = brokerage;
    }

    public String getCard()
    {
        return card;
    }

    public void setCard(String card)
    {
        this.card = card;
    }

    public String getCardholder()
    {
        return cardholder;
    }

    public void setCardholder(String cardholder)
    {
        this.cardholder = cardholder;
    }

    public long getCountComment()
    {
        return countComment;
    }

    public void setCountComment(long countComment)
    {
        this.countComment = countComment;
    }

    public String getExfA()
    {
        return exfA;
    }

    public void setExfA(String exfA)
    {
        this.exfA = exfA;
    }

    public int getExfE()
    {
        return exfE;
    }

    public void setExfE(int exfE)
    {
        this.exfE = exfE;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public List<ServerImageModel> getImageList()
    {
        return imageList;
    }

    public void setImageList(List<ServerImageModel> imageList)
    {
        this.imageList = imageList;
    }

    public long getIncomeRanking()
    {
        return incomeRanking;
    }

    public void setIncomeRanking(long incomeRanking)
    {
        this.incomeRanking = incomeRanking;
    }

    public int getLicenseType()
    {
        return licenseType;
    }

    public void setLicenseType(int licenseType)
    {
        this.licenseType = licenseType;
    }

    public String getMinPrice()
    {
        return minPrice;
    }

    public void setMinPrice(String minPrice)
    {
        this.minPrice = minPrice;
    }

    public long getNewReserveCourse()
    {
        return newReserveCourse;
    }

    public void setNewReserveCourse(long newReserveCourse)
    {
        this.newReserveCourse = newReserveCourse;
    }

    public String getRealname()
    {
        return realname;
    }

    public void setRealname(String realname)
    {
        this.realname = realname;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public long getSumReserveCourse()
    {
        return sumReserveCourse;
    }

    public void setSumReserveCourse(long sumReserveCourse)
    {
        this.sumReserveCourse = sumReserveCourse;
    }

}
