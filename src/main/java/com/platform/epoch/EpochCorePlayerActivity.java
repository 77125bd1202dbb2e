package com.platform.epoch;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's player activity, which the push notification opens.
 */
public class EpochCorePlayerActivity extends UnityPlayerActivity {
}
