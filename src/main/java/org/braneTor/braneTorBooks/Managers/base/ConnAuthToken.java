/*
 * Holds a code, an authorization string and an optional tag.
 */
package org.braneTor.braneTorBooks.Managers.base;

public class ConnAuthToken {

	public String code ="";
	public String authorization ="";
	public Object tag = null ;
	public ConnAuthToken(){
		code = "" ;
		authorization = "";
		tag=null;
	}
	
	
}
