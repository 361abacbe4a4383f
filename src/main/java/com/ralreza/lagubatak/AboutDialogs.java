package com.ralreza.lagubatak;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{
    /**
     * Returns the created dialog without showing it, so the caller must call show(). The title
     * formats the app name into the about title string.
     */
    static AlertDialog buildAboutDialog(Context context)
    {
        final String dialogTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The layout and the builder both use the themed wrapper, so the AboutDialog style applies
        // to the content and the dialog frame. The plain context is used only for string lookups.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView appVersion = (TextView)view.findViewById(R.id.app_version);
        if (appVersion != null) {
            // Html.fromHtml lets the format string carry markup. The version text is empty when
            // the package lookup fails.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        
        TextView appDeveloper = (TextView)view.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            // The line is set to VISIBLE here, so it shows whatever visibility the layout gives
            // it.
            appDeveloper.setVisibility(View.VISIBLE);
        }

        TextView buildVersion = (TextView)view.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        TextView copyright = (TextView)view.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        if (view.findViewById(R.id.about_separator) != null) {
            view.findViewById(R.id.about_separator).setVisibility(View.VISIBLE);
        }
        
        if (view.findViewById(R.id.about_andromo) != null) {
            view.findViewById(R.id.about_andromo).setVisibility(View.GONE);
        }

        // No logo
        View logo = view.findViewById(R.id.andromo_logo);
        if (logo != null) {
        	logo.setVisibility(View.GONE);
        }

        // No banner
        View banner = view.findViewById(R.id.andromo_banner);
        if (banner != null) {
        	banner.setVisibility(View.GONE);
        }

        // No custom text
        TextView customText = (TextView)view.findViewById(R.id.custom_text);
        if (customText != null) {
        	customText.setVisibility(View.GONE);
        }

        // No analytics notice
        Analytics.isEnabled();
        if (view.findViewById(R.id.analytics_notice) != null) {
        	view.findViewById(R.id.analytics_notice).setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(themedContext)
        		.setTitle(dialogTitle)
        		.setView(view)
        		.setPositiveButton(android.R.string.ok, null)
        		.setIcon(R.drawable.ic_launcher_icon)
        		.create();
        
        return dialog;
    }

    /**
     * Reads the installed versionName through the package manager. If NameNotFoundException is
     * thrown, the empty default is returned.
     */
    private static String getAppVersion(Context context)
    {
    	String appVersion = "";
    	try {
    		appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
    	}
    	catch(PackageManager.NameNotFoundException e) {
    		// Retain default appVersion
    	}
    	return appVersion;
    }
}
