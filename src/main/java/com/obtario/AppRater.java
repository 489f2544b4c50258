/*
 * Counts app launches and keeps the time of the first one in the private "apprater" preferences,
 * and shows a rating dialog once enough launches and days have passed. Each app_launched call
 * counts as one launch. showRateDialog writes through the caller's editor, so its buttons update
 * the same preferences. Rate now and never both set dontshowagain, which makes later calls return
 * at once. Later changes nothing, so the next launch asks again.
 */
package com.obtario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import net.translator.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {

	static final int DAYS_UNTIL_PROMPT = 3;
	static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been stored yet, so this call's time becomes the start of
		// the wait.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// The count is saved before the check and keeps growing past 7, so once both limits are
		// met every launch prompts until dontshowagain is set.
		editor.apply();

		// With DAYS_UNTIL_PROMPT 3 the wait is 3*24*60*60*1000 = 259,200,000 ms. The 24L keeps the
		// product in long.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, editor);
		}
	}

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.rate_message);
		builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName())));
				editor.putBoolean("dontshowagain", true).apply();
			}
		});
		builder.setNeutralButton(R.string.rate_later, null);
		builder.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean("dontshowagain", true).apply();
			}
		});
		builder.show();
	}

}
