package com.garnebex.bart.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garnebex.bart.R;
import com.garnebex.bart.SuperApplication;

/**
 * One-time prompts whose state lives in the "VIRAL" preferences file.
 */
public class ExperienceUtils {
	/*-------------------------------------------------------------------
	 * Constants
	 */
	
	/** Viral Keys */
	private static final String
		DIALOG_KEY = "com.garnebex.bart.viral.dialogshown",
		SESSIONS_KEY = "com.garnebex.bart.viral.sessions",
		TIP_KEY = "com.garnebex.bart.tips.%s",
		VIRAL_PREFS = "VIRAL";
		
	/** Number of sessions to prompt for app rating */
	private static final int RATE_SESSIONS = 15;
	/** Google Play Rate URL */
	private static final String RATE_URL = "market://details?id=com.garnebex.bart";
    
	/*-------------------------------------------------------------------
	 * General Methods
	 */
    
    public static void checkRateDialog(Context context) {
		// Shown once the session count reaches 15. The flag is set right after show(), so the
		// dialog never returns, whatever button is pressed.
		int sessions = PreferenceUtils.getInt(VIRAL_PREFS, SESSIONS_KEY);
		if (sessions >= RATE_SESSIONS && !PreferenceUtils.getBoolean(VIRAL_PREFS, DIALOG_KEY)) {
			showRateDialog(context);
			PreferenceUtils.setBoolean(VIRAL_PREFS, DIALOG_KEY, true);
		}
    }
    
    /**
     * The resource id overloads resolve text through the application context.
     */
    public static void checkTip(String tag, int toastId) {
    	checkTip(tag, SuperApplication.getContext().getString(toastId));
    }
    
    public static void checkTip(String tag, int toastId, int duration) {
    	checkTip(tag, SuperApplication.getContext().getString(toastId), duration);
    }
    
    public static void checkTip(String tag, String toastMsg) {
    	checkTip(tag, toastMsg, Toast.LENGTH_SHORT);
    }
    
    /**
     * Checks whether the user has seen the tip toast; if not, will
     * display the toast and set to seen
     * @param tag - Tag to identify this tip toast
     * @param toastMsg - Message shown in the toast
     * @param duration - Toast duration
     */
    public static void checkTip(String tag, String toastMsg, int duration) {
    	// Each tag gets its own key, e.g. tag "map" maps to "com.garnebex.bart.tips.map". Each
    	// tip shows at most once while the stored flag remains.
    	if (!hasSeenTip(tag)) {
    		Toast.makeText(SuperApplication.getContext(), toastMsg, duration).show();
    		PreferenceUtils.setBoolean(VIRAL_PREFS, 
						 	  	  	   String.format(TIP_KEY, tag), 
						 	  	  	   true);
    	}
    }
    
    public static boolean hasSeenTip(String tag) {
    	return PreferenceUtils.getBoolean(VIRAL_PREFS,
									 	  String.format(TIP_KEY, tag));
    }
    
    public static void incrementSessions() {
		// A missing key reads as 0, so the first call stores 1.
		int sessions = PreferenceUtils.getInt(VIRAL_PREFS, SESSIONS_KEY);
		sessions += 1;
		PreferenceUtils.setInt(VIRAL_PREFS, SESSIONS_KEY, sessions);
    }
    
    public static void showRateDialog(final Context context) {
		final String appTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.rate_us, appTitle));
		builder.setMessage(context.getString(R.string.rate_message, appTitle));
		builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market: scheme is handed to whatever app on the device handles store links.
				intent.setData(Uri.parse(RATE_URL));
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app on this device handles store links.
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
    }
    
    public static void showShareDialog(Context context) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// share_text is formatted with the app name.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getString(R.string.app_name)));
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_title)));
    }
}
