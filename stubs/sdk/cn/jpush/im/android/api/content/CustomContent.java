/*
 * Stand-in for the chat service's client SDK (cn.jpush.im), which no registry serves: a custom
 * message's content, a set of named values.
 */
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public class CustomContent extends MessageContent {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void setBooleanValue(String key, boolean value) {
        values.put(key, value);
    }
}
