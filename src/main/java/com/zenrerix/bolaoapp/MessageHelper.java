/*
 * Holds one chat message's text together with its sender's name, id, profile image and group,
 * filled through the setters, and converts it into a Message with an Author through helperToMsg.
 * The no-argument constructor starts content as an empty string, while every other field stays
 * null until it is set.
 */
package com.zenrerix.bolaoapp;

import java.util.Date;

public class MessageHelper {
    String content;
    String sender;
    String senderid;
    String profile_image;
    String group;

    public MessageHelper(String content) {
        this.content = content;
    }

    public MessageHelper() {
        this.content = "";
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getProfile_image() { return profile_image; }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    @Override
    public String toString() {
        return "MessageHelper{" +
                "content='" + content + '\'' +
                ", sender='" + sender + '\'' +
                ", senderid='" + senderid + '\'' +
                ", profile_image='" + profile_image + '\'' +
                ", group='" + group + '\'' +
                '}';
    }

    /**
     * Reads only the argument, not this object's own fields. The Message is stamped with the
     * current time at conversion and always gets the same literal id. Its Author takes the sender
     * name, the sender id and the profile image.
     */
    public Message helperToMsg(MessageHelper helper) {

        Message msg = new Message();
        msg.text = helper.getContent();
        msg.createdAt = new Date();
        msg.id = "MsgId";

        Author user = new Author();
        user.name = helper.getSender();
        user.id = helper.getSenderid();
        user.avatar = helper.getProfile_image();

        msg.user = user;

        return  msg;
    };
}
