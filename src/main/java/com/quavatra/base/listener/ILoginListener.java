package com.quavatra.base.listener;

/**
 * Handed to BaseApplication.popLoginDialog by a screen that asks the user to log in.
 */
public interface ILoginListener {
}
