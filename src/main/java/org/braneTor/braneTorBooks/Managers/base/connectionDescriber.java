/*
 * Plain holder for network state: a connected flag, an integer connection type, and a detailed
 * state starting at IDLE.
 */
package org.braneTor.braneTorBooks.Managers.base;

import android.net.NetworkInfo;

public class connectionDescriber
{
	public boolean               isConnected      = false;
	public int                 connectUsing     = 0;
	public NetworkInfo.DetailedState connectionStatus = NetworkInfo.DetailedState.IDLE;
}
