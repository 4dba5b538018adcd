/*
 * Common response fields, code and message, both Strings. BaseResultModel and BaseListResultModel
 * extend this class to add a payload.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class BaseModel
{
    private String responseCode;
    private String responseMsg;

    public String getResponseCode()
    {
        return responseCode;
    }

    public void setResponseCode(String responseCode)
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
