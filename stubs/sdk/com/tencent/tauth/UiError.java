/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: the error a QQ
 * call reports to its IUiListener. The stand-in never reports one.
 */
package com.tencent.tauth;

public class UiError {

    public String errorMessage;
}
