/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the error a Weibo
 * call reports to its WeiboAuthListener. The stand-in never raises it.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
