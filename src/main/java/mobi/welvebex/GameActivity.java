/*
 * Runs a Cocos2d-x Lua game in one activity and bridges it to the Downjoy SDK for login, logout,
 * payment and the SDK forum page, plus helpers for network checks, opening a browser and an
 * embedded WebView. The static methods depend on the static actInstance and downjoy fields that
 * onCreate sets, so they need onCreate to have run first. Login state lives in static strings, and
 * an empty dcn_mid means logged out. After a successful login the callback fills those strings and
 * passes a JSON-style string of them to native code through nativeSdkLoginBackCallLua. WebView
 * methods post their work to the UI thread and expect displayWebView to run before updateURL or
 * removeWebView.
 */
package mobi.welvebex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.downjoy.activity.SdkActivity;
import com.downjoy.util.Util;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;

public class GameActivity extends Cocos2dxActivity {

    private static String TAG = "GameActivity";
    /**
     * Created on the first onCreate only and reused afterwards; sdkLogin posts to it, so login and
     * logout dialogs run on the thread that created it.
     */
    protected static Handler sMainThreadHandler = null;
    /**
     * Set on every onCreate; static callers use it as the Context for dialogs, alerts and intents.
     */
    public static GameActivity actInstance;
    /** sdk 登录信息 */
    private static String dcn_mid = "";
    private static String dcn_username = "";
    private static String dcn_session_id = "";
    /**
     * Set in onCreate and set to null in onDestroy; only the lifecycle methods check it for null.
     */
    private static Downjoy downjoy; // 定义一个Downjoy对象
    final String merchantId = "YOUR_MERCHANT_ID"; // 商户id
    final String appId = "YOUR_APP_ID"; // 游戏id
    final String serverSeqNum = "1"; // 服务器序号
    final String appKey = "YOUR_APP_KEY";


	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // add webView;
        m_webLayout = new LinearLayout(this);
        actInstance = this;
        // The layout spans the full width and wraps its height; displayWebView adds its WebViews
        // here, on top of the game view.
        actInstance.addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PluginWrapper.init(this);
        if(sMainThreadHandler == null){
            sMainThreadHandler = new Handler();
        }
        downjoy = Downjoy.getInstance(this,merchantId,appId, serverSeqNum,appKey);
        downjoy.showDownjoyIconAfterLogined(true);// 登录后显示Downjoy悬浮图标
        downjoy.setInitLocation(0);
    }



    /**
     * On success, stores mid, username and token (the nickname is read but not kept) and then
     * reports to Lua; on either error path it only shows an alert, so the stored state stays
     * unchanged.
     */
    private static  void  accountLogin (){
        downjoy.openLoginDialog(actInstance,new CallbackListener(){
            public void onLoginSuccess(Bundle bundle) {
                String mid=bundle.getString("dj_mid");
                String username=bundle.getString("dj_username");
                String nickname=bundle.getString("dj_nickname");
                String token=bundle.getString("dj_token");
                dcn_mid=mid;
                dcn_username=username;
                dcn_session_id=token;
                // This must follow the three assignments, because sdkUserInfo checks dcn_mid and
                // would reopen login instead of building user data if it were still empty.
                _nativeSdkLoginBackCallLua(); // 登录成功后回调Lua 登录回调函数。
            }

            public void onLoginError(DownjoyError error) {
                //错误信息
                Util.alert(actInstance, "请点击‘开始游戏’再次登录");
            }

            public void onError(Error e) {
                //错误信息
                Util.alert(actInstance, "请点击‘开始游戏’再次登录");
            }
        });
    }

    /** 打开SDK论坛页面 */
    public static void sdkGift(){
        Intent intent=new Intent();
        intent.putExtra("KEY_POSITION", 4);
        intent.putExtra("KEY_LINK", Util.getUserTO(actInstance));
        intent.putExtra("IS_FORUM", true);
        intent.setClass(actInstance, SdkActivity.class);
        actInstance.startActivity(intent);
    }

    /**
     * On logout success, only dcn_mid is cleared, which makes sdkIsLoggedIn false, and then login
     * reopens; username and session id keep their old values until the next login overwrites them.
     */
    private static void switchAccount(){
        downjoy.logout(actInstance, new CallbackListener() {
            public void onLogoutSuccess() {
                Util.alert(actInstance, "logout ok");
                // 注销后重新打开登录界面
                dcn_mid ="";
                accountLogin();
            }

            public void onLogoutError(DownjoyError error) {
                int errorCode = error.getMErrorCode();
                String errorMsg = error.getMErrorMessage();
                Util.alert(actInstance, "onLogoutError:" + errorCode + "|"
                        + errorMsg);
            }

            public void onError(Error error) {
                Util.alert(actInstance, "onError:" + error.getMessage());
            }
        });
    }


    /**
     * Builds the string by concatenation, inserting the values as they are. Example: mid "123",
     * token "abc" and name "bob" give
     * {"sdk_user_id":123,"sdk_sessionId":"abc","sdk_user_name":"bob"}. The id is written without
     * quotes. When logged out, it returns "{}" and also opens the login dialog as a side effect.
     */
    public static String sdkUserInfo(){

        StringBuilder sb=new StringBuilder();
        sb.append("{");
        if (sdkIsLoggedIn()) {
            //加入sdk userid
            sb.append("\"sdk_user_id\":");
            sb.append(dcn_mid+",");
            //加入sdk 会话key
            sb.append("\"sdk_sessionId\":");
            sb.append("\"" + dcn_session_id + "\"");
            //加入sdk user name
            sb.append(",\"sdk_user_name\":");
            sb.append("\""+dcn_username+"\"");
        } else {
            accountLogin();
        }
        sb.append("}");

        return sb.toString();
    }

    /*登录成功回调 */
    private static  void  _nativeSdkLoginBackCallLua(){
        nativeSdkLoginBackCallLua(sdkUserInfo());
    }


    /* 判断SDK是否登录 */
    public static boolean sdkIsLoggedIn(){

        // The empty string is the logged-out marker; the field starts empty and switchAccount
        // resets it to empty.
        return !dcn_mid.equals("");
    }


    /**
     * The price is divided by 10 as a float before it goes to the SDK, so a price of 60 becomes
     * 6.0. Payment results are only logged and are not reported back to the game.
     */
    public static void sdkRecharge(final String orderNo, final String desc,int price) {
                downjoy.openPaymentDialog(actInstance,price/10f,desc,orderNo,new CallbackListener() {

                    public void onPaymentSuccess(String orderNo) {
                        Log.d(TAG, "payment success!"+" \n orderNo:"+orderNo );

                    }

                    public void onPaymentError(DownjoyError error, String orderNo) {
                        int errorCode = error.getMErrorCode();
                        String errorMsg = error.getMErrorMessage();
                        Log.d(TAG, "onPaymentError:"+errorCode+"|"+ errorMsg+"\n orderNo:"+orderNo);

                    }

                    public void onError(Error error) {
                        Log.d(TAG, "onError:" + error.getMessage());

                    }

                });

            }



    /*cocos2d-x 回调lua */
    public static native  void nativeSdkLoginBackCallLua(String userInfo);

    /**
     * Acts as a toggle: when logged out it opens the login dialog, and when logged in it logs out
     * through switchAccount, which then opens login again.
     */
    public static void sdkLogin(){
        sMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sdkIsLoggedIn()) {
                    accountLogin();
                } else {
                    switchAccount();
                }
            }
        });
    }


    /* 获取登录时返回的会员Id*/
    public static String getUserId_2(){
        return dcn_mid;
    }



    @Override
    protected void onPause() {
        super.onPause();
        if (downjoy != null) {
            downjoy.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the SDK and nulls the static field, so onPause and onResume skip it; a later
     * onCreate obtains it again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downjoy != null) {
            downjoy.destroy();
            downjoy = null;
        }
    }

    /**
     * Returns true only if the system lists this package's process with foreground importance; it
     * returns false when the list is null or has no such entry.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downjoy != null) {
            downjoy.resume(this);
        }
    }


    /** 调用系统浏览器打开网页 */
    public static void openUrl(String url){
        Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        actInstance.startActivity(viewIntent);
    }
	
	
	/**
     * 判断手机是否接入网络
     */
    public static boolean networkReachable(){
        // Starts as false, so any exception during the lookup is logged and also yields false.
        boolean bRet = false;
        try {
            ConnectivityManager conn = (ConnectivityManager)actInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo == null){
                bRet = false;
            } else {
                // Reports whether a network is available, which is not the same as being
                // connected.
                bRet = netInfo.isAvailable();
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to check network status", e);
        }
        Log.d(GameActivity.TAG, "NetWork reachable : " + bRet);
        return bRet;
    }
	
	/**
     * 获取JAVA 实例
     */
    public static Object getJavaActivity(){
        return actInstance;
    }
    
	private LinearLayout m_webLayout;
    private WebView m_webView;

    /**
     * Each call creates a new WebView and appends it to m_webLayout; m_webView keeps only the most
     * recent one, and updateURL and removeWebView act on that one.
     */
    public void displayWebView(final int x, final int y, final int width, final int height)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                m_webView = new WebView(GameActivity.actInstance);
                m_webLayout.addView(m_webView);

                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
                linearParams.leftMargin = x;
                linearParams.topMargin = y;
                linearParams.width = width;
                linearParams.height = height;
                m_webView.setLayoutParams(linearParams);
                m_webView.setBackgroundColor(255);
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setAppCacheEnabled(false);
                m_webView.setWebViewClient(new WebViewClient() {
                    // Returning false makes the WebView load navigated links itself instead of
                    // handing them to another app.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Needs displayWebView to have run first, because m_webView is assigned only there.
     */
    public void updateURL(final String url)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                m_webView.loadUrl(url);
            }
        });
    }

    public void removeWebView()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The view is detached from the layout before it is destroyed; m_webView still
                // holds the destroyed instance afterwards.
                m_webLayout.removeView(m_webView);
                m_webView.destroy();
            }
        });
    }

    static {
        // Runs when the class is loaded, before any instance exists, so the native
        // nativeSdkLoginBackCallLua can be bound when it is first called.
        System.loadLibrary("cocos2dlua");
    }
}
