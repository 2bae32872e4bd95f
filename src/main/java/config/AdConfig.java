/*
 * Holds ad settings as plain mutable fields with one getter and one setter each, plus two fixed
 * country sets. Nothing is validated or converted: every setter stores its argument as given.
 * Until a setter runs, the IDs read as null, the flags as false and the numbers as 0. Only the
 * static sets are shared; each instance has its own field values.
 */
package config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdConfig {
    /**
     * Wrapped as unmodifiable, so add or remove throws UnsupportedOperationException. Lookups are
     * case-sensitive: a code must be upper case, and "us" is not found.
     */
    public static final Set<String> TIER1_COUNTRIES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "US", "GB", "CA", "AU", "NZ", "IE", "DE", "AT", "CH", "NL", "BE", "LU", "FR", "DK", "NO", "SE", "FI",
            "IS", "JP")));
    /**
     * Shares no code with TIER1_COUNTRIES, so a country is in at most one of the two sets; a
     * country in neither set belongs to no tier here.
     */
    public static final Set<String> TIER2_COUNTRIES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "IT", "ES", "PT", "GR", "PL", "CZ", "SK", "SI", "HU", "EE", "LV", "LT", "IL", "KR", "SG", "HK", "TW",
            "AE", "SA", "QA", "KW")));

    /**
     * IDs are plain strings; an unset one stays null, and the setters also accept null or empty
     * values.
     */
    private String admobId;
    private String admobBannerId;
    private String interstitialId;
    private String admobRewardedId;
    private String ironSourceId;
    private String appodealId;
    private String startAppId;
    /**
     * Flags default to false, so a switch left unset reads as off.
     */
    private boolean npaEnabled;
    private boolean forceCT;
    private boolean ironSourceForceCT;
    private boolean splashOnOpenEnabled;
    private boolean splashOnExitEnabled;
    /**
     * Numeric settings are longs with no range check; zero and negative values are stored as they
     * come.
     */
    private long splashOnResumeFreq;
    private long bannerPreventTime;
    private long bannerClickRate;
    private long admobMinTier;
    /**
     * Kept as a plain count; nothing here converts it to another unit.
     */
    private long admobCooldownMinutes;
    /**
     * These per-network switches are independent of the ID strings above, so a network can be
     * enabled while its ID is still null.
     */
    private boolean admobEnabled;
    private boolean ironSourceEnabled;
    private boolean startAppEnabled;
    private boolean appodealEnabled;

    public String getAdmobId() {
        return admobId;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public String getAdmobBannerId() {
        return admobBannerId;
    }

    public void setAdmobBannerId(String admobBannerId) {
        this.admobBannerId = admobBannerId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public String getAdmobRewardedId() {
        return admobRewardedId;
    }

    public void setAdmobRewardedId(String admobRewardedId) {
        this.admobRewardedId = admobRewardedId;
    }

    public String getIronSourceId() {
        return ironSourceId;
    }

    public void setIronSourceId(String ironSourceId) {
        this.ironSourceId = ironSourceId;
    }

    public String getAppodealId() {
        return appodealId;
    }

    public void setAppodealId(String appodealId) {
        this.appodealId = appodealId;
    }

    public String getStartAppId() {
        return startAppId;
    }

    public void setStartAppId(String startAppId) {
        this.startAppId = startAppId;
    }

    public boolean isNpaEnabled() {
        return npaEnabled;
    }

    public void setNpaEnabled(boolean npaEnabled) {
        this.npaEnabled = npaEnabled;
    }

    /**
     * Reads forceCT, so setForceCT is the setter that pairs with this getter despite the different
     * names.
     */
    public boolean isAdCtrEnabled() {
        return forceCT;
    }

    public void setForceCT(boolean forceCT) {
        this.forceCT = forceCT;
    }

    /**
     * Reads ironSourceForceCT, the value stored by setIronSourceForceCT.
     */
    public boolean isIronSourceCtEnabled() {
        return ironSourceForceCT;
    }

    public void setIronSourceForceCT(boolean ironSourceForceCT) {
        this.ironSourceForceCT = ironSourceForceCT;
    }

    public boolean isSplashOnOpenEnabled() {
        return splashOnOpenEnabled;
    }

    public void setSplashOnOpenEnabled(boolean splashOnOpenEnabled) {
        this.splashOnOpenEnabled = splashOnOpenEnabled;
    }

    public boolean isSplashOnExitEnabled() {
        return splashOnExitEnabled;
    }

    public void setSplashOnExitEnabled(boolean splashOnExitEnabled) {
        this.splashOnExitEnabled = splashOnExitEnabled;
    }

    public long getSplashOnResumeFreq() {
        return splashOnResumeFreq;
    }

    public void setSplashOnResumeFreq(long splashOnResumeFreq) {
        this.splashOnResumeFreq = splashOnResumeFreq;
    }

    public long getBannerPreventTime() {
        return bannerPreventTime;
    }

    public void setBannerPreventTime(long bannerPreventTime) {
        this.bannerPreventTime = bannerPreventTime;
    }

    public long getBannerClickRate() {
        return bannerClickRate;
    }

    public void setBannerClickRate(long bannerClickRate) {
        this.bannerClickRate = bannerClickRate;
    }

    /**
     * Stored as a plain long; nothing in this class ties it to the tier sets above.
     */
    public long getAdmobMinTier() {
        return admobMinTier;
    }

    public void setAdmobMinTier(long admobMinTier) {
        this.admobMinTier = admobMinTier;
    }

    public long getAdmobCooldownMinutes() {
        return admobCooldownMinutes;
    }

    public void setAdmobCooldownMinutes(long admobCooldownMinutes) {
        this.admobCooldownMinutes = admobCooldownMinutes;
    }

    public boolean isAdmobEnabled() {
        return admobEnabled;
    }

    public void setAdmobEnabled(boolean admobEnabled) {
        this.admobEnabled = admobEnabled;
    }

    public boolean isIronSourceEnabled() {
        return ironSourceEnabled;
    }

    public void setIronSourceEnabled(boolean ironSourceEnabled) {
        this.ironSourceEnabled = ironSourceEnabled;
    }

    public boolean isStartAppEnabled() {
        return startAppEnabled;
    }

    public void setStartAppEnabled(boolean startAppEnabled) {
        this.startAppEnabled = startAppEnabled;
    }

    public boolean isAppodealEnabled() {
        return appodealEnabled;
    }

    public void setAppodealEnabled(boolean appodealEnabled) {
        this.appodealEnabled = appodealEnabled;
    }
}
