/*
 * Holds app-wide constants: a request code for the login screen, key strings grouped under
 * Settings, and the three server addresses grouped under Servers. Servers works out its addresses
 * once, when that class is first loaded, so the system property has to be set before any code
 * touches Servers.
 */
package org.braneTor.braneTorBooks.Consts;

public class C {
	public final static int loginActivityResponse = 2356;
	public final static class Settings
    {
		
        public final static String LATEST_APP_VERSION = "LATEST_APP_VERSION";
        public final static String LOCAL_DATA_VERSION = "LocalVer";
        public final static String LATEST_DATA_VERSION = "LATEST_DATA_VERSION";
        public final static String isFirestTime = "isFirestTime";
        
        public final static String USER_NICK_NAME = "USER_NICK_NAME";
        public final static String USER_NO = "USER_NO";
        public final static String USER_AUTH_TOKEN = "USER_AUTH_TOKEN";
        
        public final static String PROJECT_FOLDER_PATH = "PROJECT_FOLDER_PATH";
        
        public final static String COPY_FAIL = "COPY_FAIL";
        public final static String COPY_AVAILABLE = "COPY_AVAILABLE";

    }
	/**
	 * The system property braneTor.server (such as http://127.0.0.1:18765) points all three at one
	 * machine; without it the addresses below stand.
	 */
	public final static class Servers
    {
		public final static String SEARCH_SERVER = at("https://search.library.example/BooksSVC.ashx", "/BooksSVC.ashx");
		public final static String LOGIN = at("https://accounts.library.example/", "/");
        public final static String SERVER = at("https://books.library.example/services.ashx", "/services.ashx");

        /**
         * Appends path to the property's value, so a base B gives B + "/BooksSVC.ashx" for
         * SEARCH_SERVER and B + "/" for LOGIN. A B that already ends in "/" gives a doubled slash.
         */
        private static String at(String address, String path)
        {
            String server = System.getProperty("braneTor.server");
            return server == null ? address : server + path;
        }
    }
}
