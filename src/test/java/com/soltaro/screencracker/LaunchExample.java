/*
 * Resolves the package's launcher intent, loads the class its component names, and takes that
 * activity through Robolectric's setup (create, start, resume). It then prints the activity's
 * simple class name and asserts nothing.
 */
package com.soltaro.screencracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: plays the launcher's part under Robolectric and prints which activity came up. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity, so
		// the run fails instead of building the wrong type.
		Class<? extends Activity> named = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(named, launch).setup().get();
		System.out.println(activity.getClass().getSimpleName() + " came up");
	}
}
