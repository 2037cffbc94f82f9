/*
 * Wraps a real PackageManager and forwards every call to it unchanged, with one exception.
 * getApplicationInfo, when asked about this app's own package, returns a copy whose meta-data
 * holds the key com.huawei.hms.client.appid set to the app id given at construction. The context
 * is used only to learn the own package name, and the manager and app id stay fixed for the
 * object's life. Lookups for other packages, and every other method, give the real manager's data.
 */
package com.renrinex.android.asdk.channel.huawei.init;

import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import java.util.*;
import java.util.function.*;

/**
 * The PackageManager that HMS sees through AppidContextWrapper: everything goes to the real one, except that
 * this app's meta-data carries com.huawei.hms.client.appid = the app id from the channel's init params.
 */
public class AppidPackageManager extends PackageManager {

    /**
     * The meta-data key written into the own package's application info; a reader finds the app id
     * under exactly this name.
     */
    private static final String APPID_KEY = "com.huawei.hms.client.appid";

    /**
     * Only its package name is read, to decide which ApplicationInfo gets the key.
     */
    private final Context context;
    /**
     * Every method below ends in a call on this manager, so its results and exceptions, such as
     * NameNotFoundException, reach the caller unchanged.
     */
    private final PackageManager pm;
    /**
     * Stored as given; a null app id would be put into the bundle as a null value under the key.
     */
    private final String appid;

    /**
     * Only stores the three values; nothing is looked up until a method is called.
     */
    public AppidPackageManager(Context context, PackageManager pm, String appid) {
        this.context = context;
        this.pm = pm;
        this.appid = appid;
    }

    private ApplicationInfo withAppid(ApplicationInfo info) {
        // Matches the package name exactly, so null and the info of any other package come back as
        // they were. For example, a query for another installed app keeps its own meta-data.
        if (info != null && context.getPackageName().equals(info.packageName)) {
            // The copy constructor keeps the same metaData bundle, so the bundle is copied on the
            // next line too; writing into the shared bundle would change the object the real
            // manager returned.
            info = new ApplicationInfo(info);
            // A package with no meta-data gets a fresh bundle holding only the app id. Meta-data
            // of {a=1} becomes {a=1, com.huawei.hms.client.appid=appid}.
            info.metaData = info.metaData == null ? new Bundle() : new Bundle(info.metaData);
            // putString replaces any value the manifest already declares under this key, so the
            // constructor's app id is the one returned for this package.
            info.metaData.putString(APPID_KEY, appid);
        }
        return info;
    }

    /**
     * Package info passes through untouched, including its applicationInfo field, so only
     * getApplicationInfo shows the added key.
     */
    @Override public PackageInfo getPackageInfo(String p0, int p1) throws NameNotFoundException { return pm.getPackageInfo(p0, p1); }
    /**
     * The VersionedPackage form forwards the same way, with the flags as given.
     */
    @Override public PackageInfo getPackageInfo(VersionedPackage p0, int p1) throws NameNotFoundException { return pm.getPackageInfo(p0, p1); }
    /**
     * The per-user variants here and below forward the user id unchanged.
     */
    @Override public PackageInfo getPackageInfoAsUser(String p0, int p1, int p2) throws NameNotFoundException { return pm.getPackageInfoAsUser(p0, p1, p2); }
    /**
     * Translation between current and canonical package names is left to the real manager, in both
     * directions.
     */
    @Override public String[] currentToCanonicalPackageNames(String[] p0) { return pm.currentToCanonicalPackageNames(p0); }
    @Override public String[] canonicalToCurrentPackageNames(String[] p0) { return pm.canonicalToCurrentPackageNames(p0); }
    /**
     * Launch intents for phone, TV and car come straight from the real manager, so they are null
     * wherever it returns null.
     */
    @Override public Intent getLaunchIntentForPackage(String p0) { return pm.getLaunchIntentForPackage(p0); }
    @Override public Intent getLeanbackLaunchIntentForPackage(String p0) { return pm.getLeanbackLaunchIntentForPackage(p0); }
    @Override public Intent getCarLaunchIntentForPackage(String p0) { return pm.getCarLaunchIntentForPackage(p0); }
    /**
     * Gids and uids are looked up by the real manager; for a missing package, its
     * NameNotFoundException reaches the caller.
     */
    @Override public int[] getPackageGids(String p0) throws NameNotFoundException { return pm.getPackageGids(p0); }
    @Override public int[] getPackageGids(String p0, int p1) throws NameNotFoundException { return pm.getPackageGids(p0, p1); }
    @Override public int getPackageUid(String p0, int p1) throws NameNotFoundException { return pm.getPackageUid(p0, p1); }
    @Override public int getPackageUidAsUser(String p0, int p1) throws NameNotFoundException { return pm.getPackageUidAsUser(p0, p1); }
    @Override public int getPackageUidAsUser(String p0, int p1, int p2) throws NameNotFoundException { return pm.getPackageUidAsUser(p0, p1, p2); }
    /**
     * Permission and permission-group queries are forwarded; the app id plays no part in them.
     */
    @Override public PermissionInfo getPermissionInfo(String p0, int p1) throws NameNotFoundException { return pm.getPermissionInfo(p0, p1); }
    @Override public List<PermissionInfo> queryPermissionsByGroup(String p0, int p1) throws NameNotFoundException { return pm.queryPermissionsByGroup(p0, p1); }
    @Override public boolean arePermissionsIndividuallyControlled() { return pm.arePermissionsIndividuallyControlled(); }
    @Override public boolean isWirelessConsentModeEnabled() { return pm.isWirelessConsentModeEnabled(); }
    @Override public PermissionGroupInfo getPermissionGroupInfo(String p0, int p1) throws NameNotFoundException { return pm.getPermissionGroupInfo(p0, p1); }
    @Override public List<PermissionGroupInfo> getAllPermissionGroups(int p0) { return pm.getAllPermissionGroups(p0); }
    /**
     * The only method whose result is changed: the real lookup runs with the caller's flags and
     * then goes through withAppid. Even when the flags leave out GET_META_DATA and the real info
     * has no meta-data, withAppid creates a bundle, so the own package always shows the key.
     */
    @Override public ApplicationInfo getApplicationInfo(String p0, int p1) throws NameNotFoundException { return withAppid(pm.getApplicationInfo(p0, p1)); }
    /**
     * The per-user lookup returns the real info without the key; the key is visible only through
     * getApplicationInfo.
     */
    @Override public ApplicationInfo getApplicationInfoAsUser(String p0, int p1, int p2) throws NameNotFoundException { return pm.getApplicationInfoAsUser(p0, p1, p2); }
    /**
     * Component info for activities, receivers, services and providers is forwarded, and its
     * applicationInfo field is not rewritten.
     */
    @Override public ActivityInfo getActivityInfo(ComponentName p0, int p1) throws NameNotFoundException { return pm.getActivityInfo(p0, p1); }
    @Override public ActivityInfo getReceiverInfo(ComponentName p0, int p1) throws NameNotFoundException { return pm.getReceiverInfo(p0, p1); }
    @Override public ServiceInfo getServiceInfo(ComponentName p0, int p1) throws NameNotFoundException { return pm.getServiceInfo(p0, p1); }
    @Override public ProviderInfo getProviderInfo(ComponentName p0, int p1) throws NameNotFoundException { return pm.getProviderInfo(p0, p1); }
    /**
     * Installed package lists, and lists of packages holding given permissions, come from the real
     * manager without any change.
     */
    @Override public List<PackageInfo> getInstalledPackages(int p0) { return pm.getInstalledPackages(p0); }
    @Override public List<PackageInfo> getPackagesHoldingPermissions(String[] p0, int p1) { return pm.getPackagesHoldingPermissions(p0, p1); }
    @Override public List<PackageInfo> getInstalledPackagesAsUser(int p0, int p1) { return pm.getInstalledPackagesAsUser(p0, p1); }
    /**
     * Permission checks return the real manager's grant result for the named package.
     */
    @Override public int checkPermission(String p0, String p1) { return pm.checkPermission(p0, p1); }
    @Override public boolean isPermissionRevokedByPolicy(String p0, String p1) { return pm.isPermissionRevokedByPolicy(p0, p1); }
    /**
     * Changes to permissions, runtime grants and permission flags are passed to the real manager,
     * which keeps that state; this class keeps none of its own.
     */
    @Override public boolean addPermission(PermissionInfo p0) { return pm.addPermission(p0); }
    @Override public boolean addPermissionAsync(PermissionInfo p0) { return pm.addPermissionAsync(p0); }
    @Override public void removePermission(String p0) { pm.removePermission(p0); }
    @Override public void grantRuntimePermission(String p0, String p1, UserHandle p2) { pm.grantRuntimePermission(p0, p1, p2); }
    @Override public void revokeRuntimePermission(String p0, String p1, UserHandle p2) { pm.revokeRuntimePermission(p0, p1, p2); }
    @Override public int getPermissionFlags(String p0, String p1, UserHandle p2) { return pm.getPermissionFlags(p0, p1, p2); }
    @Override public void updatePermissionFlags(String p0, String p1, int p2, int p3, UserHandle p4) { pm.updatePermissionFlags(p0, p1, p2, p3, p4); }
    @Override public boolean shouldShowRequestPermissionRationale(String p0) { return pm.shouldShowRequestPermissionRationale(p0); }
    /**
     * Signature comparisons, by package name or by uid, are answered by the real manager.
     */
    @Override public int checkSignatures(String p0, String p1) { return pm.checkSignatures(p0, p1); }
    @Override public int checkSignatures(int p0, int p1) { return pm.checkSignatures(p0, p1); }
    /**
     * Mappings between uids and package or shared-user names are answered by the real manager.
     */
    @Override public String[] getPackagesForUid(int p0) { return pm.getPackagesForUid(p0); }
    @Override public String getNameForUid(int p0) { return pm.getNameForUid(p0); }
    @Override public String[] getNamesForUids(int[] p0) { return pm.getNamesForUids(p0); }
    @Override public int getUidForSharedUser(String p0) throws NameNotFoundException { return pm.getUidForSharedUser(p0); }
    /**
     * Installed application lists are returned as the real manager gives them, so the own
     * package's entry in them carries no added app id.
     */
    @Override public List<ApplicationInfo> getInstalledApplications(int p0) { return pm.getInstalledApplications(p0); }
    @Override public List<ApplicationInfo> getInstalledApplicationsAsUser(int p0, int p1) { return pm.getInstalledApplicationsAsUser(p0, p1); }
    /**
     * Instant app queries and the cookie calls, both reads and writes, are forwarded unchanged.
     */
    @Override public List<InstantAppInfo> getInstantApps() { return pm.getInstantApps(); }
    @Override public Drawable getInstantAppIcon(String p0) { return pm.getInstantAppIcon(p0); }
    @Override public boolean isInstantApp() { return pm.isInstantApp(); }
    @Override public boolean isInstantApp(String p0) { return pm.isInstantApp(p0); }
    @Override public int getInstantAppCookieMaxBytes() { return pm.getInstantAppCookieMaxBytes(); }
    @Override public int getInstantAppCookieMaxSize() { return pm.getInstantAppCookieMaxSize(); }
    @Override public byte[] getInstantAppCookie() { return pm.getInstantAppCookie(); }
    @Override public void clearInstantAppCookie() { pm.clearInstantAppCookie(); }
    @Override public void updateInstantAppCookie(byte[] p0) { pm.updateInstantAppCookie(p0); }
    @Override public boolean setInstantAppCookie(byte[] p0) { return pm.setInstantAppCookie(p0); }
    /**
     * Shared library names, lists and system library package names are forwarded.
     */
    @Override public String[] getSystemSharedLibraryNames() { return pm.getSystemSharedLibraryNames(); }
    @Override public List<SharedLibraryInfo> getSharedLibraries(int p0) { return pm.getSharedLibraries(p0); }
    @Override public List<SharedLibraryInfo> getSharedLibrariesAsUser(int p0, int p1) { return pm.getSharedLibrariesAsUser(p0, p1); }
    @Override public String getServicesSystemSharedLibraryPackageName() { return pm.getServicesSystemSharedLibraryPackageName(); }
    @Override public String getSharedSystemSharedLibraryPackageName() { return pm.getSharedSystemSharedLibraryPackageName(); }
    /**
     * Changed packages and system features are the real manager's answers, with feature versions
     * passed on as given.
     */
    @Override public ChangedPackages getChangedPackages(int p0) { return pm.getChangedPackages(p0); }
    @Override public FeatureInfo[] getSystemAvailableFeatures() { return pm.getSystemAvailableFeatures(); }
    @Override public boolean hasSystemFeature(String p0) { return pm.hasSystemFeature(p0); }
    @Override public boolean hasSystemFeature(String p0, int p1) { return pm.hasSystemFeature(p0, p1); }
    /**
     * Intent resolution and intent queries for activities, receivers, services and providers are
     * forwarded; the ResolveInfo entries returned keep the real application info.
     */
    @Override public ResolveInfo resolveActivity(Intent p0, int p1) { return pm.resolveActivity(p0, p1); }
    @Override public ResolveInfo resolveActivityAsUser(Intent p0, int p1, int p2) { return pm.resolveActivityAsUser(p0, p1, p2); }
    @Override public List<ResolveInfo> queryIntentActivities(Intent p0, int p1) { return pm.queryIntentActivities(p0, p1); }
    @Override public List<ResolveInfo> queryIntentActivitiesAsUser(Intent p0, int p1, int p2) { return pm.queryIntentActivitiesAsUser(p0, p1, p2); }
    @Override public List<ResolveInfo> queryIntentActivityOptions(ComponentName p0, Intent[] p1, Intent p2, int p3) { return pm.queryIntentActivityOptions(p0, p1, p2, p3); }
    @Override public List<ResolveInfo> queryBroadcastReceivers(Intent p0, int p1) { return pm.queryBroadcastReceivers(p0, p1); }
    @Override public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent p0, int p1, int p2) { return pm.queryBroadcastReceiversAsUser(p0, p1, p2); }
    @Override public ResolveInfo resolveService(Intent p0, int p1) { return pm.resolveService(p0, p1); }
    @Override public ResolveInfo resolveServiceAsUser(Intent p0, int p1, int p2) { return pm.resolveServiceAsUser(p0, p1, p2); }
    @Override public List<ResolveInfo> queryIntentServices(Intent p0, int p1) { return pm.queryIntentServices(p0, p1); }
    @Override public List<ResolveInfo> queryIntentServicesAsUser(Intent p0, int p1, int p2) { return pm.queryIntentServicesAsUser(p0, p1, p2); }
    @Override public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent p0, int p1, int p2) { return pm.queryIntentContentProvidersAsUser(p0, p1, p2); }
    @Override public List<ResolveInfo> queryIntentContentProviders(Intent p0, int p1) { return pm.queryIntentContentProviders(p0, p1); }
    /**
     * Content provider resolution, provider lists and instrumentation lookups are forwarded with
     * their flags and uids.
     */
    @Override public ProviderInfo resolveContentProvider(String p0, int p1) { return pm.resolveContentProvider(p0, p1); }
    @Override public ProviderInfo resolveContentProviderAsUser(String p0, int p1, int p2) { return pm.resolveContentProviderAsUser(p0, p1, p2); }
    @Override public List<ProviderInfo> queryContentProviders(String p0, int p1, int p2) { return pm.queryContentProviders(p0, p1, p2); }
    @Override public InstrumentationInfo getInstrumentationInfo(ComponentName p0, int p1) throws NameNotFoundException { return pm.getInstrumentationInfo(p0, p1); }
    @Override public List<InstrumentationInfo> queryInstrumentation(String p0, int p1) { return pm.queryInstrumentation(p0, p1); }
    /**
     * Icons, banners, logos and badges are loaded by the real manager; any ApplicationInfo passed
     * in is handed on as it is.
     */
    @Override public Drawable getDrawable(String p0, int p1, ApplicationInfo p2) { return pm.getDrawable(p0, p1, p2); }
    @Override public Drawable getActivityIcon(ComponentName p0) throws NameNotFoundException { return pm.getActivityIcon(p0); }
    @Override public Drawable getActivityIcon(Intent p0) throws NameNotFoundException { return pm.getActivityIcon(p0); }
    @Override public Drawable getActivityBanner(ComponentName p0) throws NameNotFoundException { return pm.getActivityBanner(p0); }
    @Override public Drawable getActivityBanner(Intent p0) throws NameNotFoundException { return pm.getActivityBanner(p0); }
    @Override public Drawable getDefaultActivityIcon() { return pm.getDefaultActivityIcon(); }
    @Override public Drawable getApplicationIcon(ApplicationInfo p0) { return pm.getApplicationIcon(p0); }
    @Override public Drawable getApplicationIcon(String p0) throws NameNotFoundException { return pm.getApplicationIcon(p0); }
    @Override public Drawable getApplicationBanner(ApplicationInfo p0) { return pm.getApplicationBanner(p0); }
    @Override public Drawable getApplicationBanner(String p0) throws NameNotFoundException { return pm.getApplicationBanner(p0); }
    @Override public Drawable getActivityLogo(ComponentName p0) throws NameNotFoundException { return pm.getActivityLogo(p0); }
    @Override public Drawable getActivityLogo(Intent p0) throws NameNotFoundException { return pm.getActivityLogo(p0); }
    @Override public Drawable getApplicationLogo(ApplicationInfo p0) { return pm.getApplicationLogo(p0); }
    @Override public Drawable getApplicationLogo(String p0) throws NameNotFoundException { return pm.getApplicationLogo(p0); }
    /**
     * User badges and badged icons or labels are produced by the real manager for the given user
     * handle.
     */
    @Override public Drawable getUserBadgedIcon(Drawable p0, UserHandle p1) { return pm.getUserBadgedIcon(p0, p1); }
    @Override public Drawable getUserBadgedDrawableForDensity(Drawable p0, UserHandle p1, Rect p2, int p3) { return pm.getUserBadgedDrawableForDensity(p0, p1, p2, p3); }
    @Override public Drawable getUserBadgeForDensity(UserHandle p0, int p1) { return pm.getUserBadgeForDensity(p0, p1); }
    @Override public Drawable getUserBadgeForDensityNoBackground(UserHandle p0, int p1) { return pm.getUserBadgeForDensityNoBackground(p0, p1); }
    @Override public CharSequence getUserBadgedLabel(CharSequence p0, UserHandle p1) { return pm.getUserBadgedLabel(p0, p1); }
    /**
     * Text, XML and the application label are read by the real manager using the ApplicationInfo
     * that is passed in.
     */
    @Override public CharSequence getText(String p0, int p1, ApplicationInfo p2) { return pm.getText(p0, p1, p2); }
    @Override public XmlResourceParser getXml(String p0, int p1, ApplicationInfo p2) { return pm.getXml(p0, p1, p2); }
    @Override public CharSequence getApplicationLabel(ApplicationInfo p0) { return pm.getApplicationLabel(p0); }
    /**
     * Resources for an activity or an application come from the real manager, which throws
     * NameNotFoundException for an unknown name.
     */
    @Override public Resources getResourcesForActivity(ComponentName p0) throws NameNotFoundException { return pm.getResourcesForActivity(p0); }
    @Override public Resources getResourcesForApplication(ApplicationInfo p0) throws NameNotFoundException { return pm.getResourcesForApplication(p0); }
    @Override public Resources getResourcesForApplication(String p0) throws NameNotFoundException { return pm.getResourcesForApplication(p0); }
    @Override public Resources getResourcesForApplicationAsUser(String p0, int p1) throws NameNotFoundException { return pm.getResourcesForApplicationAsUser(p0, p1); }
    /**
     * Install-existing calls are forwarded and return the real manager's result code.
     */
    @Override public int installExistingPackage(String p0) throws NameNotFoundException { return pm.installExistingPackage(p0); }
    @Override public int installExistingPackage(String p0, int p1) throws NameNotFoundException { return pm.installExistingPackage(p0, p1); }
    @Override public int installExistingPackageAsUser(String p0, int p1) throws NameNotFoundException { return pm.installExistingPackageAsUser(p0, p1); }
    /**
     * Install verification and intent-filter verification calls, and their status queries, go
     * straight through.
     */
    @Override public void verifyPendingInstall(int p0, int p1) { pm.verifyPendingInstall(p0, p1); }
    @Override public void extendVerificationTimeout(int p0, int p1, long p2) { pm.extendVerificationTimeout(p0, p1, p2); }
    @Override public void verifyIntentFilter(int p0, int p1, List<String> p2) { pm.verifyIntentFilter(p0, p1, p2); }
    @Override public int getIntentVerificationStatusAsUser(String p0, int p1) { return pm.getIntentVerificationStatusAsUser(p0, p1); }
    @Override public boolean updateIntentVerificationStatusAsUser(String p0, int p1, int p2) { return pm.updateIntentVerificationStatusAsUser(p0, p1, p2); }
    @Override public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String p0) { return pm.getIntentFilterVerifications(p0); }
    @Override public List<IntentFilter> getAllIntentFilters(String p0) { return pm.getAllIntentFilters(p0); }
    /**
     * Default browser and installer settings are read and written on the real manager.
     */
    @Override public String getDefaultBrowserPackageNameAsUser(int p0) { return pm.getDefaultBrowserPackageNameAsUser(p0); }
    @Override public boolean setDefaultBrowserPackageNameAsUser(String p0, int p1) { return pm.setDefaultBrowserPackageNameAsUser(p0, p1); }
    @Override public void setInstallerPackageName(String p0, String p1) { pm.setInstallerPackageName(p0, p1); }
    @Override public void setUpdateAvailable(String p0, boolean p1) { pm.setUpdateAvailable(p0, p1); }
    /**
     * Deletion, data clearing, cache and storage calls pass their observers or intent senders
     * unchanged, so the real manager delivers the results to them.
     */
    @Override public void deletePackage(String p0, IPackageDeleteObserver p1, int p2) { pm.deletePackage(p0, p1, p2); }
    @Override public void deletePackageAsUser(String p0, IPackageDeleteObserver p1, int p2, int p3) { pm.deletePackageAsUser(p0, p1, p2, p3); }
    @Override public String getInstallerPackageName(String p0) { return pm.getInstallerPackageName(p0); }
    @Override public void clearApplicationUserData(String p0, IPackageDataObserver p1) { pm.clearApplicationUserData(p0, p1); }
    @Override public void deleteApplicationCacheFiles(String p0, IPackageDataObserver p1) { pm.deleteApplicationCacheFiles(p0, p1); }
    @Override public void deleteApplicationCacheFilesAsUser(String p0, int p1, IPackageDataObserver p2) { pm.deleteApplicationCacheFilesAsUser(p0, p1, p2); }
    @Override public void freeStorageAndNotify(String p0, long p1, IPackageDataObserver p2) { pm.freeStorageAndNotify(p0, p1, p2); }
    @Override public void freeStorage(String p0, long p1, IntentSender p2) { pm.freeStorage(p0, p1, p2); }
    @Override public void getPackageSizeInfoAsUser(String p0, int p1, IPackageStatsObserver p2) { pm.getPackageSizeInfoAsUser(p0, p1, p2); }
    /**
     * Preferred packages and preferred activities are read and changed on the real manager;
     * getPreferredActivities fills the caller's lists.
     */
    @Override public void addPackageToPreferred(String p0) { pm.addPackageToPreferred(p0); }
    @Override public void removePackageFromPreferred(String p0) { pm.removePackageFromPreferred(p0); }
    @Override public List<PackageInfo> getPreferredPackages(int p0) { return pm.getPreferredPackages(p0); }
    @Override public void addPreferredActivity(IntentFilter p0, int p1, ComponentName[] p2, ComponentName p3) { pm.addPreferredActivity(p0, p1, p2, p3); }
    @Override public void replacePreferredActivity(IntentFilter p0, int p1, ComponentName[] p2, ComponentName p3) { pm.replacePreferredActivity(p0, p1, p2, p3); }
    @Override public void clearPackagePreferredActivities(String p0) { pm.clearPackagePreferredActivities(p0); }
    @Override public int getPreferredActivities(List<IntentFilter> p0, List<ComponentName> p1, String p2) { return pm.getPreferredActivities(p0, p1, p2); }
    @Override public ComponentName getHomeActivities(List<ResolveInfo> p0) { return pm.getHomeActivities(p0); }
    /**
     * Enabled and hidden settings for components and apps are passed through, and so is the flush
     * of package restrictions.
     */
    @Override public void setComponentEnabledSetting(ComponentName p0, int p1, int p2) { pm.setComponentEnabledSetting(p0, p1, p2); }
    @Override public int getComponentEnabledSetting(ComponentName p0) { return pm.getComponentEnabledSetting(p0); }
    @Override public void setApplicationEnabledSetting(String p0, int p1, int p2) { pm.setApplicationEnabledSetting(p0, p1, p2); }
    @Override public int getApplicationEnabledSetting(String p0) { return pm.getApplicationEnabledSetting(p0); }
    @Override public void flushPackageRestrictionsAsUser(int p0) { pm.flushPackageRestrictionsAsUser(p0); }
    @Override public boolean setApplicationHiddenSettingAsUser(String p0, boolean p1, UserHandle p2) { return pm.setApplicationHiddenSettingAsUser(p0, p1, p2); }
    @Override public boolean getApplicationHiddenSettingAsUser(String p0, UserHandle p1) { return pm.getApplicationHiddenSettingAsUser(p0, p1); }
    /**
     * The safe mode query and the permission listener calls are forwarded, so listeners are
     * registered with the real manager.
     */
    @Override public boolean isSafeMode() { return pm.isSafeMode(); }
    @Override public void addOnPermissionsChangeListener(OnPermissionsChangedListener p0) { pm.addOnPermissionsChangeListener(p0); }
    @Override public void removeOnPermissionsChangeListener(OnPermissionsChangedListener p0) { pm.removeOnPermissionsChangeListener(p0); }
    /**
     * Key set lookups, and signature checks against a key set, are answered by the real manager.
     */
    @Override public KeySet getKeySetByAlias(String p0, String p1) { return pm.getKeySetByAlias(p0, p1); }
    @Override public KeySet getSigningKeySet(String p0) { return pm.getSigningKeySet(p0); }
    @Override public boolean isSignedBy(String p0, KeySet p1) { return pm.isSignedBy(p0, p1); }
    @Override public boolean isSignedByExactly(String p0, KeySet p1) { return pm.isSignedByExactly(p0, p1); }
    @Override public boolean isPackageSuspendedForUser(String p0, int p1) { return pm.isPackageSuspendedForUser(p0, p1); }
    /**
     * The category hint, package moves and storage volume queries go to the real manager; the move
     * callback runs on the handler passed in.
     */
    @Override public void setApplicationCategoryHint(String p0, int p1) { pm.setApplicationCategoryHint(p0, p1); }
    @Override public int getMoveStatus(int p0) { return pm.getMoveStatus(p0); }
    @Override public void registerMoveCallback(MoveCallback p0, Handler p1) { pm.registerMoveCallback(p0, p1); }
    @Override public void unregisterMoveCallback(MoveCallback p0) { pm.unregisterMoveCallback(p0); }
    @Override public int movePackage(String p0, android.os.storage.VolumeInfo p1) { return pm.movePackage(p0, p1); }
    @Override public android.os.storage.VolumeInfo getPackageCurrentVolume(ApplicationInfo p0) { return pm.getPackageCurrentVolume(p0); }
    @Override public List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(ApplicationInfo p0) { return pm.getPackageCandidateVolumes(p0); }
    @Override public int movePrimaryStorage(android.os.storage.VolumeInfo p0) { return pm.movePrimaryStorage(p0); }
    @Override public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() { return pm.getPrimaryStorageCurrentVolume(); }
    @Override public List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() { return pm.getPrimaryStorageCandidateVolumes(); }
    /**
     * The verifier identity, upgrade state, package installer and cross-profile intent filters
     * come from or go to the real manager.
     */
    @Override public VerifierDeviceIdentity getVerifierDeviceIdentity() { return pm.getVerifierDeviceIdentity(); }
    @Override public boolean isUpgrade() { return pm.isUpgrade(); }
    @Override public PackageInstaller getPackageInstaller() { return pm.getPackageInstaller(); }
    @Override public void addCrossProfileIntentFilter(IntentFilter p0, int p1, int p2, int p3) { pm.addCrossProfileIntentFilter(p0, p1, p2, p3); }
    @Override public void clearCrossProfileIntentFilters(int p0) { pm.clearCrossProfileIntentFilters(p0); }
    /**
     * Item icons with or without badges are loaded by the real manager for the given item and
     * application info.
     */
    @Override public Drawable loadItemIcon(PackageItemInfo p0, ApplicationInfo p1) { return pm.loadItemIcon(p0, p1); }
    @Override public Drawable loadUnbadgedItemIcon(PackageItemInfo p0, ApplicationInfo p1) { return pm.loadUnbadgedItemIcon(p0, p1); }
    /**
     * Package availability, install reason and the install-request permission are the real
     * manager's answers.
     */
    @Override public boolean isPackageAvailable(String p0) { return pm.isPackageAvailable(p0); }
    @Override public int getInstallReason(String p0, UserHandle p1) { return pm.getInstallReason(p0, p1); }
    @Override public boolean canRequestPackageInstalls() { return pm.canRequestPackageInstalls(); }
    /**
     * The instant app resolver and installer components, and the instant app id, come from the
     * real manager.
     */
    @Override public ComponentName getInstantAppResolverSettingsComponent() { return pm.getInstantAppResolverSettingsComponent(); }
    @Override public ComponentName getInstantAppInstallerComponent() { return pm.getInstantAppInstallerComponent(); }
    @Override public String getInstantAppAndroidId(String p0, UserHandle p1) { return pm.getInstantAppAndroidId(p0, p1); }
    /**
     * The dex module path and its callback are handed to the real manager as they are.
     */
    @Override public void registerDexModule(String p0, DexModuleRegisterCallback p1) { pm.registerDexModule(p0, p1); }
}
