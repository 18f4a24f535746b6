/*
 * Marker Runnable type for the delayed reload tasks that the ad helpers post.
 */
package com.android.common.ads;

abstract class RefreshTask implements Runnable {
}
