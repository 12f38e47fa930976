/*
 * Adapts the Xiaomi game-center and ad-mediation SDKs to the BaseSdk/SdkManager command model.
 * handleCommand maps numeric command types to login, order creation, payment, reward ads and
 * agreement handling, and most paths report back through SdkManager's send calls under the same
 * command number. Login runs miLogin, then moves to the UI thread through LoginFailTask or
 * DoAuthTask, and doAuth verifies the session with an HTTP GET built on loginUrl. A reward ad
 * needs adUnitId from the third extra argument and a successful mediation init that sets
 * mediationInited. A load then stores the ad in rewardAdLiveData, and showLoadedAd plays it at
 * once.
 */
package sdk.xiaomi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.raldetia.egret.sdk.SdkUtils;
import com.raldetia.egret.sdk.core.BaseSdk;
import com.raldetia.egret.sdk.core.SDKBean;
import com.raldetia.egret.sdk.core.SdkManager;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiSdk extends BaseSdk {

    /**
     * Static, so a replacement made by command 1 applies to every instance. doAuth appends the
     * query string directly onto this value; the default already ends in '?'.
     */
    public static String loginUrl = "https://cfg.example/Account/Xiaomihall/login?";
    /**
     * Goes from false to true on the first AGREEMENT event, so the SdkUtils flags in handleCommand
     * are set at most once per instance.
     */
    public boolean agreementAccepted = false;
    /**
     * 广告位id
     */
    private String adUnitId = "";//激励视频
    /**
     * Set to true only in the mediation init success callback and never reset here. showRewardAd
     * checks it right after calling initAdSdk, so that call shows an ad only if the callback has
     * already run by then.
     */
    private boolean mediationInited = false;

    /**
     * Holds the ad from onRewardVideoAdLoaded until onAdShown clears it. LiveData.setValue must
     * run on the main thread, so every write here has to happen there.
     */
    private final MutableLiveData<MMRewardVideoAd> rewardAdLiveData = new MutableLiveData<>();
    /**
     * Records the last load error; the value -100 marks a load that reported success but delivered
     * no ad.
     */
    private final MutableLiveData<MMAdError> adErrorLiveData = new MutableLiveData<>();
    /**
     * One listener shared by every load. Both of its failure branches send a command 8 failure, so
     * the caller always gets a result when a load ends without an ad.
     */
    private MMAdRewardVideo.RewardVideoAdListener rewardVideoListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoadError(MMAdError adError) {
            adErrorLiveData.setValue(adError);
            Toast.makeText(getActivity(), "广告加载失败，请稍后重试!" + "code:" + adError.errorCode + " msg:" + adError.errorMessage, Toast.LENGTH_LONG).show();
            Log.d("SDKManager", "onRewardVideoAdLoadError:" + adError.errorCode + " msg:" + adError.errorMessage);
            SdkManager.getInstance().sendFailure(8, getSdkName(), "", "播放失败");
        }

        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd rewardVideoAd) {
            // A null ad is handled like a load error, with the code -100.
            if (rewardVideoAd != null) {
                rewardAdLiveData.setValue(rewardVideoAd);
                // No separate preload step: a loaded ad is shown immediately.
                showLoadedAd();
            } else {
                adErrorLiveData.setValue(new MMAdError(-100));
                SdkManager.getInstance().sendFailure(8, getSdkName(), "", "播放失败");
            }
        }
    };

    public XiaomiSdk() {
        // Every send call in this class passes this name as the source.
        setSdkName("xiaomi");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Destroys any ad that is still held before the base class tears down.
        destroyRewardAd();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Override
    public boolean initialize() {
        Log.e("SDKManager", "小米sdk：initSDK");
        // The exit callback asks the Xiaomi platform to confirm the exit; only result code 10001
        // kills the process, and any other code leaves the app running.
        SdkManager.getInstance().setExitCallback(new SdkManager.ExitCallback() {
            @Override
            public void onExit() {
                MiCommplatform.getInstance().miAppExit(getActivity(), new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        if (code == 10001) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }
        });
        MiAppInfo appinfo = new MiAppInfo();
        appinfo.setAppId(getAppId());
        appinfo.setAppKey(getAppKey());
        // The ad unit is extraArgs index 2. With fewer than three entries, adUnitId stays empty
        // and reward-ad commands fail.
        if (extraArgs.size() >= 3) {
            adUnitId = extraArgs.get(2);
        }

        // Always reports success, whatever the arguments were.
        return true;
    }


    public boolean onMainActivityCreate() {


        Log.e("SDKManager", "小米sdkonMainActivityCreate");
        return true;
    }


    /**
     * Builds a fixed load configuration: one reward, deeplinks on, image fields 1080×1920 and view
     * fields 1920×1080. It then starts an asynchronous load whose result arrives in
     * rewardVideoListener.
     */
    public void showRewardVideo() {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1920;
        adConfig.viewHeight = 1080;
        adConfig.rewardCount = 1;
        adConfig.rewardName = "金币";
        adConfig.userId = "test1234";
        adConfig.setRewardVideoActivity(getActivity());
        // A new loader is created on each call, bound to the application context, and onCreate
        // runs before load.
        MMAdRewardVideo mmAdRewardVideo = new MMAdRewardVideo(SdkManager.getInstance().getApplication(), adUnitId);
        mmAdRewardVideo.onCreate();
        mmAdRewardVideo.load(adConfig, rewardVideoListener);
    }

    /**
     * 销毁激励视频
     */
    protected void destroyRewardAd() {
        MMRewardVideoAd rewardAd = rewardAdLiveData.getValue();
        if (rewardAd != null) {
            rewardAd.destroy();
        }
    }

    /**
     * 展示广告
     */
    public void showLoadedAd() {
        final MMRewardVideoAd ad = rewardAdLiveData.getValue();
        ad.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                Log.e("xiaomi", "广告:onAdClicked");

            }

            @Override
            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                Log.e("xiaomi", "广告:onAdClosed");
            }

            @Override
            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                Log.e("xiaomi", "广告:onAdError");
                SdkManager.getInstance().sendFailure(8, getSdkName(), "", "播放失败");
            }

            // onAdReward sends the only success and onAdError the only failure for command 8.
            // Close, skip and complete only log, so ending an ad without a reward sends nothing
            // back.
            @Override
            public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                Log.e("xiaomi", "广告:onAdReward");

                SdkManager.getInstance().sendSuccess(8, getSdkName(), "", "播放成功");

            }

            @Override
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                // Clears the held ad once it is on screen, so a later load starts from an empty
                // slot.
                rewardAdLiveData.setValue(null);
                Log.e("xiaomi", "广告:onAdShown");

            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                Log.e("xiaomi", "广告:onAdVideoComplete");

            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                Log.e("xiaomi", "广告:onAdVideoSkipped");

            }

        });
        ad.showAd(getActivity());
    }

    @Override
    public boolean handleCommand(int commandtype, final SDKBean bean) {
        switch (commandtype) {
            case 1:
                // A null or empty URL keeps the previous loginUrl; login runs either way.
                String url = bean.getLoginurl();
                if (url != null && !(url.equals("")))
                    loginUrl = url;
                loginMiAccount();
                break;
            case 6:
                // Account switching is not done in the app; the toast sends the user to the game
                // center instead.
                Toast.makeText(getActivity(), "请前往游戏中心切换账号！", Toast.LENGTH_LONG).show();
                break;
            case 3:
                payOrder(bean);
                break;
            case 2:
                // On success, createOrder stores the server's order id in the bean and dispatches
                // the bean again through SdkManager.
                createOrder(bean);
                break;
            case 8:
                Log.e("xiaomi", "SDKManager.SDKCOMND_TYPE_MOBAD");
                showRewardAd(bean);
                break;
            case 11:
                // Only the AGREEMENT event is acted on; other event names fall through with no
                // effect.
                if (bean.getEventname().equals("AGREEMENT")) {
                    if (agreementAccepted == false) {
                        SdkUtils.useRandomId = false;
                        SdkUtils.defaultFlag = true;
                        agreementAccepted = true;
                    }
                    // Channel "2201" reports agreement to the platform directly. Every other
                    // channel goes through the one-time permission dialog on the UI thread.
                    if (SdkManager.getInstance().getChannel().equals("2201")) {
                        MiCommplatform.getInstance().onUserAgreed(getActivity());
                    } else {
                        getActivity().runOnUiThread(() -> {
                            showPermissionDialog();
                        });
                    }
                    // Runs on every AGREEMENT event, not just the first; initAdSdk returns early
                    // when no ad unit is set.
                    initAdSdk();
                }
                break;
            default:
        }

        return false;
    }


    /**
     * Sends clientId, token, game_id, channel, device identifier, version code and uid as a query
     * on loginUrl. A JSON reply with code 0 is passed on as the login success payload. A non-zero
     * code, unparsable JSON or a network error shows the retry-or-quit dialog and sends a command
     * 1 failure.
     */
    void doAuth(String token, String userid) {
        String url = loginUrl;
        HashMap<String, String> params = new HashMap<String, String>();

        String game_id = SdkManager.getInstance().getChannel();
        // A missing channel only shows a toast; the request still goes out with that null or empty
        // game_id.
        if (game_id == null || game_id.equals("")) {
            Toast.makeText(getActivity(), "请设置游戏编号", Toast.LENGTH_LONG).show();
        }
        params.put("clientId", getAppId());
        params.put("token", token);
        params.put("game_id", game_id);
        params.put("channel", SdkUtils.getUmengChannel(getActivity()));
        params.put("mac", SdkUtils.getDeviceIdentifier(getActivity()));
        params.put("ver", "" + SdkUtils.getAppVersionCode(getActivity()));
        params.put("uid", userid);
        // With the default loginUrl ending in '?', the request URL is that base followed directly
        // by the encoded parameters.
        url = url + SdkUtils.mapToQueryString(params);

        // The query carries the session token, so only the base URL is logged
        Log.d("SDKManager", "doauth URL is:" + loginUrl);
        SdkUtils.httpGet(getActivity(), url, new SdkUtils.HttpCallback() {
            @Override
            public void onSuccess(byte[] data) {
                String outMessage = new String(data);
                try {
                    JSONObject json = new JSONObject(outMessage);
                    // A missing or non-numeric code throws JSONException, which takes the "404"
                    // failure branch below.
                    int code = json.getInt("code");
                    if (code == 0) {

                        SdkManager.getInstance().sendSuccess(1, getSdkName(), outMessage, "登录成功");
                    } else {
                        showReturnDialog("登录参数异常！" + json.getInt("code"));
                        SdkManager.getInstance().sendFailure(1, getSdkName(), outMessage, "登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showReturnDialog("登录参数异常404！");
                    SdkManager.getInstance().sendFailure(1, getSdkName(), outMessage, "登录失败404");
                }

            }

            @Override
            public void onError(int errorCode) {
                showReturnDialog("网络异常，请重新登录！");
                SdkManager.getInstance().sendFailure(1, getSdkName(), "", "登录失败,网络异常");
            }
        });
    }

    /**
     * Builds a dialog that can't be cancelled, so the user must choose: OK starts a new Xiaomi
     * login, and Cancel ends the process with System.exit(0). It is built on SdkManager's main
     * activity rather than getActivity().
     */
    final void showReturnDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SdkManager.getInstance().getMainActivity());
        Log.e("SDKManager", "返回提示: " + text);
        builder.setMessage(text);
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loginMiAccount();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
        builder.create().show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Pays for an order already created by command 2, using the bean's order number as the CP
     * order id and the app id as pass-through info.
     */
    private void payOrder(final SDKBean bean) {
        String orderno = bean.getOrderno();
        Log.e("SDKManager", "orderno___" + orderno);
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderno);
        //透传参数
        miBuyInfo.setCpUserInfo("" + getAppId());
        // The amount is getMoney() divided by 100; for example, 600 gives 6.
        miBuyInfo.setAmount(bean.getMoney() / 100);

        MiCommplatform.getInstance().miUniPay(getActivity(), miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                Log.e("SDKManager", "finishPayProcess___" + code);
                // Result 0 sends success and -18004 sends an error (cancelled). -18003 and every
                // unlisted code send failure. -18006 sends nothing.
                switch (code) {
                    case 0:
                        SdkManager.getInstance().sendSuccess(3, getSdkName(),
                                "", "支付成功");
                        break;
                    case -18004:
                        SdkManager.getInstance().sendError(3, getSdkName(),
                                "", "取消支付");
                        break;
                    case -18003:
                        SdkManager.getInstance().sendFailure(3, getSdkName(),
                                "", "购买失败");

                        break;
                    case -18006:
                        break;
                    default:
                        SdkManager.getInstance().sendFailure(3, getSdkName(),
                                "", "购买失败");
                        break;
                }
            }
        });

    }

    /**
     * Fails at once without an ad unit. Otherwise it tries to initialise mediation if needed and
     * shows a video only when mediationInited is already true; every other outcome sends a command
     * 8 failure.
     */
    public void showRewardAd(SDKBean bean) {
        if (adUnitId.equals("")) {
            SdkManager.getInstance().sendFailure(8, getSdkName(), "", "播放失败");
            return;
        }
        if (!mediationInited) {
            initAdSdk();
        }
        if (mediationInited) {
            showRewardVideo();
        } else {
            SdkManager.getInstance().sendFailure(8, getSdkName(), "", "播放失败");
        }
    }

    /**
     * Requests a server order with goods id, price, account, channel and the device identifier,
     * which is sent as both imei and emsi.
     */
    private void createOrder(final SDKBean bean) {
        String createOrderUrl = bean.getCreateorderurl();
        bean.createOrderNo();
        String url = createOrderUrl;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goods_number", bean.getGoodsID());
        params.put("price", bean.getMoney() + "");
        params.put("account", bean.getAccount());
        params.put("game_id", SdkManager.getInstance().getChannel() + "");
        params.put("imei", SdkUtils.getDeviceIdentifier(getActivity()));
        params.put("emsi", SdkUtils.getDeviceIdentifier(getActivity()));
        url = url + SdkUtils.mapToQueryString(params);
        Log.d("SDKManager", "onCreateOrder URL is:" + url);
        SdkUtils.httpGet(getActivity(), url, new SdkUtils.HttpCallback() {
            @Override
            public void onSuccess(byte[] data) {
                String outMessage = new String(data);
                try {
                    JSONObject json = new JSONObject(outMessage);
                    // A missing data object or orderId throws JSONException, which is handled as
                    // an order failure below.
                    if (json.getInt("code") == 0) {
                        JSONObject objData = json.getJSONObject("data");
                        String orderId = objData.getString("orderId");
                        bean.setOrderno(orderId);
                        // The bean is dispatched again before the success report, so the order id
                        // is set before command 2 success reaches the caller.
                        SdkManager.getInstance().dispatchSdkCommand(bean);
                        SdkManager.getInstance().sendSuccess(2, getSdkName(), outMessage, "下单成功");

                    } else {
                        Toast.makeText(getActivity(), "创建订单失败！", Toast.LENGTH_LONG).show();
                        SdkManager.getInstance().sendFailure(2, getSdkName(), outMessage, "下单失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "创建订单失败！", Toast.LENGTH_LONG).show();
                    SdkManager.getInstance().sendFailure(2, getSdkName(), outMessage, "创建订单失败！");

                }
            }

            @Override
            public void onError(int errorCode) {

                Toast.makeText(getActivity(), "创建订单失败！", Toast.LENGTH_LONG).show();
                SdkManager.getInstance().sendFailure(2, getSdkName(), "", "创建订单失败！");

            }
        });
    }

    /**
     * Any non-zero login code leads to the retry-or-quit dialog. On success, the uid and session
     * id go to doAuth. Both follow-ups are posted with runOnUiThread because they show UI.
     */
    private void loginMiAccount() {
//登录小米帐号
        MiCommplatform.getInstance().miLogin(SdkManager.getInstance().getMainActivity(), (code, miAccountInfo) -> {
            Log.e("xiaomi", "miLogin" + code);
            if (code != 0) {
                getActivity().runOnUiThread(new LoginFailTask(XiaomiSdk.this, code));
            } else {
                String uid = miAccountInfo.getUid();
                String token = miAccountInfo.getSessionId();
                getActivity().runOnUiThread(new DoAuthTask(XiaomiSdk.this, token, uid));
            }
        });

    }

    /**
     * Resolves the app label through PackageManager, falling back to an empty name if the package
     * lookup fails, then starts mediation init with debug on. Only onSuccess sets mediationInited;
     * onFailed just logs, so later reward-ad commands keep failing.
     */
    private void initAdSdk() {
        if (adUnitId.equals("")) {
            return;
        }
        placeholder();
        Application app = SdkManager.getInstance().getApplication();
        PackageManager pm = app.getPackageManager();
        String appName = "";
        try {
            ApplicationInfo ai = pm.getApplicationInfo(app.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MiMoNewSdk.init(SdkManager.getInstance().getApplication(), getAppId(), appName,
                new MIMOAdSdkConfig.Builder()
                        .setDebug(true)
                        .build(), new IMediationConfigInitListener() {
                    @Override
                    public void onFailed(int errorCode) {
                        MLog.d("MiMoNewSdk", "mediation config init failed:" + errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        mediationInited = true;
                        MLog.d("MiMoNewSdk", "mediation config init success");
                    }
                });
    }

    /**
     * The preference value "0" means the explanation has not been shown yet. It is set to "1"
     * right after the dialog appears, not on a button press, so the dialog appears at most once.
     * Later calls report agreement directly.
     */
    private void showPermissionDialog() {
        String needPermission = SdkUtils.getStringPref("PERMISSION_READ_PHONE_STATE", "0");
        if (needPermission.equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("权限申请说明");
            builder.setMessage("为确保您的游戏体验，我们将向您申请以下权限，您可以选择同意或不同意，不同意会影响部分功能。\n\n\u2299申请电话权限：仅用于小米账号登陆（不授权亦可使用）");
            // Only OK reports user agreement. Backing out of the dialog starts a Xiaomi login
            // instead, without that report.
            builder.setPositiveButton("确定", (dialogInterface, i) -> {
                MiCommplatform.getInstance().onUserAgreed(getActivity());
                dialogInterface.dismiss();
            });
            builder.setOnCancelListener(dialog -> loginMiAccount());
            builder.create().show();
            SdkUtils.putStringPref("PERMISSION_READ_PHONE_STATE", "1");
        } else {
            MiCommplatform.getInstance().onUserAgreed(getActivity());
        }
    }

    /**
     * Empty. initAdSdk calls it before reading the app label and starting mediation init, so
     * anything added here runs before MiMoNewSdk.init.
     */
    private void placeholder() {

    }
}
