/*
 * Plain data holder for the id, lastLoginTime and role values, all longs, each with a getter and
 * setter; any field left unset reads 0.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class LogonModel
{
    private long id;
    private long lastLoginTime;
    private long role;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getLastLoginTime()
    {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime)
    {
        this.lastLoginTime = lastLoginTime;
    }

    public long getRole()
    {
        return role;
    }

    public void setRole(long role)
    {
        this.role = role;
    }

}
