/*
 * Plain holder that pairs a code with a display name; TableAdapter shows only the name, and the
 * no-argument constructor leaves both fields null.
 */
package com.evretor.dini.feedbackkiosk.Models;

public class TableItem
{
    private String code;
    private String name;
    
    public TableItem()
    {
        
    }
    
    public TableItem(String code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
