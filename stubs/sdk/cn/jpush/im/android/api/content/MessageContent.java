/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: the common
 * type of a message's content (TextContent, CustomContent).
 */
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}
