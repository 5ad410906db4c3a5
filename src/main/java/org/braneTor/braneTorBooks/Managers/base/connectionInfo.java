/*
 * Holds a process-wide, mutable session identifier, empty until assigned.
 */
package org.braneTor.braneTorBooks.Managers.base;

public class connectionInfo
{
	public static String sessionID = "";

}
