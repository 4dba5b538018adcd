/*
 * Holder for two long counts, countCourse and reserveCourse, each with a plain getter and setter;
 * no relation between them is enforced.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class CourseTempModel
{
    private long countCourse;
    private long reserveCourse;

    public long getCountCourse()
    {
        return countCourse;
    }

    public void setCountCourse(long countCourse)
    {
        this.countCourse = countCourse;
    }

    public long getReserveCourse()
    {
        return reserveCourse;
    }

    public void setReserveCourse(long reserveCourse)
    {
        this.reserveCourse = reserveCourse;
    }

}
