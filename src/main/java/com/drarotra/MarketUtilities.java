/*
 * Static helpers that each get the current activity from NativeUtilities. One reports whether a
 * package is installed, one launches an installed app or optionally opens its store page, and
 * open_market shows a store page. open_market tries store-app URIs before web URLs, reusing one
 * Intent and changing only its data URI after each ActivityNotFoundException.
 */
package com.drarotra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Helper class to perform common operations with the market
 */
public class MarketUtilities {

    public static boolean is_application_installed(String package_name)
    {
        PackageManager pm = NativeUtilities.get_activity().getPackageManager();
        boolean app_installed;
        try {
            // Flags 0 asks for basic package info only. A missing package throws
            // NameNotFoundException, which is mapped to false.
            app_installed = pm.getPackageInfo(package_name, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    public static void launch_application(String package_name, boolean open_market_if_not_installed, boolean is_amazon_store)
    {
        // Null when the package is not installed or has no launchable activity; both cases fall
        // through to the market branch.
        Intent intent = NativeUtilities.get_activity().getPackageManager().getLaunchIntentForPackage(package_name);
        if(intent != null) {
            // Start launching the application
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NativeUtilities.get_activity().startActivity(intent);
        } else {
            if(open_market_if_not_installed) {
                // Application isn't installed, open its market page
                open_market(package_name, is_amazon_store);
            }
        }
    }

    public static void open_market(String package_name, boolean is_amazon_store)
    {
        Intent view_market = new Intent();
        // SINGLE_TOP stops a second copy of the store page from being started when it is already
        // at the top of its task.
        view_market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        view_market.setAction(Intent.ACTION_VIEW);

        Activity activity = NativeUtilities.get_activity();
        // The Amazon order is the Amazon app, then the Play Store app, then the Amazon website.
        // The Play order is the Play app, then the Play website. The final website attempts are
        // not wrapped, so if nothing handles them the ActivityNotFoundException reaches the
        // caller.
        if (is_amazon_store) {
            // Try Amazon Store Client first
            try {
                view_market.setData(Uri.parse("amzn://apps/android?p=" + package_name));
                activity.startActivity(view_market);
            } catch (ActivityNotFoundException anf) {
                try {
                    view_market.setData(Uri.parse("market://details?id=" + package_name));
                    activity.startActivity(view_market);
                } catch (ActivityNotFoundException anf_market) {
                    // Fallback to Amazon Store Website
                    view_market.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + package_name));
                    activity.startActivity(view_market);
                }
            }
        } else {
            // Try Google Play Client first
            try {
                view_market.setData(Uri.parse("market://details?id=" + package_name));
                activity.startActivity(view_market);
            } catch (ActivityNotFoundException anf) {
                // Fallback to Google Play Website
                view_market.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
                activity.startActivity(view_market);
            }
        }
    }
}
