/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves: the details
 * of an available update. The stand-in never reports one.
 */
package com.umeng.update;

public class UpdateResponse {
}
