/*
 * Mutable bean describing a stored object: its URL, ETag, content type and length, plus a response
 * code, message and datetime, each with a plain getter and setter.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class UploadModel
{
    private long datetime;
    /**
     * Length is a long, so sizes beyond the int range fit; it reads 0 when never set.
     */
    private long objectContentLength;
    private String objectContentType;
    private String objectETag;
    private String objectURL;
    /**
     * responseCode is a long and responseMsg free text; this class does not interpret either.
     */
    private long responseCode;
    private String responseMsg;

    public long getDatetime()
    {
        return datetime;
    }

    public void setDatetime(long datetime)
    {
        this.datetime = datetime;
    }

    public long getObjectContentLength()
    {
        return objectContentLength;
    }

    public void setObjectContentLength(long objectContentLength)
    {
        this.objectContentLength = objectContentLength;
    }

    public String getObjectContentType()
    {
        return objectContentType;
    }

    public void setObjectContentType(String objectContentType)
    {
        this.objectContentType = objectContentType;
    }

    public String getObjectETag()
    {
        return objectETag;
    }

    public void setObjectETag(String objectETag)
    {
        this.objectETag = objectETag;
    }

    public String getObjectURL()
    {
        return objectURL;
    }

    public void setObjectURL(String objectURL)
    {
        this.objectURL = objectURL;
    }

    public long getResponseCode()
    {
        return responseCode;
    }

    public void setResponseCode(long responseCode)
    {
        this.responseCode = responseCode;
    }

    public String getResponseMsg()
    {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg)
    {
        this.responseMsg = responseMsg;
    }

}
