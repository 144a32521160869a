/*
 * Holds one feedback question: id, text, a numeric type and a sort order, set through the
 * constructor or setters, plus a response that stays null until something sets it. QuestionAdapter
 * reads type to choose the input widget, then writes the user's answer back here as a string.
 */
package com.evretor.dini.feedbackkiosk.Models;

public class Question
{
    private int id;
    private String text;
    /**
     * QuestionAdapter handles 1 as free text, 2 as a rating bar, 3 as yes/no and 4 as a
     * three-level choice.
     */
    private int type;
    private int sortOrder;
    /**
     * Answers are strings, for example "4.0" for a rating, "1" or "0" for yes/no, and "3", "2" or
     * "1" for the three levels.
     */
    private String response;

    public Question()
    {
        
    }
    
    public Question(int id, String text, int type, int sortOrder)
    {
        this.id = id;
        this.text = text;
        this.type = type;
        this.sortOrder = sortOrder;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
    
    public void setResponse(String response)
    {
    	this.response = response;
    }

    public String getText()
    {
        return text;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }
    
    public String getResponse()
    {
        return response;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }
}
