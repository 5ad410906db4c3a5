/*
 * Describes one POST field: either a plain string value, or a file given by name, MIME type and
 * stream. All three constructors go through setParams. The short string form uses MIME type
 * "plain-text" and no stream. The file form forces type File and an empty value.
 */
package org.braneTor.braneTorBooks.Managers.base;

import java.io.InputStream;
import java.io.Serializable;

public class PostParam implements Serializable {
	public static enum paramType{String,File,Form}
	public paramType type = paramType.String ;
	public String name = "";
	public String mimeType="";
	public InputStream stream =  null;
	public String value="";
	public String fileName ="";
	
	public PostParam(paramType type,String name,String filename,String value,String mimeType,InputStream stream){
		setParams(type,name,filename,value,mimeType, stream);
	}
	
	public PostParam(String itemName,String itemValue,paramType type){
		setParams(type,itemName,"",itemValue,"plain-text", null);
	}
	
	public PostParam(String itemName,String fileName,String mimeType,InputStream fileInputStream){
		setParams(paramType.File,itemName, fileName,"", mimeType, fileInputStream);
	}
	
	private void setParams(paramType type,String name,String filename,String value,String mimeType,InputStream stream){
		this.type = type ; 
		this.name = name ; 
		this.value=value ;
		this.mimeType = mimeType ; 
		this.stream = stream ;
		this.fileName = filename ;
	}
}
