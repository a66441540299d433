package com.belnenex.businessclient;

/**
 * Told by the box link when the box has accepted the session's auth.
 */
interface AuthCallback {

    void onAuthSuccess();
}
