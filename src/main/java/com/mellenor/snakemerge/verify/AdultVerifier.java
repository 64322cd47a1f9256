/*
 * Age verification contract. showVerify and updateVerifyInfo both answer through VerifyListener,
 * either with an adult type from the constants below and an age, or with a failure message.
 */
package com.mellenor.snakemerge.verify;

import android.content.Context;

public interface AdultVerifier {
    int NoneAdult = 0;
    int UnderAdult = 1;
    int OverAdult = 2;
    int NoneAge = -1;

    interface VerifyListener {
        void onVerifySuccess(int adultType, int age);

        void onFail(String msg);
    }

    void showVerify(Context context, VerifyListener listener);

    void updateVerifyInfo(Context context, VerifyListener listener);
}
