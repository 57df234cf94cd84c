package com.welterex.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welterex.android.network.ApiRequest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: the app under Robolectric as its host (BaseApplication, then the launcher
 * SplashActivity), pointed at the gateway that -Dgateway.url names, else at a replacement it starts. It prints the
 * activity showing once the splash has handed over and the texts of its visible views. A launcher, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        String url = System.getProperty("gateway.url", "");
        if (url.isEmpty()) {
            url = AppHost.gateway().getGatewayUrl();
        }
        ApiRequest.BASE_URL = url;
        Activity showing = AppHost.start();
        AppHost.idle(1500);
        System.out.println("Showing: " + showing.getClass().getName());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        print(showing.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
