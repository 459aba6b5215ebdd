/* Stand-in for Google Play services' GooglePlayServicesAvailabilityException (a sign-in service, not rebuilt here). */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	public GooglePlayServicesAvailabilityException(String message, Intent intent) {
		super(message, intent);
	}
}
