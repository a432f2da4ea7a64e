/*
 * Stand-in for the Tencent QQ open SDK (not served by any registry).
 */
package com.tencent.connect.auth;

/**
 * Empty in this stub, unlike the QQ SDK's token, which holds the app id, access token and open id.
 */
public class QQToken {
}
