package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper
{
	/**
	 * The same themed context is used for inflation and for the builder, so the frame and the
	 * content share one style. The OK button has a null listener, so pressing it only dismisses
	 * the dialog.
	 */
	static AlertDialog createAboutDialog(Context context)
	{
		// Create the dialog title
		String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		
		// Create the themed context
		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		
		// Inflate the content view
		View about = View.inflate(themedContext, R.layout.about_dialog, null);
		
		// App Version
		final TextView appVersion = (TextView) about.findViewById(R.id.app_version);
		// The version text is parsed by Html.fromHtml, so the resource string may carry markup. If
		// the package lookup fails, getAppVersion yields an empty version instead of throwing.
		if ( appVersion != null )
			appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,getAppVersion(context))));
		
		// App Developer
		final TextView appDeveloper = (TextView) about.findViewById(R.id.app_developer);
		if ( appDeveloper != null )
		{
			// The developer name is inserted as bold markup and then parsed, and the view is
			// forced visible whatever its default in the layout.
			appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by,"<b>Example Dev</b>")));
			appDeveloper.setVisibility(View.VISIBLE);
		}
		
		// Build Version
		final TextView buildVersion = (TextView) about.findViewById(R.id.build_version);
		// Unlike the version and developer lines, the build text is set as plain text with no HTML
		// parsing.
		if ( buildVersion != null )
			buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.2.0/319"));
		
		// Copyright
		final TextView copyright = (TextView) about.findViewById(R.id.copyright);
		if ( copyright != null )
			copyright.setText(context.getString(R.string.about_dialog_copyright, "2015"));
		
		// Display separator
		final View separator = about.findViewById(R.id.about_separator);
		if ( separator != null )
			separator.setVisibility(View.VISIBLE);
		
		// Hide Andromo info
		final View andromo = about.findViewById(R.id.about_andromo);
		// These views are set to GONE rather than INVISIBLE, so they also give up their layout
		// space.
		if ( andromo != null )
			andromo.setVisibility(View.GONE);
		final View andromoLogo = about.findViewById(R.id.andromo_logo);
		if ( andromoLogo != null )
			andromoLogo.setVisibility(View.GONE);
		final View andromoBanner = about.findViewById(R.id.andromo_banner);
		if ( andromoBanner != null )
			andromoBanner.setVisibility(View.GONE);
		final TextView andromoText = (TextView) about.findViewById(R.id.custom_text);
		if ( andromoText != null )
			andromoText.setVisibility(View.GONE);
		
		// Show the analytics notice depending on the analytics pref
		final View analyticsNotice = about.findViewById(R.id.analytics_notice);
		// Visibility follows readAnalyticsPref at the moment the dialog is built;
		// updateAnalyticsNotice repeats the same test later.
		if ( analyticsNotice != null )
			analyticsNotice.setVisibility(Analytics.readAnalyticsPref(context) ? View.VISIBLE : View.GONE);
		
		// Send tracker the "Shown" event
		Analytics.sendEvent("About Dialog", "Shown", null);
		
		// Create the dialog
		return new AlertDialog.Builder(themedContext)
			.setTitle(title)
			.setView(about)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon)
			.create();
	}

	/**
	 * Nothing happens unless isAnalyticsEnabled is true, so while analytics is disabled the notice
	 * keeps whatever visibility it already had.
	 */
	static void updateAnalyticsNotice(Dialog dialog) 
	{
		if ( Analytics.isAnalyticsEnabled() )
		{
			final View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
			if ( analyticsNotice != null )
				analyticsNotice.setVisibility(Analytics.readAnalyticsPref(dialog.getContext()) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Reads versionName of this app's own package. A NameNotFoundException is swallowed, and the
	 * initial empty string is returned instead.
	 */
	private static String getAppVersion(Context context)
	{
		// Get app version from package manager
		String appVersion = "";
		try 
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			appVersion = packageInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {}
		
		return appVersion;
	}
}
