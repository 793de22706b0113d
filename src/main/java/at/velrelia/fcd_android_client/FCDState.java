/*
 * Startup phases reported to the activity, ending in READY.
 */
package at.velrelia.fcd_android_client;

public enum FCDState{
	CHECK_METADATA, DOWNLOAD_MAP, DOWNLOAD_SEGMENTS, READY
}
