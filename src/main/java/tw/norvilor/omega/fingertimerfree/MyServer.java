/*
 * Answers HTTP requests for the timer's remote display: time.txt gets the live status from the
 * FingerTimerFree activity as ft,state,elapsed, two script names get JavaScript loaded from the
 * myserver asset folder, and every other path gets the index page from that folder. Listening and
 * request parsing come from the NanoHTTPD base class, which calls serve for each request.
 */
package tw.norvilor.omega.fingertimerfree;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class MyServer extends NanoHTTPD {
	public Activity myActivity;
	
	public MyServer(Activity aAct) throws IOException {
        // Defaults to port 8080 with the current directory as root; serve reads only assets, never
        // files under the root.
        this( 8080, new File( "." ), aAct);
    }

    public MyServer(int port, File wwwroot, Activity aAct) throws IOException {
        super(port, wwwroot);
        myActivity = aAct;
    }

    public static final String 
        MIME_JAVASCRIPT = "text/javascript";

    public Response serve( String uri, String method, Properties header, Properties parms, Properties files ) {
        System.out.println( method + " '" + uri + "' " );

        Response response = null;
        // Matched by suffix, so any path ending in time.txt, even in a subfolder, returns the
        // status.
        if (uri.endsWith("time.txt")) {
        	// Casts myActivity to FingerTimerFree, so this server must be built with that
        	// activity.
        	String msg = "ft," + ((FingerTimerFree)myActivity).timerStatus + "," + ((FingerTimerFree)myActivity).timerTime;
        	response = new Response("200 OK", "text/plain", msg);
        }
        else if (uri.endsWith("jquery.js")) {
        	String msg = OmegaUtil.getTextFromAssetFile(myActivity, "myserver/jquery.js");
        	response = new Response("200 OK", MIME_JAVASCRIPT, msg);
        }
        else if (uri.endsWith("fingerdisplay.js")) {
        	String msg = OmegaUtil.getTextFromAssetFile(myActivity, "myserver/fingerdisplay.js");
        	response = new Response("200 OK", MIME_JAVASCRIPT, msg);
        }
        else {
        	String msg = OmegaUtil.getTextFromAssetFile(myActivity, "myserver/index.html");
        	response = new Response("200 OK", "text/html", msg);
        }
        return response;
    }
}
