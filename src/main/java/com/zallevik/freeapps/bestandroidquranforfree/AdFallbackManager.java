/*
 * Picks a fallback ad network and shows its ad inside a given view, and forwards activity
 * lifecycle events to whichever ad network instances exist. The network instances and the scan
 * position are static, so every manager and every activity shares them. showNextFallback advances
 * the shared index and scans forward up to fallbackLimit. resetFallbackIndex restarts that scan.
 * onActivityCreated, onActivityStarted and onActivityResumed are called from outside with the
 * current activity.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener
{ 
	@Override
	public final void showNextFallback(View containingView)
	{
		// A null view ends the call at once, before the shared index is advanced.
		if (containingView != null)
		{
         int scanIndex = currentFallbackIndex + 1;
         // The index is stored before the scan runs, so each call starts one past where the
         // previous call started, not past where its scan stopped. For example, from 0 the call
         // scans from 1 and leaves currentFallbackIndex at 1.
         currentFallbackIndex = scanIndex;
         AdNetwork fallbackNetwork;
         while (true)
         {
            // Passing fallbackLimit ends the scan with no network. With the limit of 7 and a start
            // of 1, indexes 1 through 7 are tried and the loop stops at 8.
            if (scanIndex > fallbackLimit)
            {
               fallbackNetwork = null;
               break;
            }
            // A network is picked only when fallbackEnabled is true and the index equals -1.
            // Because fallbackEnabled is the constant false, every index is skipped and the scan
            // always runs out past the limit.
            if (!fallbackEnabled || scanIndex != -1)
            {
               scanIndex++;
               continue;
            }
            // LeadBolt is created the first time it is picked and reused afterwards, which also
            // makes the lifecycle forwarding below reach it.
            if (leadBoltNetwork == null)
               leadBoltNetwork = new LeadBoltAdNetwork();
            fallbackNetwork = leadBoltNetwork;
            break;
         }
         // Let the chosen network report back to this manager.
         if (fallbackNetwork != null)
         {
            // Both fields are set before showAd, so the network already has its listener when it
            // displays.
            fallbackNetwork.fallbackListener = this;
            fallbackNetwork.fallback = true;
         }
         if (fallbackNetwork != null)
         {
         	// The ad view is looked up by the network's id inside containingView. If it is not
         	// found, nothing is shown and no further index is tried in this call.
         	View adView = ViewUtils.findView(containingView, fallbackNetwork.getAdViewId());
         	if (adView != null)
     		   {
	            fallbackNetwork.showAd(adView);
	            return;
     		   }
         }
		}
	}
  
	@Override
	public final void resetFallbackIndex()
	{
		// Restarting at 0 makes the next showNextFallback scan begin at index 1.
		currentFallbackIndex = 0;
	}

   /**
    * Forwards the event to each network field that is non-null, so networks never created get no
    * callbacks. onActivityStarted and onActivityResumed follow the same pattern.
    */
   static void onActivityCreated(Activity context)
   {
      if (bannerNetwork != null) bannerNetwork.onCreate(context);
      if (interstitialNetwork != null) interstitialNetwork.onCreate(context);
      if (videoNetwork != null) videoNetwork.onCreate(context);
      if (airpushNetwork != null) airpushNetwork.onCreate(context);
      if (mobFoxNetwork != null) mobFoxNetwork.onCreate(context);
      if (leadBoltNetwork != null) leadBoltNetwork.onCreate(context);
      if (millennialNetwork != null) millennialNetwork.onCreate(context);
      if (inMobiNetwork != null) inMobiNetwork.onCreate(context);
      if (admobNativeNetwork != null) admobNativeNetwork.onCreate(context);
      if (nullNetwork != null) nullNetwork.onCreate(context);
      if (greystripeNetwork != null) greystripeNetwork.onCreate(context);
      if (chartboostNetwork != null) chartboostNetwork.onCreate(context);
      if (playHavenNetwork != null) playHavenNetwork.onCreate(context);
   }

   static void onActivityStarted(Activity context)
   {
      if (bannerNetwork != null) bannerNetwork.onStart(context);
      if (interstitialNetwork != null) interstitialNetwork.onStart(context);
      if (videoNetwork != null) videoNetwork.onStart(context);
      if (airpushNetwork != null) airpushNetwork.onStart(context);
      if (mobFoxNetwork != null) mobFoxNetwork.onStart(context);
      if (leadBoltNetwork != null) leadBoltNetwork.onStart(context);
      if (millennialNetwork != null) millennialNetwork.onStart(context);
      if (inMobiNetwork != null) inMobiNetwork.onStart(context);
      if (admobNativeNetwork != null) admobNativeNetwork.onStart(context);
      if (nullNetwork != null) nullNetwork.onStart(context);
      if (greystripeNetwork != null) greystripeNetwork.onStart(context);
      if (chartboostNetwork != null) chartboostNetwork.onStart(context);
      if (playHavenNetwork != null) playHavenNetwork.onStart(context);
   }

   static void onActivityResumed(Activity context)
   {
      if (bannerNetwork != null) bannerNetwork.onResume(context);
      if (interstitialNetwork != null) interstitialNetwork.onResume(context);
      if (videoNetwork != null) videoNetwork.onResume(context);
      if (airpushNetwork != null) airpushNetwork.onResume(context);
      if (mobFoxNetwork != null) mobFoxNetwork.onResume(context);
      if (leadBoltNetwork != null) leadBoltNetwork.onResume(context);
      if (millennialNetwork != null) millennialNetwork.onResume(context);
      if (inMobiNetwork != null) inMobiNetwork.onResume(context);
      if (admobNativeNetwork != null) admobNativeNetwork.onResume(context);
      if (nullNetwork != null) nullNetwork.onResume(context);
      if (greystripeNetwork != null) greystripeNetwork.onResume(context);
      if (chartboostNetwork != null) chartboostNetwork.onResume(context);
      if (playHavenNetwork != null) playHavenNetwork.onResume(context);
   }

   static void releaseAdNetworks()
   {
   }

   static void onActivityStopped()
   {
   }

   /**
    * Static network instances outlive a single activity and are shared by every manager.
    */
   private static NullAdNetwork nullNetwork;
   private static AdMobNativeAdNetwork admobNativeNetwork; 
   private static InMobiAdNetwork inMobiNetwork;
   private static MillennialAdNetwork millennialNetwork;
   private static LeadBoltAdNetwork leadBoltNetwork;
   private static MobFoxAdNetwork mobFoxNetwork;
   private static AirpushAdNetwork airpushNetwork;
   private static VideoAdNetwork videoNetwork;
   private static InterstitialAdNetwork interstitialNetwork;
   private static BannerAdNetwork bannerNetwork;
   private static GreystripeAdNetwork greystripeNetwork;
   private static ChartboostAdNetwork chartboostNetwork;
   private static PlayHavenAdNetwork playHavenNetwork;
	private static final boolean fallbackEnabled = false;
	private static final boolean testMode = false;
	private static int bannerIndex = -1;
	private static int interstitialIndex = -1;
	private static int videoIndex = -1;
	private static int airpushIndex = -1;
	private static int mobFoxIndex = -1;
	private static int leadBoltIndex = 0;
	private static int millennialIndex = -1;
	private static int inMobiIndex = -1;
	private static int admobNativeIndex = -1;
	private static int greystripeIndex = -1;
	private static int chartboostIndex = -1;
	private static int playHavenIndex = -1;
	private static int vungleIndex = -1;
	private static int adColonyIndex = -1;
	private static int appLovinIndex = -1;
	private static int smaatoIndex = -1;
	private static int adWhirlIndex = -1;
	private static int flurryIndex = -1;
	private static int revmobIndex = -1;
	private static int tapjoyIndex = -1;
	private static int startAppIndex = -1;
	private static int unityIndex = -1;
	private static int heyzapIndex = -1;
	private static int mobileCoreIndex = -1;
	private static int amazonIndex = -1;
	private static int ironSourceIndex = -1;
	/**
	 * Shared scan position for showNextFallback; as a static int it starts at 0.
	 */
	private static int currentFallbackIndex;
	private static boolean adLoaded = false;
	/**
	 * Upper bound of the fallback scan: Math.max(0, 7) = 7 here, and it would still be 7 with
	 * fallbackEnabled true, since max(1, 7) = 7.
	 */
	private static final int fallbackLimit = Math.max(fallbackEnabled ? 1 : 0, 7);

}
