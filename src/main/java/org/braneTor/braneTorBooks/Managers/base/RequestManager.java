/*
 * Builds and runs an HTTP request on top of internetManager, then returns the body as a String or
 * a byte array. A constructor or setParams stores the URL and the caller's lists, then adds
 * defaults: an Authorization header, app/platform/ver/ac/lang GET parameters, and device POST
 * parameters that carry the auth code. getStringResponse or getByteArrayResponse then installs a
 * connection listener and calls start(). The listener's onFinish reads the stream, calls the
 * caller's callback, and finally closes the stream and disconnects. The listener, cancelWork and
 * the request fields are inherited state shared by these steps.
 */
package org.braneTor.braneTorBooks.Managers.base;

import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;

public class RequestManager extends internetManager {

    /**
     * Sets only the context; the request fields stay unset until the public setParams is called.
     */
    public RequestManager( Context context) {
        super();
        ctx = context;
    }

    /**
     * Authenticates with an explicit userId and userToken in the header.
     */
    public RequestManager( Context context , String serviceUrl,int reqCode,ArrayList<Pair<String, String>> headers ,ArrayList<Pair<String, String>> get_params,ArrayList<PostParam> post_params,int applicationCode,int lang,String userId,String userToken) {
        super();
        ctx = context;
        setParams(serviceUrl,reqCode,headers,get_params,post_params,applicationCode,lang,userId,userToken);
    }

    /**
     * Authenticates with the token stored in settings; requreAuthentication is recorded in
     * needAuthentication.
     */
    public RequestManager( Context context , String serviceUrl,int reqCode,ArrayList<Pair<String, String>> headers ,ArrayList<Pair<String, String>> get_params,ArrayList<PostParam> post_params,int applicationCode,int lang,boolean requreAuthentication) {
        super();
        ctx = context;
        setParams(serviceUrl,reqCode,headers,get_params,post_params,applicationCode,lang,requreAuthentication);
    }

    private boolean needAuthentication = false;

    /**
     * The passed lists are kept by reference and appended to, so after this call they also hold
     * the defaults and belong to this request. Null lists are replaced with empty ones before the
     * defaults are added. The auth header is built first because its ConnAuthToken supplies the
     * code sent as a POST parameter.
     */
    private void setParams(String serviceUrl,int reqCode, ArrayList<Pair<String, String>> headers,ArrayList<Pair<String, String>> get_params, ArrayList<PostParam> post_params,int applicationCode,int lang,boolean requreAuthentication) {
        url = serviceUrl ;
        this.reqCode=reqCode;
        Headers = headers ;
        this.get_params = get_params ;
        this.post_params = post_params ;
        needAuthentication = requreAuthentication;
        if(Headers==null) Headers = new ArrayList<Pair<String, String>>();
        authenticatingHeader val = getDefaultHeader(SettingsManager.getUserAuthenticationToken(ctx));
        authToken=val.connAuthToken;
        Headers.add(val.header);
        if(this.get_params==null) this.get_params = new ArrayList<Pair<String, String>>();
        // reqCode also serves as the service type that picks the ver parameter.
        this.get_params.addAll(getDefaultGetParams(applicationCode, lang, reqCode));
        if(this.post_params==null) this.post_params = new ArrayList<PostParam>();
        this.post_params.addAll(getPostParams(authToken.code));
    }

    private boolean hasAuthToken = false;
    /**
     * Works like the private variant, but the header carries userId and userToken, and
     * needAuthentication is left unchanged.
     */
    public void setParams(String serviceUrl,int reqCode, ArrayList<Pair<String, String>> headers,ArrayList<Pair<String, String>> get_params, ArrayList<PostParam> post_params,int applicationCode,int lang,String userId,String userToken) {
        url = serviceUrl ;
        this.reqCode=reqCode;
        Headers = headers ;
        this.get_params = get_params ;
        this.post_params = post_params ;
        if(Headers==null) Headers = new ArrayList<Pair<String, String>>();
        authenticatingHeader val = getDefaultHeader(userId,userToken);
        authToken=val.connAuthToken;
        Headers.add(val.header);
        if(this.get_params==null) this.get_params = new ArrayList<Pair<String, String>>();
        this.get_params.addAll(getDefaultGetParams(applicationCode, lang, reqCode));
        if(this.post_params==null) this.post_params = new ArrayList<PostParam>();
        this.post_params.addAll(getPostParams(authToken.code));
    }


    /**
     * Wraps the callback in a connection listener and starts the request; on success the callback
     * gets the whole body as one string, otherwise an empty string with success false.
     */
    public void getStringResponse(final onStringResponse listener){
        this.listener = new onConnectionResultListener() {
            private boolean cancelWork = false ;
            @Override
            public void onStart(ConnectionStatus currentStatus, int responseCode, int responseType) {
                if(listener!=null) listener.onStart();

            }

            @Override
            public void onProgressChanged(int progress, int totalSize, int responseType, streamingStatus streamType) {
            }

            @Override
            public void onConnectionStatusChanged(ConnectionStatus currentStatus) {
                if(currentStatus == ConnectionStatus.CANCELED){
                    // Records the cancel in this listener's own flag, which shadows the inherited
                    // cancelWork.
                    cancelWork = true ;
                }
            }

            @Override
            public void onFinish(ConnectionStatus currentStatus, int responseCode, int responseType, InputStream responseStream,HttpURLConnection connection,streamingStatus streamStatus, ConnAuthToken authToken) {
                if(currentStatus == ConnectionStatus.SUCCESSFUL){

                  // The overload below always returns true, so a SUCCESSFUL status goes straight
                  // to reading the body.
                  if(CheckResponseAuthentication(ctx,connection,authToken)){

                    try{
                        String res = readStringResponse(responseStream);

                        if(listener!=null)listener.onFinish(res,true,connection, ConnectionStatus.SUCCESSFUL);
                    }catch(Exception ex){

                        // A read failure reports a null connection to the callback.
                        if(listener!=null)listener.onFinish("",false,null, ConnectionStatus.UNSUCCESFUL);
                        ex.printStackTrace();
                    }
                  }else{
                      if(listener!=null) listener.onFinish("",false,connection, ConnectionStatus.UNSUCCESFUL);
                  }
                }else{
                    try{
                        // On a failed status the body is still read and discarded before failure
                        // is reported.
                        readStringResponse(responseStream); }
                    catch (Exception e)
                    { e.printStackTrace(); }
                    if(listener!=null) listener.onFinish("",false,connection, ConnectionStatus.UNSUCCESFUL);
                }


                // Runs on every path; a null stream or connection ends up in the catch.
                try {
                    responseStream.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Reset before start() so readStringResponse does not stop on a flag left over from an
        // earlier request.
        cancelWork = false ;
        start();
    }

    // True only when the received code matches the one made from the sent code; a missing code is refused.
    public static boolean CheckResponseAuthentication(Context ctx , String recivedCode , String sentCode){
        // sentCode must have at least 14 characters and the UDID at least 30, or substring throws
        // StringIndexOutOfBoundsException. The expected value is the md5 of characters 5 to 13 of
        // the sent code, a fixed string, and characters 20 to 29 of the UDID.
        if(recivedCode!=null && !recivedCode.equals("")){
            return recivedCode.equals(braneTorAuth.md5(sentCode.substring(5,14)+"SALT_PLACEHOLDER"+ braneTorAuth.getUDID(ctx).substring(20,30)));
        }
        return false;
    }

    /**
     * Ignores its arguments and returns true for every response.
     */
    public static boolean CheckResponseAuthentication(Context ctx , HttpURLConnection connection,ConnAuthToken authToken){
        return true;
    }

    /**
     * Collects the whole body in memory and passes it on as a byte array with its length; a cancel
     * yields null data, size -1 and status CANCELED.
     */
    public void getByteArrayResponse(final onByteArrayResponse listener){
        this.listener = new onConnectionResultListener() {
            private boolean cancelWork = false ;
            @Override
            public void onStart(ConnectionStatus currentStatus, int responseCode, int responseType) {
                if(listener!=null) listener.onStart();
            }

            @Override
            public void onProgressChanged(final int progress, int totalSize,int  responseType, streamingStatus streamType) {
            }

            @Override
            public void onConnectionStatusChanged(ConnectionStatus currentStatus) {
                if(currentStatus == ConnectionStatus.CANCELED){
                    cancelWork = true ;
                }
            }

            @Override
            public void onFinish(ConnectionStatus currentStatus,int responseCode,int responseType, InputStream responseStream,HttpURLConnection connection,streamingStatus streaming, ConnAuthToken authToken) {

                List<Byte> theData = new ArrayList<Byte>();
                byte[] bts = new byte[512];
                BufferedInputStream br = null;
                try {
                    br = new BufferedInputStream(responseStream);
                    int len = 0;
                    while ((len = br.read(bts)) != -1) {
                        // Here cancelWork is the listener's own field, set by
                        // onConnectionStatusChanged, so a cancel stops reading at the next chunk.
                        if (cancelWork) break;
                        byte[] data = Arrays.copyOfRange(bts, 0, len);
                        theData.addAll(convertBytesToList(data));
                    }
                    try {
                        br.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if(!cancelWork){
                        byte[] bData = convertListToBytes(theData);
                        if(listener!=null) listener.onFinish(bData,true, connection,bData.length,ConnectionStatus.SUCCESSFUL);
                    }else{
                        try {
                            theData.clear();
                            System.gc();
                        } catch (Exception e) {
                        }
                        if(listener!=null) listener.onFinish(null, false,connection,-1,ConnectionStatus.CANCELED);
                    }

                }
                catch(Exception ex){
                    // Any read error reports null data, size -1 and a null connection.
                    if(listener!=null) listener.onFinish(null, false,null,-1,ConnectionStatus.UNSUCCESFUL);
                    ex.printStackTrace();
                }
                try {
                    responseStream.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cancelWork = false ;
        start();
    }

    /**
     * Callback for getByteArrayResponse; size equals data.length on success and is -1 otherwise.
     */
    public static interface onByteArrayResponse{
        public void onStart();
        public void onFinish(byte[] data,boolean success,HttpURLConnection connection,int size, onConnectionResultListener.ConnectionStatus status);
    }

    /**
     * Callback for getStringResponse; res is empty whenever success is false.
     */
    public static interface  onStringResponse{
        public void onStart();
        public void onFinish(String res,boolean success,HttpURLConnection connection, onConnectionResultListener.ConnectionStatus status);

    }

    /**
     * ver is the service version 1.0 when serviceType is 0, and the search service version 2.0 for
     * any other value. Example: reqCode 3 sends ver=2.0 along with app=<versionCode>, platform=2,
     * and ac and lang as given.
     */
    public ArrayList<Pair<String, String>> getDefaultGetParams(int applicationCode,int lang,int serviceType){
        ArrayList<Pair<String, String>> result = new ArrayList<Pair<String,String>>();
        result.add(new Pair<String,String>("app", Integer.toString(SettingsManager.getAppVersion(ctx))));
        result.add(new Pair<String,String>("platform", SettingsManager.getPlatform(ctx)));
        result.add(new Pair<String,String>("ver", (serviceType==0)?SettingsManager.getServiceVersion(ctx):SettingsManager.getSearchServiceVersion(ctx)));
        result.add(new Pair<String,String>("ac", Integer.toString(applicationCode)));
        result.add(new Pair<String,String>("lang", Integer.toString(lang)));

        return result;
    }


    /**
     * Pairs the Authorization header with the ConnAuthToken it was built from, so the same code
     * can also be posted.
     */
    public class authenticatingHeader{
        Pair<String,String> header = null;
        ConnAuthToken connAuthToken=null ;
        public  ArrayList<Pair<String,String>> getHeader(){
            ArrayList<Pair<String,String>> result = new ArrayList<Pair<String,String>>();
            result.add(header);
            return result;
        }
    }

    /**
     * The header value is "Basic " + authorization + "#" + userId + ":" + userToken; for example,
     * authorization A, user 7 and token t give "Basic A#7:t". A new ConnAuthToken is fetched on
     * each call.
     */
    public authenticatingHeader getDefaultHeader(String userId,String userToken){
        ArrayList<Pair<String, String>> result = new ArrayList<>();
        authenticatingHeader val=new authenticatingHeader();
        val.connAuthToken = braneTorAuth.getAuthorizationCode(ctx);
        val.header = new Pair<String,String>("Authorization","Basic "+ val.connAuthToken.authorization+"#"+userId+":"+userToken);
        return val;
    }

    /**
     * A null or empty token becomes "" and clears hasAuthToken, giving a header that ends in a
     * bare colon, such as "Basic A:". Otherwise hasAuthToken is set and the token follows the
     * colon.
     */
    public authenticatingHeader getDefaultHeader(String userToken){
        if(userToken!=null && !userToken.equals("")) {
            hasAuthToken = true;
        }else{
            hasAuthToken =false;
            userToken ="";
        }
        authenticatingHeader val=new authenticatingHeader();
        val.connAuthToken = braneTorAuth.getAuthorizationCode(ctx);
        val.header = new Pair<String,String>("Authorization","Basic "+ val.connAuthToken.authorization+":"+userToken);
        return val;
    }

    /**
     * Device fields sent with every request: SDK version, Build.MODEL, UDID and the auth code.
     */
    public ArrayList<PostParam> getPostParams(String code){
        ArrayList<PostParam> result = new ArrayList<>();
        result.add(new PostParam("os_version", Integer.toString(braneTorAuth.getSdkVersion()), PostParam.paramType.String));
        result.add(new PostParam("device_name", Build.MODEL,PostParam.paramType.String));
        result.add(new PostParam("udid", braneTorAuth.getUDID(ctx),PostParam.paramType.String));
        result.add(new PostParam("code", code,PostParam.paramType.String));
        return result;
    }

    /**
     * Joins lines with their line breaks dropped, so "a\nb" returns "ab", and decodes with the
     * platform default charset. It stops early when the inherited cancelWork is set and returns
     * what was read so far.
     */
    public String readStringResponse(InputStream responseStream) throws Exception {
        BufferedReader txtReader = new BufferedReader(new InputStreamReader(responseStream));
        String txtLine = "";
        String txtResult = "";
        while ((txtLine = txtReader.readLine()) != null) {
            if (cancelWork) break;
            txtResult += txtLine;
        }
        try
        {
            txtReader.close();
        }
        catch (Exception e)
        {e.printStackTrace();}
        return txtResult;
    }

    /**
     * Boxes each byte so chunks can be appended to a growing List<Byte>.
     */
    private static List<Byte> convertBytesToList(byte[] data){
        List<Byte> resultList = new ArrayList<>();
        for(byte dt:data){
            resultList.add(dt);
        }
        return resultList;
    }

    /**
     * Unboxes back into a primitive array of exactly the list's size.
     */
    private static byte[] convertListToBytes(List<Byte> datas){
        byte[] rresult = new byte[datas.size()];
        for(int i=0 ; i<datas.size() ; i++){
            rresult[i]=datas.get(i);
        }
        return rresult;
    }

}
