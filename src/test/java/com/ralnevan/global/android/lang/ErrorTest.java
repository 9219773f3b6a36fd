/*
 * Robolectric tests of the SDK's Error type. The first checks that an Error put in an Intent extra
 * keeps its code and description through a Parcel round trip. The second checks that codes are
 * ErrorMap ordinals, while a ServerError keeps the HTTP status it was given.
 */
package com.ralnevan.global.android.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {

    @Test
    public void errorSurvivesATripThroughAnIntent() {
        Intent sent = new Intent("transactionActivityComplete")
                .putExtra("error", (android.os.Parcelable) new Error(ErrorMap.BANK_ERROR_DEAD_TRANSACTION));
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The Parcel is rewound to 0 so reading starts at the first byte written.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without Error's class loader, reading the extra could not resolve the Error class while
        // unparceling.
        received.setExtrasClassLoader(Error.class.getClassLoader());

        Error error = received.getParcelableExtra("error");
        assertEquals(ErrorMap.BANK_ERROR_DEAD_TRANSACTION.getCode(), error.getCode());
        assertEquals(ErrorMap.BANK_ERROR_DEAD_TRANSACTION.getDescription(), error.getDescription());
    }

    @Test
    public void codesAreTheOrdinalsThatCallersCompare() {
        assertEquals(ErrorMap.NO_AUTH_TOKEN.ordinal(), new Error(ErrorMap.NO_AUTH_TOKEN).getCode());
        assertNotEquals(ErrorMap.NO_AUTH_TOKEN.ordinal(), new Error(ErrorMap.NETWORK_UNAVAILABLE).getCode());
        // A ServerError's code is the status it was built with, 401 here, and not an ErrorMap
        // ordinal.
        assertEquals(401, new ServerError(401, "{}", null).getCode());
    }
}
