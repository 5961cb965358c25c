/*
 * Plain data holder for a discussion-group message: the text, the sender's avatar URL and
 * nickname, with one getter and setter per field and no checks.
 */
package com.cydemex.client.bean;

/**
 * 讨论组消息的内容（以 JSON 保存在文字消息里）：消息文字、发送人头像和昵称
 */
public class JMUserInfo {

    private String message;
    private String imgUrl;
    private String nickName;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
