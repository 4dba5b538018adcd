/*
 * Stand-in for the push library's registration callback (nothing serves the push library).
 * Behaviour: PushAgent.enable(...) hands the install's registration id to onRegistered on the
 * main thread once it has been made.
 */
package com.umeng.message;

/**
 * Receives the registration id once the device is registered for push.
 */
public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
