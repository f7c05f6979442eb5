// Stand-in for the User Messaging Platform's ConsentForm. Consent is not rebuilt here: no form is
// ever required, so none shows.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
