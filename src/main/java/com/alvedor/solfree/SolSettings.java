/*
 * Shows a portrait settings screen with two checkboxes that act as one-shot buttons. One resets
 * the best score to 0 and the other closes the screen. Both start unchecked on each open, and this
 * activity handles their changes. The best_score preference is removed from the visible category
 * but kept so its text can be set to "0", and the same value is written to the "SolSettings"
 * preferences file.
 */
package com.alvedor.solfree;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.Toast;

public class SolSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference bestScoreChk;
	private CheckBoxPreference exitChk;
	private EditTextPreference score;
	private PreferenceCategory catStyle;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.solsettings);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		bestScoreChk = (CheckBoxPreference) findPreference("best_score_chk");
		if (bestScoreChk != null) {
			bestScoreChk.setSummary(getResources().getString(
					R.string.pref_bestscore_summary)
					+ " " + Sol._bestScore);
			// Unchecked on every creation, so checking it always triggers the reset.
			bestScoreChk.setChecked(false);

			bestScoreChk.setOnPreferenceChangeListener(this);
		}
		exitChk = (CheckBoxPreference) findPreference("exit_chk");
		if (exitChk != null) {
			exitChk.setChecked(false);
			exitChk.setOnPreferenceChangeListener(this);
		}


		// best score
		catStyle = (PreferenceCategory) findPreference("cat_style");
		score = (EditTextPreference) findPreference("best_score");// pass key,
																	// not show
		if (catStyle != null && score != null) {
			// Removed from display only; the reference stays usable for setText below.
			catStyle.removePreference(score);
		}

		settings = getSharedPreferences("SolSettings", MODE_PRIVATE);
		// One editor is reused for every later commit.
		editor = settings.edit();
	}	

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof CheckBoxPreference) {
			if (preference.equals(bestScoreChk)) {
				Sol._bestScore = 0;
				bestScoreChk.setSummary(getResources().getString(
						R.string.pref_bestscore_summary)
						+ " " + Sol._bestScore);

				if (bestScoreChk != null)
					bestScoreChk.setEnabled(false);

				// "0" is written to both stores only when the hidden preference was found.
				if (score != null) {
					score.setText("0");
					editor.putString("best_score", "0");
					editor.commit();
				}


				// Returning true keeps the new checked state; the final false rejects changes from
				// any other preference.
				return true;
			}
			if (preference.equals(exitChk)) {


				if (exitChk != null)
					exitChk.setEnabled(false);

				finish();
				return true;
			}

		}
		return false;
	}
}
