/*
 * One shared manager drives the floating ball and popups for a bound activity. bindActivity stores
 * a weak reference and posts initFloatingView to the main thread. initFloatingView parses the JSON
 * config, registers a configuration-change receiver, prunes the frequency records kept in
 * preferences (once_only, once_per_day, once_per_game), shows the ball, and shows the first
 * eligible start-game and connect-delay popups. Every popup goes through showPopup, which lets
 * only one popup type flag be set at a time and delays or queues the rest for showNextFromQueue.
 * dismissFloatView cancels posted work and sets suppressShow, and release forgets the binding.
 */
package com.iap.common.floating.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iap.common.constants.AppConstants;
import com.iap.common.floating.model.FloatBallController;
import com.iap.common.floating.FloatBallWindow;
import com.iap.common.floating.FloatingConfig;
import com.iap.common.floating.model.TypeOnePopupController;
import com.iap.common.floating.model.TypeThreePopupController;
import com.iap.common.floating.model.TypeTwoPopupController;
import com.iap.common.floating.WebActivity;
import com.iap.common.model.PurchaseParser;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.JsonArrayUtils;
import com.iap.common.util.OrientationUtils;
import com.iap.common.web.FloatWebView;
import com.renrinex.android.asdk.core.utils.PrefsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FloatingManager {

    /**
     * The one manager of the floating ball and popups.
     */
    public static final FloatingManager instance = new FloatingManager();

    public final String TAG = "g";
    /**
     * Bound to the main looper, so the posted setup and delayed popups run on the UI thread.
     * dismissFloatView and release remove every callback on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * FIFO of popups that arrived while another popup was showing. dismissFloatView empties it.
     */
    public final LinkedList<FloatingPopupInfo> pendingQueue = new LinkedList<>();
    /**
     * Weak so the manager does not keep the activity alive. The reference is raw, so each read
     * casts the result of get().
     */
    public WeakReference activityRef;
    /**
     * Taken from the bound activity in bindActivity and used to register and unregister
     * configReceiver.
     */
    public Application application;
    /**
     * Null until initFloatingView records the orientation, and reset to null by release. While it
     * is null, onScreenOrientationChanged never dismisses anything.
     */
    public Boolean isLandscape;
    /**
     * Kept so that a later setup can unregister the previous receiver before it registers a new
     * one.
     */
    public ConfigChangeReceiver configReceiver;
    /**
     * Null when the config string was empty or setup has not run yet.
     */
    public FloatViewConfig config;
    /**
     * Set by openWebPage. While it is true, showNextFromQueue does nothing.
     */
    public boolean webShowing = false;
    public boolean popupShowing = false;
    /**
     * Set by dismissFloatView. It blocks showNextFromQueue and the pull-SKU popups until the next
     * bindActivity clears it.
     */
    public boolean suppressShow;
    /**
     * Only one popup type may be on screen. While any of these three flags is true, showPopup
     * delays or queues new popups. Release clears all three.
     */
    public boolean typeOneShowing = false;
    public boolean typeTwoShowing = false;
    public boolean typeThreeShowing = false;

    /**
     * Returns null when nothing was bound, after release, or after the activity has been garbage
     * collected.
     */
    public final Activity getActivity() {
        if (null == activityRef) {
            return null;
        }
        return (Activity) activityRef.get();
    }

    /**
     * The reference is stored even when the activity is already invalid, so getActivity then
     * returns null. Setup is posted rather than run inline, so dismissFloatView can still cancel
     * it or cut it short through suppressShow.
     */
    public final void bindActivity(WeakReference activityRef, String config) {
        if (null == activityRef) {
            return;
        }
        this.activityRef = activityRef;
        Activity activity = (Activity) activityRef.get();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        this.application = (Application) activity.getApplicationContext();
        // A fresh setup is not held back by an earlier dismiss.
        suppressShow = false;
        // Marks the floating feature as bound. Release sets it back to 0.
        FloatingConfig.state = 1;
        // The config string is captured by the lambda, so parsing happens later on the main thread
        // and not inside this call.
        handler.post(() -> initFloatingView(activity, config));
    }

    /**
     * Shows at most one popup per call. poll returns null on an empty queue, and then nothing
     * happens. If a type flag is still set, showPopup puts the polled popup back into the delay or
     * queue path.
     */
    public final void showNextFromQueue() {
        if (webShowing || popupShowing || suppressShow) return;
        FloatingPopupInfo info = pendingQueue.poll();
        if (info != null) {
            showPopup(info);
        }
    }

    public final void initFloatingView(Activity activity, String config) {
        // 渲染界面
        FloatWebView preloadWebView = new FloatWebView(activity);
        preloadWebView.loadUrl(AppConstants.WEB_PRELOAD_URL);
        // The flag is consumed here. A set flag is cleared, and setup stops before the receiver,
        // ball or popups are touched.
        if (suppressShow) {
            suppressShow = false;
            return;
        }
        // Reads the currently bound activity instead of the parameter, because bindActivity may
        // have stored a newer reference before this task ran.
        Activity act = getActivity();
        if (ActivityUtils.isInvalid(act)) return;

        // The orientation at setup time is the baseline that onScreenOrientationChanged compares
        // against.
        isLandscape = OrientationUtils.isHorizontal(act);
        // Unregisters the receiver from an earlier setup so the same manager never has two
        // receivers registered. application is non-null here because bindActivity set it before
        // posting.
        if (configReceiver != null) application.unregisterReceiver(configReceiver);
        configReceiver = new ConfigChangeReceiver(this);

        // On Android 13 and later, the overload that takes receiver flags is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(configReceiver,
                    new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED),
                    Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(configReceiver,
                    new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }

        // 处理 config
        FloatViewConfig viewConfig = parseFloatViewConfig(config);
        this.config = viewConfig;
        if (this.config == null) return;

        ArrayList startGame = this.config.startGamePopups;
        ArrayList connectDelay = this.config.connectDelayPopups;
        ArrayList pullSku = this.config.pullSkuPopups;

        // ===== oncePerGame 清理 =====
        Context context = getActivity();
        if (null != context) {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("once_per_game");
            editor.apply();
        }

        // Merges all three lists, including pull-SKU popups. It is used only to decide which
        // once_only ids are still present in the config.
        ArrayList<FloatingPopupInfo> allPopups = new ArrayList();
        if (startGame != null && startGame.size() > 0) {
            allPopups.addAll(startGame);
        }
        if (connectDelay != null && connectDelay.size() > 0) {
            allPopups.addAll(connectDelay);
        }
        if (pullSku != null && pullSku.size() > 0) {
            allPopups.addAll(pullSku);
        }

        // ===== oncePerDay 清理过期 =====
        String oncePerDayList = PrefsUtils.getString(getActivity(), "once_per_day");
        if (!TextUtils.isEmpty(oncePerDayList)) {
            JSONArray array;
            try {
                array = new JSONArray(oncePerDayList);
                // Iterates backwards so that remove(i) does not shift the entries that are still
                // to be checked.
                for (int i = array.length() - 1; i >= 0; i--) {
                    JSONObject pop = array.optJSONObject(i);
                    if (pop != null) {
                        long lastTime = pop.optLong("popUpTime");
                        long now = System.currentTimeMillis();
                        long interval = TimeUnit.DAYS.toMillis(1);
                        // Example: a record at now minus 30 h is removed (30 h > 24 h), and one at
                        // now minus 2 h is kept.
                        if ((now - lastTime) > interval) {
                            array.remove(i);
                        }
                    }
                }
                PrefsUtils.putString(getActivity(), "once_per_day", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // ===== onceOnly 过滤 =====
        String onceOnly = PrefsUtils.getString(getActivity(), "once_only");
        if (!TextUtils.isEmpty(onceOnly)) {
            ArrayList onceOnlys = JsonArrayUtils.toList(onceOnly);
            // Iterates backwards for the same reason as above: removing index i leaves the lower
            // indexes intact.
            for (int i = onceOnlys.size() - 1; i >= 0; i--) {
                String popRecordId = (String) onceOnlys.get(i);
                boolean found = false;
                for (int j = 0; j < allPopups.size(); j++) {
                    FloatingPopupInfo popupInfo = allPopups.get(j);
                    if (popupInfo.popUpId.equals(popRecordId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    onceOnlys.remove(i);
                }
            }
            JSONArray array = new JSONArray(onceOnlys);
            PrefsUtils.putString(getActivity(), "once_only", array.toString());
        }

        // float ball
        FloatBallConfig ballConfig = this.config.floatBall;
        if (null != ballConfig) {
            Log.d(TAG, "show float ball");
            FloatBallWindow ballWindow = FloatBallController.INSTANCE;
            WeakReference ballActivityRef = this.activityRef;
            // The ball window is set up only the first time. When ballView already exists, the
            // window keeps its earlier activity and panel, and only showFloatBall runs.
            if (ballWindow.ballView == null) {
                ballWindow.activityRef = ballActivityRef;
                Activity ballActivity = (Activity) ballActivityRef.get();
                if (!ActivityUtils.isInvalid(ballActivity)) {
                    ballWindow.application = (Application) ballActivity.getApplicationContext();
                    ballWindow.activity = ballActivity;
                    ballWindow.windowManager = ballActivity.getWindowManager();
                    ballWindow.panelUrl = ballConfig.panelUrl;
                    ballWindow.initPanel(ballWindow.panelUrl);
                }
            }
            // Runs whenever a ball config exists, even when the activity check above failed.
            showFloatBall(activityRef, ballConfig);
        }
        // popups
        if (startGame != null && startGame.size() > 0) {
            // Each list shows at most one popup. The connect-delay popup usually finds the
            // start-game type flag already set, so it is queued or delayed.
            showFirstEligiblePopup(startGame);
        }
        if (connectDelay != null && connectDelay.size() > 0) {
            showFirstEligiblePopup(connectDelay);
        }
    }

    /**
     * Missing ball keys fall back to the JSON defaults: "" for strings, 0 for ints, and NaN for x
     * and y, because optDouble returns NaN and the float cast keeps it.
     */
    private FloatViewConfig parseFloatViewConfig(String config) {
        if (ActivityUtils.isEmpty(config)) return null;
        FloatViewConfig viewConfig = new FloatViewConfig();
        try {
            // On a JSONException, the config built up to that point is returned, not null.
            // Malformed root JSON gives a config whose fields are all null.
            JSONObject root = new JSONObject(config);
            // 悬浮球配置
            JSONObject ballObj = root.optJSONObject("floatingBall");
            if (ballObj != null) {
                FloatBallConfig ballConfig = new FloatBallConfig();
                ballConfig.panelUrl = ballObj.optString("panelUrl");
                ballConfig.positionX = (float) ballObj.optDouble("x");
                ballConfig.positionY = (float) ballObj.optDouble("y");
                ballConfig.itemType = ballObj.optString("itemType");
                ballConfig.iconAnimate = ballObj.optString("iconAnimate");
                ballConfig.iconHalf = ballObj.optString("iconHalf");
                ballConfig.point = ballObj.optInt("point");
                // hint配置
                JSONObject hintObj = ballObj.optJSONObject("hint");
                if (hintObj != null) {
                    HintConfig hintConfig = new HintConfig();
                    hintConfig.clickUrl = hintObj.optString("clickUrl");
                    hintConfig.text = hintObj.optString("text");
                    hintConfig.itemType = hintObj.optString("itemType");
                    hintConfig.dismissTime = hintObj.optInt("dismissTime");
                    ballConfig.hint = hintConfig;
                }
                viewConfig.floatBall = ballConfig;
            }
            // 解析弹窗
            viewConfig.startGamePopups = PurchaseParser.parsePopups(root.optJSONArray("startGamePopup"));
            viewConfig.pullSkuPopups = PurchaseParser.parsePopups(root.optJSONArray("pullSkuPopup"));
            viewConfig.connectDelayPopups = PurchaseParser.parsePopups(root.optJSONArray("connectDelayPopup"));
        } catch (JSONException e) {
            Log.d("h", "parseFloatViewConfig fail ： " + e.getMessage());
        }
        return viewConfig;
    }

    /**
     * Does nothing without a bound activity. Example: with a type-1 popup on screen, a new popup
     * with delay 0 is queued, and one with delay 2000 is posted to run 2000 ms later
     * (dismissFloatView can cancel it). A showType other than 1, 2 or 3 is dropped without setting
     * any flag.
     */
    public final void showPopup(FloatingPopupInfo info) {
        if (null == getActivity()) return;
        if (typeOneShowing || typeTwoShowing || typeThreeShowing) {
            // 有延迟时间则延迟处理，否则加入队列
            if (info.delay > 0) {
                handler.postDelayed(new DelayedShowTask(this, info), info.delay);
            } else {
                pendingQueue.offer(info);
            }
        } else {
            if (info.showType == 1) {
                // The flag is set before the controller is called, so any popup requested during
                // show is deferred instead of overlapping.
                typeOneShowing = true;
                TypeOnePopupController.INSTANCE.show(activityRef, info, new TypeOneListener(this));
            } else if (info.showType == 2) {
                typeTwoShowing = true;
                TypeTwoPopupController.INSTANCE.show(activityRef, info, new TypeTwoListener(this));
            } else if (info.showType == 3) {
                typeThreeShowing = true;
                TypeThreePopupController.INSTANCE.show(activityRef, info, new TypeThreeListener(this));
            }
        }
    }

    /**
     * Scans the list in order and shows only the first popup its frequency rule allows: type 1
     * once ever, type 2 once per 24 hours, type 3 once per setup. Other types are skipped. The
     * record is written before showPopup, so a popup counts as shown even if it is only queued and
     * later cleared. Example: [X type 1 already in once_only, Y type 3 not yet recorded] skips X,
     * records Y, and shows Y.
     */
    public final void showFirstEligiblePopup(ArrayList<FloatingPopupInfo> popUps) {
        if (popUps != null && popUps.size() > 0) {
            for (int i = 0; i < popUps.size(); i++) {
                FloatingPopupInfo popUpInfo = popUps.get(i);
                if (popUpInfo.frequencyType == 1) {
                    // once_only is a JSON array of popup ids. A missing or empty value starts a
                    // new array holding just this id.
                    String onceOnly = PrefsUtils.getString(getActivity(), "once_only");
                    if (TextUtils.isEmpty(onceOnly)) {
                        ArrayList newList = new ArrayList();
                        newList.add(popUpInfo.popUpId);
                        JSONArray array = new JSONArray(newList);
                        PrefsUtils.putString(getActivity(), "once_only", array.toString());
                    } else {
                        ArrayList onceOnlyList = JsonArrayUtils.toList(onceOnly);
                        if (onceOnlyList.contains(popUpInfo.popUpId)) {
                            continue;
                        }
                        onceOnlyList.add(popUpInfo.popUpId);
                        JSONArray array = new JSONArray(onceOnlyList);
                        PrefsUtils.putString(getActivity(), "once_only", array.toString());
                    }
                } else if (popUpInfo.frequencyType == 2) {
                    // once_per_day is a JSON array of {popUpId, popUpTime} objects, with the time
                    // in epoch milliseconds.
                    String oncePerDay = PrefsUtils.getString(getActivity(), "once_per_day");
                    if (!TextUtils.isEmpty(oncePerDay)) {
                        try {
                            JSONArray array = new JSONArray(oncePerDay);
                            // Integer flags: isContain becomes 1 once a record for this id is
                            // found, and shouldShow drops to 0 while that record is under 24 hours
                            // old.
                            int isContain = 0;
                            int shouldShow = 1;
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject pop = array.optJSONObject(j);
                                if (pop == null) continue;
                                String popId = pop.optString("popUpId");
                                if (TextUtils.equals(popUpInfo.popUpId, popId)) {
                                    isContain = 1;
                                    long lastTime = pop.optLong("popUpTime");
                                    long now = System.currentTimeMillis();
                                    long interval = TimeUnit.DAYS.toMillis(1);
                                    // Only a shown popup moves popUpTime to now, so the 24 hours
                                    // run from the last showing: shown at 0 h, tried at 20 h
                                    // (blocked), then tried at 30 h is shown.
                                    if ((now - lastTime) < interval) {
                                        shouldShow = 0;
                                    } else {
                                        // popUpTime is refreshed only when the window has passed,
                                        // and the whole array is written back.
                                        pop.put("popUpTime", System.currentTimeMillis());
                                        PrefsUtils.putString(getActivity(), "once_per_day", array.toString());
                                    }
                                    break;
                                }
                            }
                            // An id with no record gets a new record stamped now and is shown.
                            if (0 == isContain) {
                                JSONObject newPop = new JSONObject();
                                newPop.put("popUpId", popUpInfo.popUpId);
                                newPop.put("popUpTime", System.currentTimeMillis());
                                array.put(newPop);
                                PrefsUtils.putString(getActivity(), "once_per_day", array.toString());
                            } else if (shouldShow == 0) {
                                continue;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A record that cannot be parsed or written skips this popup and
                            // leaves the stored value as it was.
                            continue;
                        }
                    } else {
                        try {
                            JSONArray newArray = new JSONArray();
                            JSONObject newPop = new JSONObject();
                            newPop.put("popUpId", popUpInfo.popUpId);
                            newPop.put("popUpTime", System.currentTimeMillis());
                            newArray.put(newPop);
                            PrefsUtils.putString(getActivity(), "once_per_day", newArray.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                } else if (popUpInfo.frequencyType == 3) {
                    // Same id-list scheme as once_only, but initFloatingView removes this key at
                    // every setup.
                    String oncePerGame = PrefsUtils.getString(getActivity(), "once_per_game");
                    if (TextUtils.isEmpty(oncePerGame)) {
                        ArrayList newList = new ArrayList();
                        newList.add(popUpInfo.popUpId);
                        JSONArray array = new JSONArray(newList);
                        PrefsUtils.putString(getActivity(), "once_per_game", array.toString());
                    } else {
                        ArrayList oncePerGameList = JsonArrayUtils.toList(oncePerGame);
                        if (oncePerGameList.contains(popUpInfo.popUpId)) {
                            continue;
                        }
                        oncePerGameList.add(popUpInfo.popUpId);
                        JSONArray array = new JSONArray(oncePerGameList);
                        PrefsUtils.putString(getActivity(), "once_per_game", array.toString());
                    }
                } else {
                    // An unknown frequency type is never shown, and the scan moves on to the next
                    // popup.
                    continue;
                }
                showPopup(popUpInfo);
                return;
            }
        }
    }

    public static void showFloatBall(WeakReference activityRef, FloatBallConfig config) {
        // Static, so it relies only on its arguments. The controller gets a callback that, when
        // invoked, passes null to the controller's own bindActivity.
        FloatBallController.INSTANCE.show(activityRef, config, () -> FloatBallController.INSTANCE.bindActivity(null));
    }

    /**
     * An empty url or invalid activity is ignored. The web flag is set on
     * FloatingManager.instance, so its queued popups wait while the page is open; WebActivity
     * clears it when the page closes.
     */
    public final void openWebPage(String url) {
        Activity activity = getActivity();
        if (ActivityUtils.isInvalid(activity) || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("extra_url", url);
        activity.startActivity(intent);
        FloatingManager manager = FloatingManager.instance;
        manager.webShowing = true;
        manager.showNextFromQueue();
    }

    public final void sendIntentAction(String categoryId, String action, String url) {
        // Builds the intent from action and url and checks that some app can handle it. If none
        // can, only a log line is written. categoryId travels as the "userId" extra.
        Activity activity = getActivity();
        if (null == activity) return;
        Intent intent = ActivityUtils.buildIntent(action, url);
        if (!ActivityUtils.canHandle(activity, intent)) {
            Log.d(TAG, "Current client doesn't support. action = " + action);
            return;
        }
        intent.putExtra("userId", categoryId);
        activity.startActivity(intent);
    }

    public final void onScreenOrientationChanged(Activity activity) {
        // The ball layout is refreshed on every call. The popups and ball are dismissed only when
        // the new orientation differs from the one recorded at setup, for example portrait at
        // setup and landscape now. isLandscape is not updated here, and the log prints the stored
        // value.
        boolean isHorizontal = OrientationUtils.isHorizontal(activity);
        FloatBallController.INSTANCE.refreshLayout();
        Log.d(TAG, "mIsScreenHorizontal = " + isLandscape);
        if (this.isLandscape != null && isHorizontal != isLandscape) {
            Log.d(TAG, "change different and update");
            dismissFloatView();
        }
    }

    /**
     * Cancels everything posted to the handler, including a pending setup and delayed popups, and
     * empties the queue. suppressShow stays set until the next bindActivity clears it, so
     * the queue does not advance in the meantime.
     */
    public final void dismissFloatView() {
        Log.d(TAG, "dismissFloatView()");
        this.suppressShow = true;
        // A null token removes every posted callback and message, including a pending
        // initFloatingView and DelayedShowTask runs.
        handler.removeCallbacksAndMessages(null);
        pendingQueue.clear();
        FloatBallController.INSTANCE.dismiss(true);
        TypeOnePopupController.INSTANCE.dismiss();
        TypeTwoPopupController.INSTANCE.dismiss();
        TypeThreePopupController.INSTANCE.dismiss();
    }

    /**
     * Forgets the bound activity and its config; a later bindActivity starts afresh.
     */
    public final void release() {
        // Clears posted work first, so a queued setup or delayed popup does not run against the
        // cleared binding.
        handler.removeCallbacksAndMessages(null);
        activityRef = null;
        config = null;
        isLandscape = null;
        webShowing = false;
        typeOneShowing = false;
        typeTwoShowing = false;
        typeThreeShowing = false;
        // Resets the state that bindActivity set to 1.
        FloatingConfig.state = 0;
    }
}
