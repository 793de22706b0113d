/*
 * Connection and data states of the client, from online to offline.
 */
package at.velrelia.fcd_android_client;

enum OnlineStatus {
	online, demoMode, serverDeliveredNoData, serverNotAvailable, offline
}
