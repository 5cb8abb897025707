/*
 * Lets the registration controller read name, surname and gender, warn about age, set the push
 * switch and close on success.
 */
package com.valratro.aqa.ui.views;

import com.valratro.aqa.domain.Gender;

/**
 * The registration / edit profile form.
 */
public interface RegisterView extends BaseView {
    void displayUnderAgeWarning();

    String getName();

    String getSurname();

    Gender getGender();

    void finishWithSuccess();

    void setPushNotificationsStatus(boolean isPushOn);
}
