/*
 * Turns a raw server reply into a ResponsePackage by parsing it as JSON, reading an integer status
 * and a data object, and mapping the status to a ResponseStatus through getStatusEqualEnum. Null,
 * empty or unparsable input yields null rather than a package, so callers must check for null
 * before reading fields.
 */
package org.braneTor.braneTorBooks.Managers.base;

import android.util.Log;

import org.braneTor.braneTorBooks.Consts.Tags;
import org.json.JSONObject;

public class ResponseManager
{
	// response status
	public static final int   STATUS_SUCCESS                               = 1;
	public static final int   STATUS_UNSUCCESS                             = 2;
	public static final int   STATUS_NEED_LOGIN                            = 220;
    public static final int resType_None                                  = 0;
    public static final int resType_Text                                  = 1;
    public static final int resType_Zip                                   = 2;

	public static final int   NOT_FOUND                                     = 13;

	public static final int   ServiceIsOffline                            = 15;
	public static final int   ServiceIsActive                             = 16;
	public static final int   ServiceLimit                                = 17;
	public static final int   UserLimit                                   = 18;

	public static ResponsePackage interpret(String response)
	{
		// Stays null unless the JSON constructor succeeds.
		ResponsePackage result     = null;
		// ResponsePackage is a non-static inner class, so an outer instance is needed to create it
		// with manager.new.
		ResponseManager manager = new ResponseManager();

		if (response != null && !response.equals(""))
		{
			try
			{
				JSONObject obj = new JSONObject(response);
				result = manager.new ResponsePackage();
				// optInt gives 0 when the key is missing or not numeric, and 0 then maps to NONE;
				// for example {"status":220} gives STATUS_NEED_LOGIN.
				result.status = obj.optInt(Tags.ServerResponses.status);
				// optJSONObject gives null when data is absent or not an object, so data can be
				// null even on success.
				result.data = obj.optJSONObject(Tags.ServerResponses.data);
				result.responseStatus = getStatusEqualEnum(result.status);
			}
			catch (Exception e)
			{
				e.printStackTrace();

				// Logs the raw reply so the malformed text can be inspected; result is still null
				// here because the constructor threw before it was assigned.
				Log.e("ANS_LOG", ResponseManager.class.getPackage() + " . " + ResponseManager.class.getName() + "| extra : " + response);

			}
		}

		return result;
	}


	/**
	 * Codes 1, 2, 220 and 15 to 18 are mapped; every other code, including 13, yields NONE.
	 */
	public static ResponseStatus getStatusEqualEnum(int status)
	{
		switch (status)
		{
			case STATUS_SUCCESS:
				return ResponseStatus.STATUS_SUCCESS;
			case STATUS_UNSUCCESS:
				return ResponseStatus.STATUS_UNSUCCESS;
			case STATUS_NEED_LOGIN:
				return ResponseStatus.STATUS_NEED_LOGIN;
			case ServiceIsOffline:
				return ResponseStatus.ServiceIsOffline;
			case ServiceIsActive:
				return ResponseStatus.ServiceIsActive;
			case ServiceLimit:
				return ResponseStatus.ServiceLimit;
			case UserLimit:
				return ResponseStatus.UserLimit;
		}
		return ResponseStatus.NONE;
	}


	//region ResponsePackage

	public enum ResponseStatus
	{


		STATUS_SUCCESS , STATUS_UNSUCCESS , STATUS_NEED_LOGIN ,
		ServiceIsOffline ,		ServiceIsActive ,		ServiceLimit ,		UserLimit , NONE
    }
	public class ResponsePackage
	{
		/**
		 * These defaults (0, NONE, null) hold only for packages created outside interpret.
		 */
		public int        status         = 0;
		public ResponseStatus responseStatus = ResponseStatus.NONE;
		public JSONObject data           = null;
	}
    

	//endregion
}
