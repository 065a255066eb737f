/*
 * Runs a two-finger stopwatch. Touches on the left and right halves of the screen drive a state
 * machine (idle, press-hold, ready, running, result) in onTouchEvent, while a Runnable posted on
 * the main-thread Handler every 10 ms advances the hold count, recomputes elapsed time from
 * startTime, redraws the digits and blinks the lights. Holding both halves for about a second arms
 * the timer, releasing starts it, and touching both halves again stops it. timerStatus and
 * timerTime are public and are read by the HTTP server (MyServer) and by a raw socket thread,
 * which report them to remote clients as ft,state,elapsed. Lifecycle hooks keep the tick loop
 * alive only while resumed and save and restore the timer state across recreation.
 */
package tw.norvilor.omega.fingertimerfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class FingerTimerFree extends Activity {
	private boolean isAdVersion = true;
	private boolean isRunning;
	private long startTime;
	/**
	 * Runs are capped just under ten minutes (599999 ms displays as 9:59.99); once elapsed time
	 * reaches it the tick resets to idle, so the display never needs a second minute digit.
	 */
	private final long TIME_LIMIT   = 599999L;
	/**
	 * Same values as MotionEvent's pointer-index mask and shift, used to pull the index of the
	 * changed pointer out of getAction().
	 */
	public final int ACTION_POINTER_INDEX_MASK = 0xff00;
	public final int ACTION_POINTER_INDEX_SHIFT =  8;
	/**
	 * Timer states; transitions happen only in onTouchEvent, the tick Runnable, doStart, doStop,
	 * doReset and onRestoreInstanceState.
	 */
	private final int TIMER_IDLE          = 1;
	private final int TIMER_PRESS_HOLD    = 2;
	private final int TIMER_READY_TO_START= 3;
	private final int TIMER_RUNNING       = 4;
	private final int TIMER_RESULT        = 5;
	/**
	 * Public because MyServer and the socket thread read it, together with timerTime, from their
	 * own threads to build status replies.
	 */
	public int timerStatus;
	public long timerTime;
	private int screenWidth;
	private int screenHeight;
	private boolean allowConnection;
	public boolean canGoToOtherActivity	= true;
	/**
	 * Counts 10 ms ticks while both halves are held; once it has reached 100 the next tick makes
	 * the timer ready, about one second after the press.
	 */
	private int myPressTimer = 0;
	/**
	 * Counts running ticks for the blink: tick 3 shows red only, tick 6 shows green only and
	 * restarts the count, so each phase lasts about 30 ms.
	 */
	private int myLightTimer = 0;
	
	// Connection dialog
	static final int DIALOG_CONNECTION_ID = 0;
	
	// Ad web view and the page it shows
	WebView myBrowser;
	String myURL = "http://www.exampleapps.example/_adhtml/finger_timer_lite_android.html";
	
	/**
	 * Listener of the TCP thread on port 8081; closing it in btnStopServerOnClick makes the
	 * blocked accept() throw, which ends that thread's loop.
	 */
	ServerSocket serverSocket = null;
    /**
     * HTTP status server on port 8080, created by refreshAllowConnectionBtn when connections are
     * allowed.
     */
    MyServer myServer = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Load background image
    	Bitmap bgImg = OmegaUtil.getImageFromAssetFile(this, "mainbg.png");        
        ImageView myImageView = (ImageView)findViewById(R.id.imageViewMainBG);
        myImageView.setImageBitmap(bgImg);
        
        // Set text being digital font
        Typeface face = Typeface.createFromAsset(getAssets(), "digitalfont.ttf");
        ((TextView)findViewById(R.id.textViewTime)).setTypeface(face);
        ((TextView)findViewById(R.id.textViewTimeGray)).setTypeface(face);
        ((TextView)findViewById(R.id.textViewTimeGray)).setText("8:88.88");
        
        // Initialize the timer
        handler.removeCallbacks(updateTimer);
        // Starts idle with both lights off and zero time; when the activity is recreated,
        // onRestoreInstanceState later overwrites these values.
        timerStatus = TIMER_IDLE;
        showLight(false, false);
        timerTime = 0;
        allowConnection = false;
        
        // Get screen width and height
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width splits touches into left and right halves in onTouchEvent.
        screenWidth  = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        // Load ads
        if (isAdVersion) {
            myBrowser = (WebView)this.findViewById(R.id.wv);
            WebSettings websettings = myBrowser.getSettings();
            websettings.setSupportZoom(false);
            websettings.setJavaScriptEnabled(true);
            websettings.setDomStorageEnabled(true);
            myBrowser.setHorizontalScrollBarEnabled(false);
            myBrowser.setVerticalScrollBarEnabled(false);
            // Registers this activity with the page's JavaScript under the name myJSinterface.
            myBrowser.addJavascriptInterface(this, "myJSinterface");
            myBrowser.setOnTouchListener(new View.OnTouchListener() {
             	public boolean onTouch(View v, MotionEvent event) {
             		// Swallowing ACTION_MOVE keeps the ad view from scrolling, while taps still
             		// reach the page.
             		if (event.getAction() == MotionEvent.ACTION_MOVE) {
             			return true;
             		}
             		return false;
             	}
            });
            myBrowser.loadUrl(myURL);
        }
        
	}

	public void onDestroy() {
		if (myServer != null) {
			myServer.stop();
		}
		// A null view is accepted because btnStopServerOnClick ignores its argument; it closes the
		// 8081 listener so the socket thread ends with the activity.
		btnStopServerOnClick(null); // and the TCP server
        super.onDestroy();
    }
	
	public void onResume() {
		super.onResume();
		// isRunning gates the tick loop: while it is false the Runnable stops re-posting itself,
		// so pausing halts updates and this method restarts them.
		isRunning = true;
		canGoToOtherActivity = true;
		// Redraws the current time right away, so a result or a restored value shows before the
		// first tick.
		updateDigits(timerTime);
		// Removing pending posts before posting again leaves a single tick chain, even if onResume
		// runs while an old post is still queued.
		handler.removeCallbacks(updateTimer);
    	handler.postDelayed(updateTimer, 10); // update timer after 10 ms
    	// Re-applies allowConnection, so a restored true value recreates the HTTP server and sets
    	// the button icon.
    	refreshAllowConnectionBtn();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save my status value variables
		savedInstanceState.putInt("timerStatus", timerStatus);
		// startTime is saved because the tick recomputes elapsed time from it instead of
		// accumulating, so a running timer keeps counting from its original start after
		// recreation.
		savedInstanceState.putLong("startTime", startTime);
		savedInstanceState.putLong("timerTime", timerTime);
		savedInstanceState.putBoolean("allowConnection", allowConnection);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore my status value variables
		timerStatus = savedInstanceState.getInt("timerStatus");
		startTime = savedInstanceState.getLong("startTime");
		timerTime = savedInstanceState.getLong("timerTime");
		allowConnection = savedInstanceState.getBoolean("allowConnection");
		// The keep-screen-on flag is not part of the saved state, so it is rebuilt from the
		// restored status.
		findViewById(R.id.frameLayoutMain).setKeepScreenOn(timerStatus == TIMER_RUNNING);
	}
	
	private Handler handler = new Handler();
	private Runnable updateTimer = new Runnable()
	{
	    public void run()
	    {
	    	if (isRunning) {
		    	if (timerStatus == TIMER_RUNNING) {
		    		// Elapsed time comes from the wall clock on every tick, so late or skipped
		    		// ticks do not make the display drift.
		    		timerTime = System.currentTimeMillis() - startTime;
		    		if (timerTime < TIME_LIMIT) {
		    			updateDigits(timerTime);
		    			myLightTimer ++;
		    			if (myLightTimer == 3) {
			    			showLight(true, false);
		    			}
		    			else if (myLightTimer == 6) {
			    			showLight(false, true);
			    			myLightTimer = 0;
		    			}
		    		}
		    		else {
		    			// Reaching the limit drops back to idle with 0 shown instead of freezing
		    			// at the limit.
		    			doReset();
		    		}
		    	}
		    	else if (timerStatus == TIMER_PRESS_HOLD) {
		    		// Example: with both halves held from the press, the counter reaches 100 on
		    		// the 100th tick and the next tick, about 1.01 s in, switches to ready with
		    		// both lights on.
		    		if (myPressTimer < 100) {
		    			myPressTimer ++;
		    		}
		    		else {
			    		timerStatus = TIMER_READY_TO_START;
			    		showLight(true, true);
		    		}
		    	}
		    	// Re-posting happens only inside the isRunning branch, so the loop ends at the
		    	// first tick after onPause.
		    	handler.postDelayed(this, 10); // update timer after 10 ms
	    	}
	    }
	};
	
	public void updateDigits(long aTime) {
		TextView time = (TextView)findViewById(R.id.textViewTime);
    	// Example: 83456 ms gives 1 minute, 23 seconds and 8345 % 100 = 45 hundredths, shown as
    	// 1:23.45.
    	long minutes = aTime/1000 /60;
    	long seconds = aTime/1000 %60;
    	long hundredths = aTime/10 % 100;
		// Under a minute the minutes and colon become two spaces and a single-digit second gets a
		// leading space, so 5070 ms shows as "   5.07" and the digits stay aligned over the gray
		// backdrop.
		String min = minutes<1 ? "  " : "" + minutes + ":";
		String secondsZero = seconds<10 ? (minutes<1 ? " " : "0") : "";
		String hundredthsZero = hundredths<10 ? "0" : "";
		time.setText(min+secondsZero+seconds+"."+hundredthsZero+hundredths);
	}
	
	public void btnStartOnClick(View btnView) {
		// Start timer
		doStart();
	}
	
	public void doStart() {
		// Only idle or ready can start, so a start press during a run or on a shown result does
		// nothing until the timer is reset.
		if (timerStatus == TIMER_IDLE || timerStatus == TIMER_READY_TO_START) {
			startTime = System.currentTimeMillis();
			timerStatus = TIMER_RUNNING;
			myLightTimer = 0;
			findViewById(R.id.frameLayoutMain).setKeepScreenOn(true); // keep light on!
		}
	}
	
	public void btnStopOnClick(View btnView) {
		// Stop timer
		doStop();
	}
	
	public void doStop() {
		if (timerStatus == TIMER_RUNNING) {
			// Red alone marks a stopped result; the frozen timerTime stays on screen because the
			// tick no longer updates it in this state.
			timerStatus = TIMER_RESULT;
    		showLight(true, false);
    		findViewById(R.id.frameLayoutMain).setKeepScreenOn(false); // let light off for power saving!
		}
	}

	public void btnResetOnClick(View btnView) {
		//Reset
		doReset();
		// The ad page reloads on each press of the reset button, but not when the tick resets at
		// the time limit.
		if (isAdVersion) {
			myBrowser.loadUrl(myURL);
		}
	}
	
	public void doReset() {
		//Reset
		timerStatus = TIMER_IDLE;
		showLight(false, false);
		timerTime = 0;
		updateDigits(timerTime);
		findViewById(R.id.frameLayoutMain).setKeepScreenOn(false); // let light off for power saving!
	}
	
	public void btnStartServerOnClick(View btnView) {
		// Start TCP server
        new TCPServerSocketThread().start();
	}
	
	public void btnStopServerOnClick(View btnView) {
		// Stop TCP server
        try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	public void btnAboutOnClick(View btnView) {
		if (canGoToOtherActivity) {
			canGoToOtherActivity = false;
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
	    	overridePendingTransition(R.anim.aboutin0, R.anim.aboutout0);
		}
	}
	
	public void btnConnectionOnClick(View btnView) {
		showDialog(DIALOG_CONNECTION_ID);
	}
	
	public void checkBoxAllowConnectionOnClick(View btnView) {
		// The view is the dialog's checkbox; its checked state becomes allowConnection, which is
		// also saved with the instance state.
		allowConnection = ((CheckBox)btnView).isChecked();
		// Start/stop HTTP server
		refreshAllowConnectionBtn();
	}
	
	public void refreshAllowConnectionBtn() {
		if (allowConnection) {
			((ImageButton)findViewById(R.id.buttonConnection)).setImageResource(R.drawable.main_connection_on);
			try {
				// The HTTP server listens on 8080 with a folder under the files directory as root;
				// an IOException from the constructor is dropped and myServer keeps its earlier
				// value.
				myServer = new MyServer(8080, new File(getFilesDir().getAbsolutePath()+"/myserver"), this);
			} catch (IOException ioe) {
			}	
		}
		else {
			((ImageButton)findViewById(R.id.buttonConnection)).setImageResource(R.drawable.main_connection_off);
			if (myServer != null) {
				myServer.stop();
			}
		}
	}
	
	public boolean onTouchEvent(MotionEvent event){
		int pointerCount = 0, i;
		pointerCount = event.getPointerCount();
		boolean isLeftPressed = false, isRightPressed = false, isBothPressed = false;
		// Index of the pointer this event changed, taken from bits 8 to 15 of the action; used to
		// ignore the finger being lifted.
		int actionPerformedIndex = (event.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
		int actionPerformed = (event.getAction() & MotionEvent.ACTION_MASK);
		for(i=0; i<pointerCount; i++) {
			// A pointer going up is still listed in this event, so it is skipped; lifting one of
			// two fingers then counts as only one side pressed.
			if (!(i == actionPerformedIndex && (actionPerformed == MotionEvent.ACTION_POINTER_UP || actionPerformed == MotionEvent.ACTION_UP))) {
		        // Example: on a 480-pixel-wide screen, x 100 counts as left and x 300 as right.
		        if ((int)event.getX(i) < screenWidth / 2) {
		        	isLeftPressed = true;
		        }
		        else {
		        	isRightPressed = true;
		        }
			}
		}
		isBothPressed = isLeftPressed && isRightPressed;
		
		// Transitions: idle with both halves pressed goes to hold; hold released early returns to
		// idle; ready released starts the run; running with both pressed stops; result only
		// mirrors the touch on the red light.
		if (timerStatus == TIMER_IDLE) {
			if (isBothPressed) {
				myPressTimer = 0;
				timerStatus = TIMER_PRESS_HOLD;
	    		showLight(true, false);
			}
		}
		else if (timerStatus == TIMER_PRESS_HOLD) {
			if (!isBothPressed) {
				timerStatus = TIMER_IDLE;
	    		showLight(false, false);
			}
		}
		else if (timerStatus == TIMER_READY_TO_START) {
			if (!isBothPressed) {
				doStart();
			}
		}
		else if (timerStatus == TIMER_RUNNING) {
			if (isBothPressed) {
				doStop();
			}
		}
		else if (timerStatus == TIMER_RESULT) {
			// In the result state the touch only drives the red light; leaving it needs doReset,
			// which here comes from the reset button.
			if (isBothPressed) {
				showLight(true, false);
			}
			else {
				showLight(false, false);
			}
		}
		
		// Always consumes the event so the rest of the gesture keeps coming to this handler.
		return true;
	}

	public void showLight(boolean redOn, boolean greenOn) {
		if (redOn) {
			((ImageView)findViewById(R.id.imageViewRed)).setImageResource(R.drawable.light_red_on);
		}
		else {
			((ImageView)findViewById(R.id.imageViewRed)).setImageResource(R.drawable.light_red_off);
		}

		if (greenOn) {
			((ImageView)findViewById(R.id.imageViewGreen)).setImageResource(R.drawable.light_green_on);
		}
		else {
			((ImageView)findViewById(R.id.imageViewGreen)).setImageResource(R.drawable.light_green_off);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// showDialog creates a dialog per id once and reuses it, so the address and checkbox
			// state are captured when it is first shown.
			case DIALOG_CONNECTION_ID: {
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup)findViewById(R.id.layout_root));
				
				// Show the address of the HTTP server on the wifi network
				WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// getIpAddress returns the IPv4 address packed in an int, which Formatter turns
				// into dotted form for the 8080 URL shown to the user.
				int ipAddress = wifiInfo.getIpAddress();
				String ip = Formatter.formatIpAddress(ipAddress);
				((CheckBox)layout.findViewById(R.id.checkBoxAllowConnection)).setChecked(allowConnection);
				((TextView)layout.findViewById(R.id.textViewDialog)).setText(getString(R.string.dialog_description) + "\nhttp://" + ip + ":8080");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(layout);
				// Not cancelable, so the positive button is the only way to dismiss it.
				builder.setTitle(R.string.dialog_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_btn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							dlg.dismiss();
						}
					});
				dialog = builder.create();
				break;
			}
			default:
				dialog = null;
				break;
		}
		return dialog;
	}
	
    /**
     * Serves one client at a time on port 8081: each line received gets a reply, and the client is
     * closed at end of input or on the line end before the next accept.
     */
    class TCPServerSocketThread extends Thread {
    	public TCPServerSocketThread() {
            super(new Runnable(){
            	public void run() {
                    try {
                        //Server is waiting for client here, if needed
                        serverSocket = new ServerSocket(8081);
                        while (true) {
                        	String str, outStr;
	                        Socket s = serverSocket.accept();
	                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	                        PrintWriter out = new PrintWriter(s.getOutputStream());
	                        boolean leaving = false;
	                        try {
		                        while (!s.isClosed()) {
		                            str = in.readLine();
		                            // Same ft,state,elapsed format as the HTTP time.txt response.
		                            outStr = "ft," + timerStatus + "," + timerTime;
		                            // A line containing policy-file-request gets the cross-domain
		                            // policy XML instead of a status line.
		                            if (str!=null && str.contains("policy-file-request")) {
		                            	outStr = "<cross-domain-policy><allow-access-from domain='*' to-ports='*' /></cross-domain-policy>"; 
		                            }
			                        out.println(outStr);
		                            out.flush();
		                            // The reply is written before this check, so the final end
		                            // line also receives a status line.
		                            if (str == null || str.equals("end")) {
		                            	break;
		                            }
		                        }
	                        } catch (IOException e) {
	                        	e.printStackTrace();
	                        }
	                        s.close();
	                        if (leaving) {
	                        	break;
	                        }
                        }
						serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            	}
            });
    	}
    }

    /**
     * Recursively copies an asset path into the app's files directory: AssetManager.list gives no
     * entries for a plain file, so an empty listing copies the file, otherwise the matching
     * directory is created and each child is handled the same way.
     */
    private void copyFileOrDir(String path) {
    	AssetManager assetManager = this.getAssets();
    	String assets[] = null;
    	try {
    		assets = assetManager.list(path);
    		if (assets.length == 0) {
    			copyFile(path);
    		} else {
    			String fullPath = "/data/data/" + this.getPackageName() + "/files/" + path;
    			File dir = new File(fullPath);
    			if (!dir.exists())
    				dir.mkdir();
    			for (int i = 0; i < assets.length; ++i) {
    				copyFileOrDir(path + "/" + assets[i]);
    			}
    		}
    	} catch (IOException ex) {
    		Log.e("tag", "I/O Exception", ex);
    	}
    }

    private void copyFile(String filename) {
    	AssetManager assetManager = this.getAssets();
    	
    	InputStream in = null;
    	OutputStream out = null;
    	try {
    		in = assetManager.open(filename);
    		String newFileName = "/data/data/" + this.getPackageName() + "/files/" + filename;
    		out = new FileOutputStream(newFileName);
    		
    		// Copies in 1 KB chunks until read returns -1 at end of stream.
    		byte[] buffer = new byte[1024];
    		int read;
    		while ((read = in.read(buffer)) != -1) {
    			out.write(buffer, 0, read);
    		}
    		in.close();
    		in = null;
    		out.flush();
    		out.close();
    		out = null;
    	} catch (Exception e) {
    		// Failures are only logged, so copyFileOrDir carries on with the next entry.
    		Log.e("tag", e.getMessage());
    	}
    	
    }
}
