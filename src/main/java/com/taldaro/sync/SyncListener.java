/*
 * Callbacks for sync start, completion and an outdated state.
 */
package com.taldaro.sync;

public interface SyncListener
{
	void onSyncOutdated();
	void onSyncComplete();
	void onSyncStart();
}
