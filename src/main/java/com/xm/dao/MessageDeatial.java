/*
 * Represents one message by ID, title, add time, content, image and read value, all strings stored
 * unchanged by the constructor and read through getters.
 */
package com.xm.dao;

public class MessageDeatial {
    private String MessageID;
    private String Title;
    private String AddTime;
    private String Content;
    private String Image;
    /**
     * IsRead is kept as a String, not a boolean, so callers compare its text rather than test it
     * directly.
     */
    private String IsRead;

    public MessageDeatial(String messageID, String title, String addTime, String content, String image, String isRead) {
        MessageID = messageID;
        Title = title;
        AddTime = addTime;
        Content = content;
        Image = image;
        IsRead = isRead;
    }

    public String getMessageID() {
        return MessageID;
    }

    public String getTitle() {
        return Title;
    }

    public String getAddTime() {
        return AddTime;
    }

    public String getContent() {
        return Content;
    }

    public String getImage() {
        return Image;
    }

    public String getIsRead() {
        return IsRead;
    }
}
