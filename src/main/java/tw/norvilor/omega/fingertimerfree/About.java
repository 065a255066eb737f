/*
 * Shows the about screen: a background image from assets, a credits block built as HTML with the
 * app name, the installed version name and two clickable links, plus buttons to share the app
 * through a chooser, open the paid version's store page, or close. Closing by button or back key
 * goes through the canGoToOtherActivity flag, which the first close clears and onResume sets
 * again, so repeated taps finish the activity and play the exit transition only once per visit.
 */
package tw.norvilor.omega.fingertimerfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends Activity {
	/**
	 * Cleared by the first close request, so later taps or back presses do nothing until onResume
	 * sets it again.
	 */
	public boolean canGoToOtherActivity = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
        // Load background image
    	Bitmap bgImg = OmegaUtil.getImageFromAssetFile(this, "aboutbg.png");        
        ImageView myImageView = (ImageView)findViewById(R.id.imageViewAboutBG);
        myImageView.setImageBitmap(bgImg);
        
        // Get the current version
        String v = "<b>" + getResources().getString(R.string.label_version) + ":</b> ";
        // If the package lookup fails, v keeps only the bold label with no version after it, and
        // the rest of the screen still builds.
        try {
        	PackageInfo packageInfo;
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			v += packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
        ((TextView)findViewById(R.id.textViewAbout2)).setText(Html.fromHtml(
        	  "<b><h1>" + getResources().getString(R.string.app_name) + "</h1></b>" + v + "<br><br>"
        	+ "<b>" + getResources().getString(R.string.label_presentedby) + ":</b> Example Apps<br><br>"
        	+ "<b>" + getResources().getString(R.string.label_programming) + " / " + getResources().getString(R.string.label_art) + ":</b> Jane Doe<br>"
        	+ "<b><font color=\"#FFFFFF\"><a href=\"http://www.exampleapps.example\"><br>" + getResources().getString(R.string.label_website) + "<br></a></font></b>"
        	+ "<b><font color=\"#FFFFFF\"><a href=\"market://search?q=Example Apps\"><br>" + getResources().getString(R.string.label_moreapps) + "<br></a></font></b>"
        ));
        ((TextView)findViewById(R.id.textViewAbout3)).setText(Html.fromHtml(
        	    "<b><font color=\"#FFFFFF\"><u>" + getResources().getString(R.string.label_sharetofriends) + "</u><br></font></b>"
            ));
        
        ((TextView)findViewById(R.id.textViewAbout2)).setMovementMethod(LinkMovementMethod.getInstance());
        
        
	}
	
	public void onResume() {
		super.onResume();
		// Re-arms closing each time the screen becomes visible again, for example after returning
		// from the share chooser or the store page.
		canGoToOtherActivity = true;
	}
	
	public void btnShareOnClick(View btnView) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
		// Four resource strings: the first three are joined by spaces and the fourth goes on its
		// own line after a newline.
		String shareText = getResources().getString(R.string.share_text1) + " "
						 + getResources().getString(R.string.share_text2) + " "
						 + getResources().getString(R.string.share_text3) + "\n"
						 + getResources().getString(R.string.share_text4);
		i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        // The chooser lists the apps that accept a plain-text ACTION_SEND and uses the share label
        // as its title.
        startActivity(Intent.createChooser(i, getResources().getString(R.string.label_sharetofriends)));
	}
	
	public void btnCloseOnClick(View btnView) {
        if (canGoToOtherActivity) {
	        canGoToOtherActivity = false;
			finish();
	    	// Called right after finish so the close plays the about-specific animations instead
	    	// of the default transition.
	    	overridePendingTransition(R.anim.aboutin, R.anim.aboutout);
		}
	}

	public void btnGoPaidVerOnClick(View btnView) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: URI asks the store app to open the page for the package id given here.
        intent.setData(Uri.parse("market://details?id=tw.norvilor.omega.fingertimer"));
        startActivity(intent);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean shouldFinishThis = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                shouldFinishThis = true;
                break;
        }
        // Back is consumed by returning true even when the flag is already cleared, so a second
        // press during closing never reaches the default handler; every other key goes to
        // Activity.
        if (shouldFinishThis) {
            if (canGoToOtherActivity) {
	            canGoToOtherActivity = false;
				finish();
		    	overridePendingTransition(R.anim.aboutin, R.anim.aboutout);
    		}
        	return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}
}
