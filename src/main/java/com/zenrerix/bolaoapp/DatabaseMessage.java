/*
 * Holds one chat message in public fields; senderid starts empty rather than null.
 */
package com.zenrerix.bolaoapp;

public class DatabaseMessage
{
    public String content;
    public String message_date;
    public String profile_image;
    public String sender;
    public String senderid = "";

    public DatabaseMessage()
    {

    }

}
