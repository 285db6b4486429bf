/*
 * Stand-in for Google's mobile ads request, which no registry here serves. It only carries what
 * the app sets on it; nothing is sent anywhere.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
