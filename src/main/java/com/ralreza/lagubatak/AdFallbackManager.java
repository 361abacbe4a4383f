/*
 * Keeps fifteen ad network slots in static fields shared by every instance and forwards Activity
 * create, resume and pause events to whichever slots are non-null. It also walks a fallback index
 * whenever it is asked for the next network. loadNextFallbackNetwork advances currentFallbackIndex
 * and may lazily create the LeadBoltNetwork. It marks the chosen network with this manager as its
 * fallback listener, finds that network's ad view under the given container and calls canShowIn.
 * With fallbackEnabled false, no network is picked and only the index moves. resetFallbackIndex
 * rewinds the walk to its start.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {

	/**
	 * The fifteen static slots start null. Of them, the code here assigns only fallbackNetwork7,
	 * so the dispatch methods skip every other slot.
	 */
	private static FirstFallbackNetwork fallbackNetwork1;

	private static SecondFallbackNetwork fallbackNetwork2;

	private static ThirdFallbackNetwork fallbackNetwork3;

	private static FourthFallbackNetwork fallbackNetwork4;

	private static FifthFallbackNetwork fallbackNetwork5;

	private static SixthFallbackNetwork fallbackNetwork6;

	private static LeadBoltNetwork fallbackNetwork7;

	private static EighthFallbackNetwork fallbackNetwork8;

	private static NinthFallbackNetwork fallbackNetwork9;

	private static TenthFallbackNetwork fallbackNetwork10;

	private static NoOpAdNetwork fallbackNetwork11;

	private static TwelfthFallbackNetwork fallbackNetwork12;

	private static ThirteenthFallbackNetwork fallbackNetwork13;

	private static FourteenthFallbackNetwork fallbackNetwork14;

	private static FifteenthFallbackNetwork fallbackNetwork15;

	/**
	 * This is a compile-time false, so the selection branch in loadNextFallbackNetwork never runs.
	 */
	private static final boolean fallbackEnabled = false;

	/**
	 * Starts at 0 and moves forward one step per loadNextFallbackNetwork call that has a non-null
	 * view. resetFallbackIndex puts it back to 0.
	 */
	private static int currentFallbackIndex;

	private static final boolean debugLogging = false;
	
	/**
	 * Evaluates to 9 whether fallbackEnabled is true (max(1, 9)) or false (max(0, 9)). It is the
	 * last index the selection loop tries.
	 */
	private static final int maxFallbackIndex = Math.max(fallbackEnabled ? 1 : 0, 9);
	
	private static int networkIndexC = -1;
	private static int networkIndexD = -1;
	private static int networkIndexE = -1;
	private static int networkIndexF = -1;
	private static int networkIndexG = -1;
	private static int networkIndexH = -1;
	private static int networkIndexI = 0;
	private static int networkIndexJ = -1;
	private static int networkIndexK = -1;
	private static int networkIndexL = -1;
	private static int networkIndexM = -1;
	private static int networkIndexN = -1;
	private static int networkIndexO = -1;
	private static int networkIndexP = -1;
	private static int networkIndexQ = -1;
	private static int networkIndexR = -1;
	private static int networkIndexS = -1;
	private static int networkIndexT = -1;
	private static int networkIndexU = -1;
	private static int networkIndexV = -1;
	private static int networkIndexW = -1;
	private static int networkIndexX2 = -1;
	private static int networkIndexY = -1;
	private static int networkIndexZ = -1;
	private static int networkIndexA = -1;
	private static int networkIndexBig = -1;
	private static int networkIndexCap = -1;
	private static int networkIndexDap = -1;
	private static int networkIndexEap = -1;
	private static int networkIndexFap = -1;
	private static boolean fallbackActive = false;

	/**
	 * Calls onActivityCreate on each non-null slot in order 1 through 15. An exception thrown by
	 * one slot stops the calls to later slots.
	 */
	static void dispatchCreate(Activity activity) {
		if (fallbackNetwork1 != null) {
			fallbackNetwork1.onActivityCreate(activity);
		}
		if (fallbackNetwork2 != null) {
			fallbackNetwork2.onActivityCreate(activity);
		}
		if (fallbackNetwork3 != null) {
			fallbackNetwork3.onActivityCreate(activity);
		}
		if (fallbackNetwork4 != null) {
			fallbackNetwork4.onActivityCreate(activity);
		}
		if (fallbackNetwork5 != null) {
			fallbackNetwork5.onActivityCreate(activity);
		}
		if (fallbackNetwork6 != null) {
			fallbackNetwork6.onActivityCreate(activity);
		}
		if (fallbackNetwork7 != null) {
			fallbackNetwork7.onActivityCreate(activity);
		}
		if (fallbackNetwork8 != null) {
			fallbackNetwork8.onActivityCreate(activity);
		}
		if (fallbackNetwork9 != null) {
			fallbackNetwork9.onActivityCreate(activity);
		}
		if (fallbackNetwork10 != null) {
			fallbackNetwork10.onActivityCreate(activity);
		}
		if (fallbackNetwork11 != null) {
			fallbackNetwork11.onActivityCreate(activity);
		}
		if (fallbackNetwork12 != null) {
			fallbackNetwork12.onActivityCreate(activity);
		}
		if (fallbackNetwork13 != null) {
			fallbackNetwork13.onActivityCreate(activity);
		}
		if (fallbackNetwork14 != null) {
			fallbackNetwork14.onActivityCreate(activity);
		}
		if (fallbackNetwork15 != null) {
			fallbackNetwork15.onActivityCreate(activity);
		}
	}

	/**
	 * Copies each non-null slot into a local of its declared type but calls nothing on it, so no
	 * state changes.
	 */
	static void validateNetworks() {
		if (fallbackNetwork1 != null) {
			FirstFallbackNetwork network1 = fallbackNetwork1;
		}
		if (fallbackNetwork2 != null) {
			SecondFallbackNetwork network2 = fallbackNetwork2;
		}
		if (fallbackNetwork3 != null) {
			ThirdFallbackNetwork network3 = fallbackNetwork3;
		}
		if (fallbackNetwork4 != null) {
			FourthFallbackNetwork network4 = fallbackNetwork4;
		}
		if (fallbackNetwork5 != null) {
			FifthFallbackNetwork network5 = fallbackNetwork5;
		}
		if (fallbackNetwork6 != null) {
			SixthFallbackNetwork network6 = fallbackNetwork6;
		}
		if (fallbackNetwork7 != null) {
			LeadBoltNetwork network7 = fallbackNetwork7;
		}
		if (fallbackNetwork8 != null) {
			EighthFallbackNetwork network8 = fallbackNetwork8;
		}
		if (fallbackNetwork9 != null) {
			NinthFallbackNetwork network9 = fallbackNetwork9;
		}
		if (fallbackNetwork10 != null) {
			TenthFallbackNetwork network10 = fallbackNetwork10;
		}
		if (fallbackNetwork11 != null) {
			NoOpAdNetwork network11 = fallbackNetwork11;
		}
		if (fallbackNetwork12 != null) {
			TwelfthFallbackNetwork network12 = fallbackNetwork12;
		}
		if (fallbackNetwork13 != null) {
			ThirteenthFallbackNetwork network13 = fallbackNetwork13;
		}
		if (fallbackNetwork14 != null) {
			FourteenthFallbackNetwork network14 = fallbackNetwork14;
		}
		if (fallbackNetwork15 != null) {
			FifteenthFallbackNetwork network15 = fallbackNetwork15;
		}
	}

	/**
	 * Uses the same slot order and null checks as dispatchCreate, forwarding onActivityResume.
	 */
	static void dispatchResume(Activity activity) {
		if (fallbackNetwork1 != null) {
			fallbackNetwork1.onActivityResume(activity);
		}
		if (fallbackNetwork2 != null) {
			fallbackNetwork2.onActivityResume(activity);
		}
		if (fallbackNetwork3 != null) {
			fallbackNetwork3.onActivityResume(activity);
		}
		if (fallbackNetwork4 != null) {
			fallbackNetwork4.onActivityResume(activity);
		}
		if (fallbackNetwork5 != null) {
			fallbackNetwork5.onActivityResume(activity);
		}
		if (fallbackNetwork6 != null) {
			fallbackNetwork6.onActivityResume(activity);
		}
		if (fallbackNetwork7 != null) {
			fallbackNetwork7.onActivityResume(activity);
		}
		if (fallbackNetwork8 != null) {
			fallbackNetwork8.onActivityResume(activity);
		}
		if (fallbackNetwork9 != null) {
			fallbackNetwork9.onActivityResume(activity);
		}
		if (fallbackNetwork10 != null) {
			fallbackNetwork10.onActivityResume(activity);
		}
		if (fallbackNetwork11 != null) {
			fallbackNetwork11.onActivityResume(activity);
		}
		if (fallbackNetwork12 != null) {
			fallbackNetwork12.onActivityResume(activity);
		}
		if (fallbackNetwork13 != null) {
			fallbackNetwork13.onActivityResume(activity);
		}
		if (fallbackNetwork14 != null) {
			fallbackNetwork14.onActivityResume(activity);
		}
		if (fallbackNetwork15 != null) {
			fallbackNetwork15.onActivityResume(activity);
		}
	}

	/**
	 * Has the same body as validateNetworks: local copies only, with no calls.
	 */
	static void verifyNetworks() {
		if (fallbackNetwork1 != null) {
			FirstFallbackNetwork network1 = fallbackNetwork1;
		}
		if (fallbackNetwork2 != null) {
			SecondFallbackNetwork network2 = fallbackNetwork2;
		}
		if (fallbackNetwork3 != null) {
			ThirdFallbackNetwork network3 = fallbackNetwork3;
		}
		if (fallbackNetwork4 != null) {
			FourthFallbackNetwork network4 = fallbackNetwork4;
		}
		if (fallbackNetwork5 != null) {
			FifthFallbackNetwork network5 = fallbackNetwork5;
		}
		if (fallbackNetwork6 != null) {
			SixthFallbackNetwork network6 = fallbackNetwork6;
		}
		if (fallbackNetwork7 != null) {
			LeadBoltNetwork network7 = fallbackNetwork7;
		}
		if (fallbackNetwork8 != null) {
			EighthFallbackNetwork network8 = fallbackNetwork8;
		}
		if (fallbackNetwork9 != null) {
			NinthFallbackNetwork network9 = fallbackNetwork9;
		}
		if (fallbackNetwork10 != null) {
			TenthFallbackNetwork network10 = fallbackNetwork10;
		}
		if (fallbackNetwork11 != null) {
			NoOpAdNetwork network11 = fallbackNetwork11;
		}
		if (fallbackNetwork12 != null) {
			TwelfthFallbackNetwork network12 = fallbackNetwork12;
		}
		if (fallbackNetwork13 != null) {
			ThirteenthFallbackNetwork network13 = fallbackNetwork13;
		}
		if (fallbackNetwork14 != null) {
			FourteenthFallbackNetwork network14 = fallbackNetwork14;
		}
		if (fallbackNetwork15 != null) {
			FifteenthFallbackNetwork network15 = fallbackNetwork15;
		}
	}

	/**
	 * Uses the same slot order and null checks as dispatchCreate, forwarding onActivityPause.
	 */
	static void dispatchPause(Activity activity) {
		if (fallbackNetwork1 != null) {
			fallbackNetwork1.onActivityPause(activity);
		}
		if (fallbackNetwork2 != null) {
			fallbackNetwork2.onActivityPause(activity);
		}
		if (fallbackNetwork3 != null) {
			fallbackNetwork3.onActivityPause(activity);
		}
		if (fallbackNetwork4 != null) {
			fallbackNetwork4.onActivityPause(activity);
		}
		if (fallbackNetwork5 != null) {
			fallbackNetwork5.onActivityPause(activity);
		}
		if (fallbackNetwork6 != null) {
			fallbackNetwork6.onActivityPause(activity);
		}
		if (fallbackNetwork7 != null) {
			fallbackNetwork7.onActivityPause(activity);
		}
		if (fallbackNetwork8 != null) {
			fallbackNetwork8.onActivityPause(activity);
		}
		if (fallbackNetwork9 != null) {
			fallbackNetwork9.onActivityPause(activity);
		}
		if (fallbackNetwork10 != null) {
			fallbackNetwork10.onActivityPause(activity);
		}
		if (fallbackNetwork11 != null) {
			fallbackNetwork11.onActivityPause(activity);
		}
		if (fallbackNetwork12 != null) {
			fallbackNetwork12.onActivityPause(activity);
		}
		if (fallbackNetwork13 != null) {
			fallbackNetwork13.onActivityPause(activity);
		}
		if (fallbackNetwork14 != null) {
			fallbackNetwork14.onActivityPause(activity);
		}
		if (fallbackNetwork15 != null) {
			fallbackNetwork15.onActivityPause(activity);
		}
	}

	static void releaseNetworks() {
	}

	/**
	 * Rewinds the walk, so the next loadNextFallbackNetwork call starts from index 1.
	 */
	@Override
	public final void resetFallbackIndex() {
		currentFallbackIndex = 0;
	}
	
	/**
	 * Moves to the next fallback slot for the given activity and ad container. The chosen network,
	 * if there is one, is asked to show itself in its own ad view.
	 */
	@Override
	public final void loadNextFallbackNetwork(Activity activity, View view) {
		// A null container returns before the index moves.
		if (view == null) {
			return;
		}
		AdNetwork network = null;
		// Trace after a reset: index becomes 1, is stored, and the loop tries 1 through 9. Because
		// the stored index starts at 0 and only grows, index never equals -1.
		int index = currentFallbackIndex + 1;
		currentFallbackIndex = index;
		for (; index <= AdFallbackManager.maxFallbackIndex; index++) {
			// A network is only chosen while fallback is enabled
			if (fallbackEnabled && (index == -1)) {
				// Storing the loop position here lets the next call resume after the slot just
				// chosen.
				currentFallbackIndex = index;
				// The LeadBoltNetwork is built once and reused on later calls.
				if (fallbackNetwork7 == null) {
					fallbackNetwork7 = new LeadBoltNetwork();
				}
				network = fallbackNetwork7;
				break;
			}
		}
		// The listener and fallbackMode are set before canShowIn runs below, so the network
		// already carries them during that call.
		if (network != null) {
			network.fallbackListener = this;
			network.fallbackMode = true;
		}
		if (network != null) {
			// The ad view is looked up by the network's id under the given container. If none
			// matches, canShowIn is not called. Its boolean result is never read.
			View adView = AdViewLocator.findAdView(view, network.getNetworkId());
			if (adView != null) {
				network.canShowIn(activity, adView);
			}
		}
	}
	
}
