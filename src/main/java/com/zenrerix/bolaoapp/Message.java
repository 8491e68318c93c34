/*
 * A plain data holder for one chat message: text, creation time, id and author.
 */
package com.zenrerix.bolaoapp;

import java.util.Date;

public class Message {

    public String text;
    public Date createdAt;
    public String id;
    public Author user;
}
