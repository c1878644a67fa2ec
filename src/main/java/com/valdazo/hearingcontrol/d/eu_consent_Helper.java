/*
 * Holds the key names under which ad settings are stored, and static fields that carry the values
 * loaded from them. The fields start empty and are shared by the whole process.
 */
package com.valdazo.hearingcontrol.d;

/**
 * FastSave keys of the ad settings, and the values that PlaySongActivity.onResume reads from them.
 */
public class eu_consent_Helper {

    public static final String banner_code = "banner_code";
    public static final String interstitial_code = "interstitial_code";
    public static final String native_code = "native_code";
    public static final String reward_code = "reward_code";
    public static final String open_code = "open_code";
    public static final String adtype = "adtype";
    public static final String pub_id_code = "pub_id_code";

    /**
     * Mutable and empty until assigned; code reading them first gets an empty string.
     */
    public static String admob_banner_ad_unit = "";
    public static String admob_interstial_ad_id = "";
    public static String ad_mob_native_ad_id = "";
    public static String ad_mob_reward_ad_id = "";
    public static String ad_mob_open_ad_id = "";
    public static String ad_type = "";
    public static String pub_id = "";
}
