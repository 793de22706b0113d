package at.velrelia.fcd_android_client;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: traffic message preferences read by FCDService and MapFragment.
 */
public class PrefActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_app);
	}
}
