/*
 * Holds one message whose title, text and link are fixed at construction. The id is set
 * afterwards, and the read flag is set by SingleMessageActivity once the server confirms the read.
 */
package com.zenrerix.bolaoapp;

public class MessageAdm {

    private int id;
    private String title;
    private String text;
    private String link;
    /**
     * Starts unread. Only setIsRead changes it.
     */
    private boolean isRead = false;

    public MessageAdm(String title, String text, String link) {
        this.title = title;
        this.text = text;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
