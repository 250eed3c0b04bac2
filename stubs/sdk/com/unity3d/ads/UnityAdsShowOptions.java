// Stand-in for the Unity Ads SDK, which no registry serves.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
