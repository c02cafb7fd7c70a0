/*
 * Runs the ad consent flow and ends it by calling the callback's onComplete. requestConsent asks
 * for the current status for AppConfig.publisherId. A known status, or a location outside the EEA,
 * finishes at once. An unknown status for a request in or possibly in the EEA leads to
 * showConsentForm, which loads a form, shows it once loaded and finishes when it closes or fails.
 * The form is kept in a field so the load listener can show it.
 */
package com.dortalix.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.dortalix.interfaces.AdCallback;
import com.dortalix.gujaratikalakarapp.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
	private ConsentForm consentForm;
	private Context context;
	private AdCallback callback;

	public ConsentManager(Context context, AdCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	private void showForm() {
		// Guards against being called before showConsentForm has built the form.
		if (consentForm != null) {
			consentForm.show();
		}
	}

	public void requestConsent() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(context);
		String[] publisherIds = {AppConfig.publisherId};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				Log.d("consentStatus", consentStatus.toString());
				// User's consent status successfully updated.
				switch (consentStatus) {
					case PERSONALIZED:
					case NON_PERSONALIZED:
						callback.onComplete();
						break;
					case UNKNOWN:
						// Only an unknown status for a request located in the EEA, or of unknown
						// location, needs the form; any other location proceeds without asking.
						if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
							showConsentForm();
						} else {
							callback.onComplete();
						}
						break;
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// A failed update still completes, so the caller is not left waiting for consent.
				callback.onComplete();
			}
		});
	}

	public void showConsentForm() {
		// If the privacy URL string is malformed, the exception is only printed and the form is
		// built with a null URL.
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		consentForm = new ConsentForm.Builder(context, privacyUrl).withListener(new ConsentFormListener() {
			@Override
			public void onConsentFormLoaded() {
				// Consent form loaded successfully.
				showForm();
			}

			@Override
			public void onConsentFormError(String errorDescription) {
				Log.d("errorDescription", errorDescription);
				// Consent form error.
				callback.onComplete();
			}

			@Override
			public void onConsentFormOpened() {
			}

			@Override
			public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
				Log.d("consentStatus_form", consentStatus.toString());
				// Consent form was closed.
				callback.onComplete();
			}
		}).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
		consentForm.load();
	}

	public Boolean isEeaUser() {
		return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
	}
}
