/*
 * Callback contract for an HTTP exchange: start with length and timeout, upload or download
 * progress, status changes, and a finish with code, stream and connection.
 */
package org.braneTor.braneTorBooks.Managers.base;

import java.io.InputStream;
import java.net.HttpURLConnection;

public interface onConnectionResultListener
{
	/**
	 * Interface fields are implicitly public static final, so this is a constant false that
	 * implementers cannot change.
	 */
	public boolean cancelWork = false;

	public enum ConnectionStatus
	{
		SUCCESSFUL    , UNSUCCESFUL ,
		BADREQ , NO_INTERNET  ,
		TIMEOUT       , DISCONNECT  ,
		CANCELED ,
    }

	public enum streamingStatus
	{
		UPLOAD    , DOWNLOAD
	}

	void onStart(ConnectionStatus status , int contentLength , int timeOut);
	void onProgressChanged(int total , int current , int percents , streamingStatus uploadOrDownload);
	void onFinish(ConnectionStatus status ,int responseCode ,int contentLength ,InputStream stream  ,HttpURLConnection connection , streamingStatus uploadOrDownload , ConnAuthToken authToken);
	void onConnectionStatusChanged(ConnectionStatus newStatus);
}
