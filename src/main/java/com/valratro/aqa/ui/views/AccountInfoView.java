package com.valratro.aqa.ui.views;

/**
 * The user's account data and push setting.
 */
public interface AccountInfoView extends BaseView {
    /**
     * isPushOn is the current push setting to display.
     */
    void setPushNotificationsStatus(boolean isPushOn);
}
