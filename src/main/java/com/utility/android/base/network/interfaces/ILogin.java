package com.utility.android.base.network.interfaces;

/**
 * Told when a new login has succeeded.
 */
public interface ILogin {
    void OnLogin();
}
