/*
 * Wraps another PackageManager and forwards every call to it, changing only the ApplicationInfo
 * returned by getApplicationInfo, getApplicationInfoAsUser and getActivityInfo. Those three pass
 * base's result through withLibDir, which returns a copy whose nativeLibraryDir is libDir and
 * leaves base's object alone. All other methods return base's answer as is, so an ApplicationInfo
 * reached any other way, such as inside a PackageInfo, a ResolveInfo or the installed application
 * list, still names base's folder. The two fields are set once in the constructor and never
 * change, and no call order is needed.
 */
package com.duowan.mcbox.zaltalix.netcraft_launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstantAppInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.IntentFilterVerificationInfo;
import android.content.pm.KeySet;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VerifierDeviceIdentity;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.UserHandle;
import android.os.storage.VolumeInfo;

import java.util.List;

/**
 * The app's package manager as the Netcraft game sees it: every answer is the app's own, except
 * that application info names the folder where the game's native libraries were installed as the
 * native library folder, so that the native activity loads them from there.
 */
public class PathPackageManager extends PackageManager {
    /**
     * Receives every call; its answers are returned unchanged except where withLibDir is applied.
     */
    private final PackageManager base;
    /**
     * The folder written into nativeLibraryDir of each rewritten ApplicationInfo; it is stored as
     * given, with no check made on it here.
     */
    private final String libDir;

    /**
     * Both values are fixed here and the wrapper holds no other state, so one instance can answer
     * any number of calls.
     */
    public PathPackageManager(PackageManager base, String libDir) {
        this.base = base;
        this.libDir = libDir;
    }

    /**
     * Works on a copy, so the object base returned keeps its own native library folder and only
     * callers of this wrapper see libDir.
     */
    private ApplicationInfo withLibDir(ApplicationInfo info) {
        ApplicationInfo copy = new ApplicationInfo(info);
        // Only this field is replaced; sourceDir, dataDir and the rest stay as base reported them,
        // so a lookup comes back with libDir and the same sourceDir as before.
        copy.nativeLibraryDir = libDir;
        return copy;
    }

    /**
     * Passed through untouched: the applicationInfo inside the returned PackageInfo still names
     * base's native library folder, not libDir.
     */
    @Override
    public PackageInfo getPackageInfo(String p0, int p1) throws NameNotFoundException {
        return base.getPackageInfo(p0, p1);
    }

    /**
     * Works like the String overload but is keyed by a VersionedPackage; a NameNotFoundException
     * from base reaches the caller as is.
     */
    @Override
    public PackageInfo getPackageInfo(VersionedPackage p0, int p1) throws NameNotFoundException {
        return base.getPackageInfo(p0, p1);
    }

    /**
     * Per-user variant: p2 goes to base as the user, and the result is not rewritten either.
     */
    @Override
    public PackageInfo getPackageInfoAsUser(String p0, int p1, int p2) throws NameNotFoundException {
        return base.getPackageInfoAsUser(p0, p1, p2);
    }

    /**
     * The two name-mapping calls pass the array to base and return its result directly.
     */
    @Override
    public String[] currentToCanonicalPackageNames(String[] p0) {
        return base.currentToCanonicalPackageNames(p0);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] p0) {
        return base.canonicalToCurrentPackageNames(p0);
    }

    /**
     * Launch intents come from base, so they point at the components base knows and are unaffected
     * by libDir.
     */
    @Override
    public Intent getLaunchIntentForPackage(String p0) {
        return base.getLaunchIntentForPackage(p0);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String p0) {
        return base.getLeanbackLaunchIntentForPackage(p0);
    }

    @Override
    public Intent getCarLaunchIntentForPackage(String p0) {
        return base.getCarLaunchIntentForPackage(p0);
    }

    /**
     * Group ids are forwarded; the library folder has no part in them.
     */
    @Override
    public int[] getPackageGids(String p0) throws NameNotFoundException {
        return base.getPackageGids(p0);
    }

    @Override
    public int[] getPackageGids(String p0, int p1) throws NameNotFoundException {
        return base.getPackageGids(p0, p1);
    }

    /**
     * p1 carries flags to base; a missing package raises NameNotFoundException there, not here.
     */
    @Override
    public int getPackageUid(String p0, int p1) throws NameNotFoundException {
        return base.getPackageUid(p0, p1);
    }

    @Override
    public int getPackageUidAsUser(String p0, int p1) throws NameNotFoundException {
        return base.getPackageUidAsUser(p0, p1);
    }

    @Override
    public int getPackageUidAsUser(String p0, int p1, int p2) throws NameNotFoundException {
        return base.getPackageUidAsUser(p0, p1, p2);
    }

    /**
     * Permission lookups and queries from here down are pure forwards that return base's values.
     */
    @Override
    public PermissionInfo getPermissionInfo(String p0, int p1) throws NameNotFoundException {
        return base.getPermissionInfo(p0, p1);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String p0, int p1) throws NameNotFoundException {
        return base.queryPermissionsByGroup(p0, p1);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return base.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return base.isWirelessConsentModeEnabled();
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String p0, int p1) throws NameNotFoundException {
        return base.getPermissionGroupInfo(p0, p1);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int p0) {
        return base.getAllPermissionGroups(p0);
    }

    /**
     * One of only two lookups by package name that are rewritten: base fills the info using flags
     * p1, then withLibDir swaps in libDir. If base throws NameNotFoundException, no copy is made
     * and the exception propagates.
     */
    @Override
    public ApplicationInfo getApplicationInfo(String p0, int p1) throws NameNotFoundException {
        return withLibDir(base.getApplicationInfo(p0, p1));
    }

    /**
     * Same rewrite, for a lookup made for user p2.
     */
    @Override
    public ApplicationInfo getApplicationInfoAsUser(String p0, int p1, int p2) throws NameNotFoundException {
        return withLibDir(base.getApplicationInfoAsUser(p0, p1, p2));
    }

    /**
     * Activity lookups are rewritten too, but unlike the two above, the ActivityInfo returned is
     * base's own object, changed in place so that its applicationInfo points at the copy.
     */
    @Override
    public ActivityInfo getActivityInfo(ComponentName p0, int p1) throws NameNotFoundException {
        ActivityInfo info = base.getActivityInfo(p0, p1);
        // Replaces the reference rather than editing the original ApplicationInfo, so anything
        // else holding that original still sees base's folder.
        info.applicationInfo = withLibDir(info.applicationInfo);
        return info;
    }

    /**
     * Receivers, services and providers keep base's ApplicationInfo; only activities are given
     * libDir.
     */
    @Override
    public ActivityInfo getReceiverInfo(ComponentName p0, int p1) throws NameNotFoundException {
        return base.getReceiverInfo(p0, p1);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName p0, int p1) throws NameNotFoundException {
        return base.getServiceInfo(p0, p1);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName p0, int p1) throws NameNotFoundException {
        return base.getProviderInfo(p0, p1);
    }

    /**
     * Package lists are forwarded as is, so their PackageInfo entries show base's native library
     * folder.
     */
    @Override
    public List<PackageInfo> getInstalledPackages(int p0) {
        return base.getInstalledPackages(p0);
    }

    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] p0, int p1) {
        return base.getPackagesHoldingPermissions(p0, p1);
    }

    @Override
    public List<PackageInfo> getInstalledPackagesAsUser(int p0, int p1) {
        return base.getInstalledPackagesAsUser(p0, p1);
    }

    /**
     * Permission checks answer for the package and permission names given, unchanged by this
     * wrapper.
     */
    @Override
    public int checkPermission(String p0, String p1) {
        return base.checkPermission(p0, p1);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String p0, String p1) {
        return base.isPermissionRevokedByPolicy(p0, p1);
    }

    /**
     * Permission changes go straight to base, which returns or throws as it would for any caller.
     */
    @Override
    public boolean addPermission(PermissionInfo p0) {
        return base.addPermission(p0);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo p0) {
        return base.addPermissionAsync(p0);
    }

    @Override
    public void removePermission(String p0) {
        base.removePermission(p0);
    }

    /**
     * Runtime grants, revokes and flag updates act on p0 and p1 for user p2 through base.
     */
    @Override
    public void grantRuntimePermission(String p0, String p1, UserHandle p2) {
        base.grantRuntimePermission(p0, p1, p2);
    }

    @Override
    public void revokeRuntimePermission(String p0, String p1, UserHandle p2) {
        base.revokeRuntimePermission(p0, p1, p2);
    }

    @Override
    public int getPermissionFlags(String p0, String p1, UserHandle p2) {
        return base.getPermissionFlags(p0, p1, p2);
    }

    @Override
    public void updatePermissionFlags(String p0, String p1, int p2, int p3, UserHandle p4) {
        base.updatePermissionFlags(p0, p1, p2, p3, p4);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String p0) {
        return base.shouldShowRequestPermissionRationale(p0);
    }

    /**
     * Signature comparisons, by name or by uid, return base's result code directly.
     */
    @Override
    public int checkSignatures(String p0, String p1) {
        return base.checkSignatures(p0, p1);
    }

    @Override
    public int checkSignatures(int p0, int p1) {
        return base.checkSignatures(p0, p1);
    }

    /**
     * Uid-to-name lookups forward the uid or the uid array and return base's answer.
     */
    @Override
    public String[] getPackagesForUid(int p0) {
        return base.getPackagesForUid(p0);
    }

    @Override
    public String getNameForUid(int p0) {
        return base.getNameForUid(p0);
    }

    @Override
    public String[] getNamesForUids(int[] p0) {
        return base.getNamesForUids(p0);
    }

    @Override
    public int getUidForSharedUser(String p0) throws NameNotFoundException {
        return base.getUidForSharedUser(p0);
    }

    /**
     * Installed applications are listed by base without withLibDir, so every entry here, including
     * the one for the wrapped app, keeps base's folder; only the single lookups above differ.
     */
    @Override
    public List<ApplicationInfo> getInstalledApplications(int p0) {
        return base.getInstalledApplications(p0);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int p0, int p1) {
        return base.getInstalledApplicationsAsUser(p0, p1);
    }

    /**
     * Instant app queries and cookie calls from here on pass their arguments and results straight
     * through.
     */
    @Override
    public List<InstantAppInfo> getInstantApps() {
        return base.getInstantApps();
    }

    @Override
    public Drawable getInstantAppIcon(String p0) {
        return base.getInstantAppIcon(p0);
    }

    @Override
    public boolean isInstantApp() {
        return base.isInstantApp();
    }

    @Override
    public boolean isInstantApp(String p0) {
        return base.isInstantApp(p0);
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        return base.getInstantAppCookieMaxBytes();
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return base.getInstantAppCookieMaxSize();
    }

    @Override
    public byte[] getInstantAppCookie() {
        // The cookie bytes are returned as base gives them; this class stores no cookie of its
        // own.
        return base.getInstantAppCookie();
    }

    @Override
    public void clearInstantAppCookie() {
        base.clearInstantAppCookie();
    }

    @Override
    public void updateInstantAppCookie(byte[] p0) {
        base.updateInstantAppCookie(p0);
    }

    @Override
    public boolean setInstantAppCookie(byte[] p0) {
        return base.setInstantAppCookie(p0);
    }

    /**
     * Shared library names and infos come from base; libDir is not added to them.
     */
    @Override
    public String[] getSystemSharedLibraryNames() {
        return base.getSystemSharedLibraryNames();
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int p0) {
        return base.getSharedLibraries(p0);
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibrariesAsUser(int p0, int p1) {
        return base.getSharedLibrariesAsUser(p0, p1);
    }

    @Override
    public String getServicesSystemSharedLibraryPackageName() {
        return base.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public String getSharedSystemSharedLibraryPackageName() {
        return base.getSharedSystemSharedLibraryPackageName();
    }

    /**
     * p0 goes to base as the sequence number to compare against.
     */
    @Override
    public ChangedPackages getChangedPackages(int p0) {
        return base.getChangedPackages(p0);
    }

    /**
     * Feature queries report the device through base; in the two-argument form, p1 is the version
     * asked for.
     */
    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return base.getSystemAvailableFeatures();
    }

    @Override
    public boolean hasSystemFeature(String p0) {
        return base.hasSystemFeature(p0);
    }

    @Override
    public boolean hasSystemFeature(String p0, int p1) {
        return base.hasSystemFeature(p0, p1);
    }

    /**
     * Intent resolution returns base's ResolveInfo, whose activityInfo.applicationInfo never
     * passes through withLibDir, so only getActivityInfo gives an activity the rewritten folder.
     */
    @Override
    public ResolveInfo resolveActivity(Intent p0, int p1) {
        return base.resolveActivity(p0, p1);
    }

    @Override
    public ResolveInfo resolveActivityAsUser(Intent p0, int p1, int p2) {
        return base.resolveActivityAsUser(p0, p1, p2);
    }

    /**
     * Queries return base's list itself, with its entries in base's order.
     */
    @Override
    public List<ResolveInfo> queryIntentActivities(Intent p0, int p1) {
        return base.queryIntentActivities(p0, p1);
    }

    @Override
    public List<ResolveInfo> queryIntentActivitiesAsUser(Intent p0, int p1, int p2) {
        return base.queryIntentActivitiesAsUser(p0, p1, p2);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName p0, Intent[] p1, Intent p2, int p3) {
        return base.queryIntentActivityOptions(p0, p1, p2, p3);
    }

    /**
     * Receiver and service resolution below follow the same pass-through pattern as activity
     * resolution.
     */
    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent p0, int p1) {
        return base.queryBroadcastReceivers(p0, p1);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent p0, int p1, int p2) {
        return base.queryBroadcastReceiversAsUser(p0, p1, p2);
    }

    @Override
    public ResolveInfo resolveService(Intent p0, int p1) {
        return base.resolveService(p0, p1);
    }

    @Override
    public ResolveInfo resolveServiceAsUser(Intent p0, int p1, int p2) {
        return base.resolveServiceAsUser(p0, p1, p2);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent p0, int p1) {
        return base.queryIntentServices(p0, p1);
    }

    @Override
    public List<ResolveInfo> queryIntentServicesAsUser(Intent p0, int p1, int p2) {
        return base.queryIntentServicesAsUser(p0, p1, p2);
    }

    /**
     * Content provider queries, like the other component lookups, keep base's ApplicationInfo.
     */
    @Override
    public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent p0, int p1, int p2) {
        return base.queryIntentContentProvidersAsUser(p0, p1, p2);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent p0, int p1) {
        return base.queryIntentContentProviders(p0, p1);
    }

    @Override
    public ProviderInfo resolveContentProvider(String p0, int p1) {
        return base.resolveContentProvider(p0, p1);
    }

    @Override
    public ProviderInfo resolveContentProviderAsUser(String p0, int p1, int p2) {
        return base.resolveContentProviderAsUser(p0, p1, p2);
    }

    /**
     * p0 and p1 narrow the provider query by process name and uid in base, and p2 carries the
     * flags.
     */
    @Override
    public List<ProviderInfo> queryContentProviders(String p0, int p1, int p2) {
        return base.queryContentProviders(p0, p1, p2);
    }

    /**
     * Instrumentation info and lists are forwarded; the library folder plays no part in them.
     */
    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName p0, int p1) throws NameNotFoundException {
        return base.getInstrumentationInfo(p0, p1);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String p0, int p1) {
        return base.queryInstrumentation(p0, p1);
    }

    /**
     * Resource loads that take an ApplicationInfo use whatever p2 the caller passes, which may be
     * a copy this wrapper made with libDir.
     */
    @Override
    public Drawable getDrawable(String p0, int p1, ApplicationInfo p2) {
        return base.getDrawable(p0, p1, p2);
    }

    /**
     * Icons, banners and logos for activities and applications are all loaded by base.
     */
    @Override
    public Drawable getActivityIcon(ComponentName p0) throws NameNotFoundException {
        return base.getActivityIcon(p0);
    }

    @Override
    public Drawable getActivityIcon(Intent p0) throws NameNotFoundException {
        return base.getActivityIcon(p0);
    }

    @Override
    public Drawable getActivityBanner(ComponentName p0) throws NameNotFoundException {
        return base.getActivityBanner(p0);
    }

    @Override
    public Drawable getActivityBanner(Intent p0) throws NameNotFoundException {
        return base.getActivityBanner(p0);
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return base.getDefaultActivityIcon();
    }

    /**
     * The ApplicationInfo overloads hand p0 to base unchanged, whether or not it is one of this
     * wrapper's copies.
     */
    @Override
    public Drawable getApplicationIcon(ApplicationInfo p0) {
        return base.getApplicationIcon(p0);
    }

    @Override
    public Drawable getApplicationIcon(String p0) throws NameNotFoundException {
        return base.getApplicationIcon(p0);
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo p0) {
        return base.getApplicationBanner(p0);
    }

    @Override
    public Drawable getApplicationBanner(String p0) throws NameNotFoundException {
        return base.getApplicationBanner(p0);
    }

    @Override
    public Drawable getActivityLogo(ComponentName p0) throws NameNotFoundException {
        return base.getActivityLogo(p0);
    }

    @Override
    public Drawable getActivityLogo(Intent p0) throws NameNotFoundException {
        return base.getActivityLogo(p0);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo p0) {
        return base.getApplicationLogo(p0);
    }

    @Override
    public Drawable getApplicationLogo(String p0) throws NameNotFoundException {
        return base.getApplicationLogo(p0);
    }

    /**
     * User badge calls decorate the given drawable or label for the given user through base.
     */
    @Override
    public Drawable getUserBadgedIcon(Drawable p0, UserHandle p1) {
        return base.getUserBadgedIcon(p0, p1);
    }

    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable p0, UserHandle p1, Rect p2, int p3) {
        return base.getUserBadgedDrawableForDensity(p0, p1, p2, p3);
    }

    @Override
    public Drawable getUserBadgeForDensity(UserHandle p0, int p1) {
        return base.getUserBadgeForDensity(p0, p1);
    }

    @Override
    public Drawable getUserBadgeForDensityNoBackground(UserHandle p0, int p1) {
        return base.getUserBadgeForDensityNoBackground(p0, p1);
    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence p0, UserHandle p1) {
        return base.getUserBadgedLabel(p0, p1);
    }

    /**
     * getText and getXml read resource p1 of package p0, using p2 exactly as given.
     */
    @Override
    public CharSequence getText(String p0, int p1, ApplicationInfo p2) {
        return base.getText(p0, p1, p2);
    }

    @Override
    public XmlResourceParser getXml(String p0, int p1, ApplicationInfo p2) {
        return base.getXml(p0, p1, p2);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo p0) {
        return base.getApplicationLabel(p0);
    }

    /**
     * Resources for an activity or an application are built by base; for the ApplicationInfo
     * overload, that means from p0 exactly as the caller passes it.
     */
    @Override
    public Resources getResourcesForActivity(ComponentName p0) throws NameNotFoundException {
        return base.getResourcesForActivity(p0);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo p0) throws NameNotFoundException {
        return base.getResourcesForApplication(p0);
    }

    @Override
    public Resources getResourcesForApplication(String p0) throws NameNotFoundException {
        return base.getResourcesForApplication(p0);
    }

    @Override
    public Resources getResourcesForApplicationAsUser(String p0, int p1) throws NameNotFoundException {
        return base.getResourcesForApplicationAsUser(p0, p1);
    }

    /**
     * Install, verification and intent-filter calls below act through base with no change here.
     */
    @Override
    public int installExistingPackage(String p0) throws NameNotFoundException {
        return base.installExistingPackage(p0);
    }

    @Override
    public int installExistingPackage(String p0, int p1) throws NameNotFoundException {
        return base.installExistingPackage(p0, p1);
    }

    @Override
    public int installExistingPackageAsUser(String p0, int p1) throws NameNotFoundException {
        return base.installExistingPackageAsUser(p0, p1);
    }

    /**
     * p0 names the pending install and p1 is the verification code sent to base.
     */
    @Override
    public void verifyPendingInstall(int p0, int p1) {
        base.verifyPendingInstall(p0, p1);
    }

    /**
     * p2 is the delay in milliseconds asked of base.
     */
    @Override
    public void extendVerificationTimeout(int p0, int p1, long p2) {
        base.extendVerificationTimeout(p0, p1, p2);
    }

    @Override
    public void verifyIntentFilter(int p0, int p1, List<String> p2) {
        base.verifyIntentFilter(p0, p1, p2);
    }

    @Override
    public int getIntentVerificationStatusAsUser(String p0, int p1) {
        return base.getIntentVerificationStatusAsUser(p0, p1);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(String p0, int p1, int p2) {
        return base.updateIntentVerificationStatusAsUser(p0, p1, p2);
    }

    @Override
    public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String p0) {
        return base.getIntentFilterVerifications(p0);
    }

    @Override
    public List<IntentFilter> getAllIntentFilters(String p0) {
        return base.getAllIntentFilters(p0);
    }

    /**
     * Reading and setting the default browser are forwarded for the user given in p0 or p1.
     */
    @Override
    public String getDefaultBrowserPackageNameAsUser(int p0) {
        return base.getDefaultBrowserPackageNameAsUser(p0);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(String p0, int p1) {
        return base.setDefaultBrowserPackageNameAsUser(p0, p1);
    }

    /**
     * Installer name changes and update flags go straight to base.
     */
    @Override
    public void setInstallerPackageName(String p0, String p1) {
        base.setInstallerPackageName(p0, p1);
    }

    @Override
    public void setUpdateAvailable(String p0, boolean p1) {
        base.setUpdateAvailable(p0, p1);
    }

    /**
     * Results arrive through the observer passed in, which base calls; this wrapper adds no
     * callback of its own.
     */
    @Override
    public void deletePackage(String p0, IPackageDeleteObserver p1, int p2) {
        base.deletePackage(p0, p1, p2);
    }

    @Override
    public void deletePackageAsUser(String p0, IPackageDeleteObserver p1, int p2, int p3) {
        base.deletePackageAsUser(p0, p1, p2, p3);
    }

    @Override
    public String getInstallerPackageName(String p0) {
        return base.getInstallerPackageName(p0);
    }

    /**
     * Clearing data and deleting caches likewise report through the IPackageDataObserver that is
     * passed in.
     */
    @Override
    public void clearApplicationUserData(String p0, IPackageDataObserver p1) {
        base.clearApplicationUserData(p0, p1);
    }

    @Override
    public void deleteApplicationCacheFiles(String p0, IPackageDataObserver p1) {
        base.deleteApplicationCacheFiles(p0, p1);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(String p0, int p1, IPackageDataObserver p2) {
        base.deleteApplicationCacheFilesAsUser(p0, p1, p2);
    }

    /**
     * p1 is the number of bytes base is asked to free, and completion is reported through p2.
     */
    @Override
    public void freeStorageAndNotify(String p0, long p1, IPackageDataObserver p2) {
        base.freeStorageAndNotify(p0, p1, p2);
    }

    @Override
    public void freeStorage(String p0, long p1, IntentSender p2) {
        base.freeStorage(p0, p1, p2);
    }

    /**
     * Size info reaches the caller only through observer p2.
     */
    @Override
    public void getPackageSizeInfoAsUser(String p0, int p1, IPackageStatsObserver p2) {
        base.getPackageSizeInfoAsUser(p0, p1, p2);
    }

    /**
     * Preferred package and activity settings are stored and read by base.
     */
    @Override
    public void addPackageToPreferred(String p0) {
        base.addPackageToPreferred(p0);
    }

    @Override
    public void removePackageFromPreferred(String p0) {
        base.removePackageFromPreferred(p0);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int p0) {
        return base.getPreferredPackages(p0);
    }

    @Override
    public void addPreferredActivity(IntentFilter p0, int p1, ComponentName[] p2, ComponentName p3) {
        base.addPreferredActivity(p0, p1, p2, p3);
    }

    @Override
    public void replacePreferredActivity(IntentFilter p0, int p1, ComponentName[] p2, ComponentName p3) {
        base.replacePreferredActivity(p0, p1, p2, p3);
    }

    @Override
    public void clearPackagePreferredActivities(String p0) {
        base.clearPackagePreferredActivities(p0);
    }

    /**
     * Base fills the lists p0 and p1 passed in, and its count is returned.
     */
    @Override
    public int getPreferredActivities(List<IntentFilter> p0, List<ComponentName> p1, String p2) {
        return base.getPreferredActivities(p0, p1, p2);
    }

    /**
     * Base adds candidates to p0 and its pick is returned.
     */
    @Override
    public ComponentName getHomeActivities(List<ResolveInfo> p0) {
        return base.getHomeActivities(p0);
    }

    /**
     * Component and application enabled states are set and read by base, with p2 carrying base's
     * flags.
     */
    @Override
    public void setComponentEnabledSetting(ComponentName p0, int p1, int p2) {
        base.setComponentEnabledSetting(p0, p1, p2);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName p0) {
        return base.getComponentEnabledSetting(p0);
    }

    @Override
    public void setApplicationEnabledSetting(String p0, int p1, int p2) {
        base.setApplicationEnabledSetting(p0, p1, p2);
    }

    @Override
    public int getApplicationEnabledSetting(String p0) {
        return base.getApplicationEnabledSetting(p0);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int p0) {
        base.flushPackageRestrictionsAsUser(p0);
    }

    /**
     * Hidden settings for package p0 apply to the user passed in, through base.
     */
    @Override
    public boolean setApplicationHiddenSettingAsUser(String p0, boolean p1, UserHandle p2) {
        return base.setApplicationHiddenSettingAsUser(p0, p1, p2);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(String p0, UserHandle p1) {
        return base.getApplicationHiddenSettingAsUser(p0, p1);
    }

    /**
     * Safe mode is the device's state as base reports it.
     */
    @Override
    public boolean isSafeMode() {
        return base.isSafeMode();
    }

    /**
     * Listeners are registered with base itself, so the same object must be passed to remove one;
     * this wrapper keeps no list of them.
     */
    @Override
    public void addOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener p0) {
        base.addOnPermissionsChangeListener(p0);
    }

    @Override
    public void removeOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener p0) {
        base.removeOnPermissionsChangeListener(p0);
    }

    /**
     * Key set and signing checks are answered by base.
     */
    @Override
    public KeySet getKeySetByAlias(String p0, String p1) {
        return base.getKeySetByAlias(p0, p1);
    }

    @Override
    public KeySet getSigningKeySet(String p0) {
        return base.getSigningKeySet(p0);
    }

    @Override
    public boolean isSignedBy(String p0, KeySet p1) {
        return base.isSignedBy(p0, p1);
    }

    @Override
    public boolean isSignedByExactly(String p0, KeySet p1) {
        return base.isSignedByExactly(p0, p1);
    }

    /**
     * Suspension state is read for package p0 and user p1.
     */
    @Override
    public boolean isPackageSuspendedForUser(String p0, int p1) {
        return base.isPackageSuspendedForUser(p0, p1);
    }

    @Override
    public void setApplicationCategoryHint(String p0, int p1) {
        base.setApplicationCategoryHint(p0, p1);
    }

    /**
     * Move status and callbacks go to base; p1 is the Handler that callbacks are posted on.
     */
    @Override
    public int getMoveStatus(int p0) {
        return base.getMoveStatus(p0);
    }

    @Override
    public void registerMoveCallback(PackageManager.MoveCallback p0, Handler p1) {
        base.registerMoveCallback(p0, p1);
    }

    @Override
    public void unregisterMoveCallback(PackageManager.MoveCallback p0) {
        base.unregisterMoveCallback(p0);
    }

    /**
     * Package and storage moves and volume queries act through base unchanged.
     */
    @Override
    public int movePackage(String p0, VolumeInfo p1) {
        return base.movePackage(p0, p1);
    }

    /**
     * p0 is handed to base as given.
     */
    @Override
    public VolumeInfo getPackageCurrentVolume(ApplicationInfo p0) {
        return base.getPackageCurrentVolume(p0);
    }

    @Override
    public List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo p0) {
        return base.getPackageCandidateVolumes(p0);
    }

    @Override
    public int movePrimaryStorage(VolumeInfo p0) {
        return base.movePrimaryStorage(p0);
    }

    @Override
    public VolumeInfo getPrimaryStorageCurrentVolume() {
        return base.getPrimaryStorageCurrentVolume();
    }

    @Override
    public List<VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return base.getPrimaryStorageCandidateVolumes();
    }

    /**
     * The verifier identity and the upgrade flag come straight from base.
     */
    @Override
    public VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return base.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return base.isUpgrade();
    }

    /**
     * Returns base's PackageInstaller unwrapped, so installs made through it see no libDir change.
     */
    @Override
    public PackageInstaller getPackageInstaller() {
        return base.getPackageInstaller();
    }

    /**
     * Cross-profile filters are added or cleared for the user ids given, through base.
     */
    @Override
    public void addCrossProfileIntentFilter(IntentFilter p0, int p1, int p2, int p3) {
        base.addCrossProfileIntentFilter(p0, p1, p2, p3);
    }

    @Override
    public void clearCrossProfileIntentFilters(int p0) {
        base.clearCrossProfileIntentFilters(p0);
    }

    /**
     * loadItemIcon and loadUnbadgedItemIcon both pass p0 and p1 to base unchanged.
     */
    @Override
    public Drawable loadItemIcon(PackageItemInfo p0, ApplicationInfo p1) {
        return base.loadItemIcon(p0, p1);
    }

    @Override
    public Drawable loadUnbadgedItemIcon(PackageItemInfo p0, ApplicationInfo p1) {
        return base.loadUnbadgedItemIcon(p0, p1);
    }

    /**
     * Availability and install reason are per package and answered by base.
     */
    @Override
    public boolean isPackageAvailable(String p0) {
        return base.isPackageAvailable(p0);
    }

    @Override
    public int getInstallReason(String p0, UserHandle p1) {
        return base.getInstallReason(p0, p1);
    }

    /**
     * Reports base's answer; the wrapper does not change what the app may request.
     */
    @Override
    public boolean canRequestPackageInstalls() {
        return base.canRequestPackageInstalls();
    }

    /**
     * The instant app resolver and installer components come from base.
     */
    @Override
    public ComponentName getInstantAppResolverSettingsComponent() {
        return base.getInstantAppResolverSettingsComponent();
    }

    @Override
    public ComponentName getInstantAppInstallerComponent() {
        return base.getInstantAppInstallerComponent();
    }

    @Override
    public String getInstantAppAndroidId(String p0, UserHandle p1) {
        return base.getInstantAppAndroidId(p0, p1);
    }

    /**
     * Dex module registration is done by base, which reports through callback p1.
     */
    @Override
    public void registerDexModule(String p0, PackageManager.DexModuleRegisterCallback p1) {
        base.registerDexModule(p0, p1);
    }
}
