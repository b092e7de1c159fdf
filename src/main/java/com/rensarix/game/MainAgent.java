/*
 * Connects the game's channel layer (ChannelAgent) to the MgSDKManager singleton. Calls from the
 * game, such as login, pay, role reports and reserve messages, are mostly posted to the UI thread
 * of ActivityManager's activity and turned into SDK calls. SDK listener callbacks are turned back
 * into the game's trigger events. Three flags coordinate start-up: init() runs from onCreate, and
 * its success callback does any login or game-ready work that was asked for before the SDK
 * finished initialising. Data goes both ways as JSON strings with a "type" key, parsed and built
 * with org.json.
 */
package com.rensarix.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.prinoren.core.common.bean.BasicInfo;
import com.prinoren.sdk.entrance.MgSDKManager;
import com.prinoren.sdk.entrance.listener.SdkListener;
import com.prinoren.task.bean.PaymentInfo;
import com.prinoren.task.bean.RoleInfo;
import com.nirvana.android.ActivityManager;
import com.nirvana.channel.ChannelAgent;
import com.nirvana.channel.ConfigHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAgent extends ChannelAgent {
    private final static String TAG = "MainAgent";

    /**
     * Set to true by initialize() when the config value channel_sdk_debug is exactly "true".
     * Nothing in this class sets it back to false.
     */
    private static Boolean is_debug = false;

    /**
     * Fetched once when the class loads and shared by every instance, runnable and listener
     * callback below.
     */
    private static MgSDKManager MGGAMESDK = MgSDKManager.getInstance();

    // 初始化完成标记
    private boolean is_init = false;
    // 是否调用过登录
    private boolean login_ready = false;
    // 是否调用过initialize
    private boolean initialize_ready = false;

    /**
     * Logs at info level under the fixed tag "sdk" rather than TAG, so these lines appear under a
     * different tag from the rest of the class.
     */
    private void logs(String log) {
        Log.i("sdk", log);
    }

    /**
     * 初始化。
     */
    @Override
    public void initialize() {
        // Reports initialisation to the game at once, even when the SDK's own init() has not
        // finished. initialize_ready is set afterwards so that onInitSuccess can do the remaining
        // work later.
        Log.i(TAG, "initialize");
        // Only the exact string "true" turns debug on. Any other value leaves is_debug as it was.
        if (ConfigHelper.getConfig("channel_sdk_debug").equals("true")) {
            is_debug = true;
        }
        triggerInitializedEvent(true);
        initialize_ready = true;
        // If the SDK is not initialised yet, the game-ready call, the share, user-center and fans
        // switches and the continent event are left to onInitSuccess.
        if (is_init) {
            MGGAMESDK.onGameReady();
            try {
                // Each of the three switch events carries status 1 when shouldInvoke allows that
                // feature and 0 otherwise, e.g. {"type":"open_share","status":1}.
                JSONObject eventJson = new JSONObject();
                eventJson.put("type", "open_share");
                JSONObject userCenterEventJson = new JSONObject();
                userCenterEventJson.put("type", "open_userCenter");
                JSONObject fansEventJson = new JSONObject();
                fansEventJson.put("type", "open_community");
                if (MGGAMESDK.shouldInvoke("SHARE")) {
                    Log.i(TAG, "打开分享");
                    eventJson.put("status", 1);
                } else {
                    eventJson.put("status", 0);
                }
                if (MGGAMESDK.shouldInvoke("USER_CENTER")) {
                    Log.i(TAG, "打开会员中心");
                    userCenterEventJson.put("status", 1);
                } else {
                    userCenterEventJson.put("status", 0);
                }
                if (MGGAMESDK.shouldInvoke("FANS")) {
                    Log.i(TAG, "打开粉丝页");
                    fansEventJson.put("status", 1);
                } else {
                    fansEventJson.put("status", 0);
                }
                // Sent in the order share, user centre, community, which is the same order the
                // table loop in onInitSuccess uses.
                triggerReserveEvent(eventJson.toString());
                triggerReserveEvent(userCenterEventJson.toString());
                triggerReserveEvent(fansEventJson.toString());

                JSONObject event = new JSONObject();
                event.put("type", "continent");

                // Continents are grouped into three regions: NA and SA map to AM, EU stays EU, and
                // every other code, e.g. "AF", falls through to AS.
                String continent = BasicInfo.getInstance().getContinent();
                if (continent.equals("NA") || continent.equals("SA")) {
                    event.put("eventValue", "AM");
                } else if (continent.equals("EU")) {
                    event.put("eventValue", "EU");
                } else {
                    event.put("eventValue", "AS");
                }
                Log.i(TAG, "上报大洲：" + continent + ", json:" + event.toString());
                triggerReserveEvent(event.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 登录。
     */
    @Override
    public void login(String userInfo) {
        // The flag is set before the runnable is posted. If the SDK is still initialising,
        // onInitSuccess then performs the login once it succeeds.
        Log.i(TAG, "login");
        login_ready = true;
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the SDK is not ready, login is deferred: init() is started, and its success
                // callback calls login because login_ready is already true.
                if (is_init) {
                    Log.i(TAG, "已初始化");
                    MGGAMESDK.login();
                } else {
                    Log.i(TAG, "未初始化");
                    init();
                }
            }
        });
    }

    /**
     * 登出。
     */
    @Override
    public void logout(String userInfo) {
        // The logout result comes back through onLogoutSuccess, which forwards it to the game as a
        // logout event.
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MGGAMESDK.logout();
            }
        });
    }

    /**
     * 支付。
     *
     * @param userInfo  角色与商品信息（JSON）
     * @param orderID   订单号
     * @param productID 商品ID
     * @param amount    商品价格
     */
    @Override
    public void pay(final String userInfo, final String orderID, final String productID, final double amount) {
        // The payment request is built and sent on the UI thread. A missing or mistyped key in
        // userInfo, such as an absent or non-integer Ratio, throws inside the runnable; the
        // exception is printed and no payment is sent.
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("orderID", "orderID=" + orderID + ", amount=" + amount);
                    Log.i(TAG, userInfo);
                    JSONObject jsonObject = new JSONObject(userInfo);

                    String productDesc = jsonObject.getString("ProductDesc");// 道具描述
                    String zoneID = jsonObject.getString("ZoneID");// 区服id
                    String roleLevel = jsonObject.getString("RoleLevel");// 角色等级
                    String roleName = jsonObject.getString("RoleName");// 角色名称
                    String zoneName = jsonObject.getString("ZoneName");// 区服名称
                    String productName = jsonObject.getString("ProductName");// 道具名称
                    String roleID = jsonObject.getString("RoleID");// 角色id
                    String vip = jsonObject.getString("VIP");// VIP等级
                    String userID = jsonObject.getString("UserID");// 游戏内玩家ID
                    int ratio = jsonObject.getInt("Ratio");

                    // new BigDecimal(double) keeps the exact binary value. Scale 2 with HALF_UP
                    // gives two decimals, e.g. 4.99 stays 4.99.
                    BigDecimal b = new BigDecimal(amount);
                    b = b.setScale(2, RoundingMode.HALF_UP);
                    double money = b.doubleValue();

                    // Locale.CHINA formats with a dot as decimal separator, so the price text is
                    // e.g. "4.99", never "4,99".
                    String moneyStr = String.format(Locale.CHINA, "%.2f", money);

                    // Pattern "0" with US symbols gives an integer string with no grouping or
                    // fraction, so parseInt accepts it. Cents come from the raw amount, e.g. 4.99
                    // * 100 = 499.00000000000006, which formats to "499".
                    DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
                    String moneyString = df.format(amount * 100);
                    int money_int = Integer.parseInt(moneyString);

                    // The product code is the package name followed by the price, e.g.
                    // "com.zenlerel.mfdq4.99". The productID argument only appears in the log.
                    String pid = "com.zenlerel.mfdq" + moneyStr;
                    Log.i("===pay", "money=" + money_int + ",pid=" + pid);
                    Log.i("===pay", "productID=" + productID);

                    // The order ID is passed both as game order ID and as the extra field. The
                    // amount goes in cents, with the currency fixed to USD.
                    PaymentInfo paymentInfo = new PaymentInfo.Builder()
                            .productCode(pid)
                            .serverId(zoneID)
                            .serverName(zoneName)
                            .roleId(roleID)
                            .roleName(roleName)
                            .gameOrderId(orderID)
                            .gameExt(orderID)
                            .amount(money_int)
                            .currency("USD")
                            .productName(productName)
                            .productDesc(productDesc)
                            .build();
                    MGGAMESDK.pay(paymentInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出。
     */
    @Override
    public void onExit() {
        // Reports exit to the game directly, without going through the SDK. The SDK's own onExit
        // callback triggers the same event.
        triggerExitEvent();
    }

    /**
     * 上报创建角色信息。
     */
    @Override
    public void reportCreateRole(String userInfo) {
        // Type 1 makes submitExtraData call onCreateRole.
        submitExtraData(1, userInfo);
    }

    /**
     * 上报登录角色信息。
     */
    @Override
    public void reportLoginRole(String userInfo) {
        // Type 2 selects onLoginServer. The role report is posted to the UI thread, but the
        // sdk_data and rate-game events below are sent at once on the calling thread, so they can
        // reach the game before the SDK has the role.
        submitExtraData(2, userInfo);

        try {
            JSONObject eventJson = new JSONObject();
            // Pay config and currency are fixed values here and do not depend on userInfo.
            eventJson.put("type", "sdk_data");
            eventJson.put("payConfig", "en");
            eventJson.put("paySymbol", "USD");
            logs("sendSDKData: " + eventJson.toString());
            triggerReserveEvent(eventJson.toString());

            JSONObject rateGameJson = new JSONObject();
            rateGameJson.put("type", "open_rateGame");
            // Status is 1 when the SDK allows the RATE_US feature, else 0.
            if (MGGAMESDK.shouldInvoke("RATE_US")) {
                rateGameJson.put("status", 1);
            } else {
                rateGameJson.put("status", 0);
            }
            Log.i(TAG, "显示好评弹窗：" + rateGameJson.toString());
            triggerReserveEvent(rateGameJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报玩家升级信息。
     */
    @Override
    public void reportLevelUp(String userInfo) {
        // Type 3 reaches the final branch of submitExtraData, which calls updateRoleInfo.
        submitExtraData(3, userInfo);
    }

    /**
     * Parses the role JSON on the UI thread and sends it to the SDK call chosen by type: 1 creates
     * the role, 2 logs into the server, and any other value updates role info. All nine keys must
     * be present, and RoleLevel and VIP must be integer strings; otherwise the exception is
     * printed and nothing is reported.
     */
    private void submitExtraData(final int type, final String userInfo) {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(userInfo);

                    String roleID = jsonObject.getString("RoleID");// 角色id
                    String roleLevel = jsonObject.getString("RoleLevel");// 角色等级
                    String roleName = jsonObject.getString("RoleName");// 角色名称

                    String zoneID = jsonObject.getString("ZoneID");// 区服id
                    String zoneName = jsonObject.getString("ZoneName");// 区服名称
                    String vip = jsonObject.getString("VIP");// VIP等级
                    String roleTime = jsonObject.getString("CreateTime");
                    String userid = jsonObject.getString("UserID");// 游戏内玩家ID
                    String roleCapability = jsonObject.getString("roleCapability");// 战斗力

                    // Empty capability and creation time become "0" so that Long.parseLong below
                    // does not throw. A non-numeric value still throws and drops the report.
                    if(roleCapability.equals("")) {
                        roleCapability = "0";
                    }

                    if(roleTime.equals("")) {
                        roleTime = "0";
                    }

                    RoleInfo info = new RoleInfo.Builder()
                            .serverId(zoneID)
                            .serverName(zoneName)
                            .platformUId(userid)
                            .roleId(roleID)
                            .roleName(roleName)
                            .roleLevel(Integer.parseInt(roleLevel))
                            .vipLevel(Integer.parseInt(vip))
                            .battleStrength(Long.parseLong(roleCapability)) // 战斗力
                            .roleCTime(Long.parseLong(roleTime)) // 角色创建时间
                            .build();

                    if (type == 1) {
                        MGGAMESDK.onCreateRole(info);
                    } else if (type == 2) {
                        MGGAMESDK.onLoginServer(info);
                    } else {
                        MGGAMESDK.updateRoleInfo(info);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // runOnUiThread runs the runnable immediately when already on the UI thread. From any
        // other thread this log line may come before the report is sent.
        logs("type : " + type + " userInfo : " + userInfo);
    }

    /**
     * Starts SDK initialisation with a listener that maps SDK callbacks onto the game's events. It
     * is called from onCreate, and also from login whenever is_init is still false.
     */
    private void init() {
        MGGAMESDK.init(ActivityManager.getActivity(), new SdkListener() {
            @Override
            public void onInitSuccess() {
                Log.i(TAG, "初始化成功");
                // Set before the deferred work, so later login() calls go straight to
                // MGGAMESDK.login().
                is_init = true;
                if (login_ready) {
                    MGGAMESDK.login();
                }
                // Does what initialize() could not do before init finished: the game-ready call,
                // the feature switches and the continent event.
                if (initialize_ready) {
                    MGGAMESDK.onGameReady();
                    try {
                        // Each row pairs the event type sent to the game with the feature name
                        // passed to shouldInvoke.
                        String[][] switches = {{"open_share", "SHARE"}, {"open_userCenter", "USER_CENTER"}, {"open_community", "FANS"}};
                        for (String[] item : switches) {
                            JSONObject switchEvent = new JSONObject();
                            switchEvent.put("type", item[0]);
                            switchEvent.put("status", MGGAMESDK.shouldInvoke(item[1]) ? 1 : 0);
                            triggerReserveEvent(switchEvent.toString());
                        }
                        JSONObject event = new JSONObject();
                        event.put("type", "continent");

                        String continent = BasicInfo.getInstance().getContinent();
                        if (continent.equals("NA") || continent.equals("SA")) {
                            event.put("eventValue", "AM");
                        } else if (continent.equals("EU")) {
                            event.put("eventValue", "EU");
                        } else {
                            event.put("eventValue", "AS");
                        }
                        Log.i(TAG, "上报大洲：" + continent + ", json:" + event.toString());
                        triggerReserveEvent(event.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoginSuccess(String token) {
                Log.i(TAG, "登录成功");
                try {
                    // The token is wrapped as {"token": token} before being passed to the game's
                    // login event.
                    JSONObject jsonToken = new JSONObject();
                    jsonToken.put("token", token);
                    triggerLoginEvent(jsonToken.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFail(int errorCode, String errorMsg) {

            }

            @Override
            public void onLogoutSuccess() {
                Log.i(TAG, "登出成功");
                triggerLogoutEvent();
            }

            @Override
            public void onPaySuccess(String thirdOrderId) {

            }

            @Override
            public void onPayFail(String thirdOrderId, int errorCode, String errorMsg) {

            }

            @Override
            public void onShareSuccess(String postId) {

            }

            @Override
            public void onShareCancel(String msg) {

            }

            @Override
            public void onShareError(String errorMsg) {

            }

            @Override
            public void onExit(int code) {
                // Every exit code from the SDK produces the same exit event.
                triggerExitEvent();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Full-screen is requested before init, both on the UI thread. Initialisation
                // starts here whether or not the game has yet called login or initialize.
                MGGAMESDK.requestFullScreen(ActivityManager.getActivity());
                init();
            }
        });
    }

    /**
     * Dispatches game-side requests by the message's "type" field, e.g. {"type":"rate_game"} calls
     * rateUs(). Unknown types are ignored, and a message without "type" ends in a printed
     * JSONException.
     */
    @Override
    public void reserveCallback(final String message) {
        super.reserveCallback(message);
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String type = jsonObject.getString("type");
                    if (type.equals("app_openUserCenter")) {
                        Log.i(TAG, "打开用户中心");
                        MGGAMESDK.userCenter();
                    } else if (type.equals("fb_community")) {
                        Log.i(TAG, "跳转粉丝页");
                        MGGAMESDK.fans();
                    } else if (type.equals("fb_share")) {
                        Log.i(TAG, "分享");
                        MGGAMESDK.share();
                    } else if (type.equals("rate_game")) {
                        Log.i(TAG, "五星好评");
                        MGGAMESDK.rateUs();
                    } else if (type.equals("eventReport")) {
                        // eventReport needs both eventName and eventValue. The third trackEvent
                        // argument is always null here.
                        String eventName = jsonObject.getString("eventName");
                        String eventValue = jsonObject.getString("eventValue");
                        Log.i(TAG, "ad埋点" + eventName);
                        MGGAMESDK.trackEvent(eventName, eventValue, null);
                    } else if (type.equals("vipCenter")) {
                        Log.i(TAG, "VIP中心");
                        MGGAMESDK.vipCenter();
                    } else if (type.equals("cancelUser")) {
                        Log.i(TAG, "删除账号");
                        MGGAMESDK.cancelUser();
                    } else if (type.equals("questionnaire")) {
                        Log.i(TAG, "问卷调查");
                        // For questionnaire, the URL to open is carried in eventValue.
                        String link = jsonObject.getString("eventValue");
                        MGGAMESDK.openUrl(ActivityManager.getActivity(), link);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super, so the SDK also receives every activity result.
        MGGAMESDK.onActivityResult(ActivityManager.getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called after super, so the SDK also receives every permission result.
        MGGAMESDK.onRequestPermissionsResult(ActivityManager.getActivity(), requestCode, permissions, grantResults);
    }
}
