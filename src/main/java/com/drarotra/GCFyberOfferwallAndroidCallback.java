package com.drarotra;

/**
 * The game's delegate that keeps the last rewarded Fyber transaction id across sessions.
 */
public interface GCFyberOfferwallAndroidCallback {
    public void set_last_transaction_id(String last_transaction_id);
}
