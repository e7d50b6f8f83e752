/*
 * Stand-in for Firebase's InstanceIdResult (Firebase's push service needs Google's servers and
 * the maker's project keys): the push token the app reads.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
