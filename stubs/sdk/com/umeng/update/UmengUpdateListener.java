/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves: the listener
 * of an update check (status 0 = update, 1 = no update, 3 = failed).
 */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
