/*
 * Shares or copies text. share opens the system chooser for an ACTION_SEND plain-text intent. The
 * two formatting methods first reduce HTML to plain lines and pass the result through
 * StringManager.localizeNumbers. shareWithFormatting then appends app links built from append and
 * shares the text, while copyWithFormatting appends url and only returns the text.
 */
package org.braneTor.braneTorBooks.Managers;

import android.content.Context;
import android.content.Intent;

import org.braneTor.braneTorBooks.Managers.Providers.StringManager;
import org.braneTor.braneTorBooks.R;

public class ShareManager {
	public static void share(Context context,String subject, String text){
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.SelectOne)));
	}
	
	public static void shareWithFormatting(Context context,String subject, String body ,String append, String localizeStr){
		// Line-break tags are replaced first so they become CRLF before the catch-all removes
		// every other tag: "a<br/>b<h2>c</h2>" becomes "a\r\nb\r\nc\r\n".
		body=body.replaceAll("(<\\s*?br\\s*?/?\\s*?>)|(<\\s*?([/]*?)\\s*?(h\\d)\\s*?>)", "\r\n");
		body=body.replaceAll("<.*?>", "");	
        body = StringManager.localizeNumbers(body, localizeStr) + "\n\n________\nAnswer app links:\n";
        String andApp = "\nAndroid: http://applinks.example/"+append;
        body=body+andApp+"" +
        		"\niOS: answer://"+append;
        share(context, subject, body);
        
	}
	
	public static String copyWithFormatting(Context context,String url, String body, String localizeStr ){
		// Same two-step tag reduction as in shareWithFormatting, with the same order requirement.
		body=body.replaceAll("(<\\s*?br\\s*?/?\\s*?>)|(<\\s*?([/]*?)\\s*?(h\\d)\\s*?>)", "\r\n");
		body=body.replaceAll("<.*?>", "");	
		
        body=StringManager.localizeNumbers(body, localizeStr) + "\n" + url;
        
        return body;
	}
	
}
