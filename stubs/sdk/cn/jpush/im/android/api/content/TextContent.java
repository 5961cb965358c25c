/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: a text
 * message's content.
 */
package cn.jpush.im.android.api.content;

public class TextContent extends MessageContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
