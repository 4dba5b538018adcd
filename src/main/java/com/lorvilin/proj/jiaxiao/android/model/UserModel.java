/*
 * Holds a user's profile and account state as mutable fields. Each field is returned by its getter
 * and replaced by its setter, with no validation, formatting or derived values. Contact and
 * identity details are strings, while the id, flags, role and times are longs that read 0 until
 * set.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class UserModel
{
    private String address;
    private String avatar;
    /**
     * bail is kept as text and never parsed here. A caller that needs a number must convert it and
     * handle a null or non-numeric value itself.
     */
    private String bail;
    private String card;
    private long id;
    /**
     * isBalancePay, licenseType and role are plain longs, so any value is stored and this class
     * enforces no set of allowed values.
     */
    private long isBalancePay;
    private long licenseType;
    private long newReserveCourse;
    /**
     * phone and tel are separate fields, and setting one leaves the other unchanged.
     */
    private String phone;
    private String realname;
    private long role;
    /**
     * subBTime and subCTime are independent longs, and no order between them is checked here.
     */
    private long subBTime;
    private long subCTime;
    private String tel;

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getBail()
    {
        return bail;
    }

    public void setBail(String bail)
    {
        this.bail = bail;
    }

    public String getCard()
    {
        return card;
    }

    public void setCard(String card)
    {
        this.card = card;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getIsBalancePay()
    {
        return isBalancePay;
    }

    public void setIsBalancePay(long isBalancePay)
    {
        this.isBalancePay = isBalancePay;
    }

    public long getLicenseType()
    {
        return licenseType;
    }

    public void setLicenseType(long licenseType)
    {
        this.licenseType = licenseType;
    }

    public long getNewReserveCourse()
    {
        return newReserveCourse;
    }

    public void setNewReserveCourse(long newReserveCourse)
    {
        this.newReserveCourse = newReserveCourse;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getRealname()
    {
        return realname;
    }

    public void setRealname(String realname)
    {
        this.realname = realname;
    }

    public long getRole()
    {
        return role;
    }

    public void setRole(long role)
    {
        this.role = role;
    }

    public long getSubBTime()
    {
        return subBTime;
    }

    public void setSubBTime(long subBTime)
    {
        this.subBTime = subBTime;
    }

    public long getSubCTime()
    {
        return subCTime;
    }

    public void setSubCTime(long subCTime)
    {
        this.subCTime = subCTime;
    }

    public String getTel()
    {
        return tel;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

}
