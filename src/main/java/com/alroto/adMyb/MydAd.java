/*
 * Holds a one-method callback type that reports whether initialization succeeded.
 */
package com.alroto.adMyb;

public class MydAd {
    public interface InitCallback {
        void onResult(boolean success);
    }
}
