// Stand-in for Google Mobile Ads (InitializationStatus): the result of initialization.
package com.google.android.gms.ads.initialization;

/**
 * The real interface offers getAdapterStatusMap(); this one has no members.
 */
public interface InitializationStatus {
}
