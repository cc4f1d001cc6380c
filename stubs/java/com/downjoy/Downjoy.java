// Stand-in for the Downjoy channel SDK, a sign-in and billing service: local accounts, and no money is taken.
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Downjoy {
    private static Downjoy instance;
    private static boolean paid;
    private final Map<String, Integer> memberIds = new HashMap<>();
    private String mid;
    private int orders;
    private AlertDialog dialog;

    public static synchronized Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
        if (instance == null) instance = new Downjoy();
        return instance;
    }

    /** For tests only: whether payments are answered as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static String memberId() {
        return instance == null ? null : instance.mid;
    }

    public void showDownjoyIconAfterLogined(boolean show) {}
    public void setInitLocation(int location) {}
    public void pause() {}
    public void resume(Activity activity) {}

    public void openLoginDialog(Activity activity, CallbackListener listener) {
        EditText name = new EditText(activity);
        show(activity, name, "登录", () -> {
            String username = name.getText().toString().trim();
            if (username.isEmpty()) {
                listener.onLoginError(new DownjoyError(1, "empty user name"));
                return;
            }
            mid = String.valueOf(memberIds.computeIfAbsent(username, n -> memberIds.size() + 1));
            Bundle bundle = new Bundle();
            bundle.putString("dj_mid", mid);
            bundle.putString("dj_username", username);
            bundle.putString("dj_nickname", username);
            bundle.putString("dj_token", UUID.randomUUID().toString());
            listener.onLoginSuccess(bundle);
        });
    }

    public void logout(Context context, CallbackListener listener) {
        if (mid == null) {
            listener.onLogoutError(new DownjoyError(2, "not logged in"));
        } else {
            mid = null;
            listener.onLogoutSuccess();
        }
    }

    public void openPaymentDialog(Activity activity, float money, String productName, String extInfo, CallbackListener listener) {
        String orderNo = String.valueOf(++orders);
        TextView text = new TextView(activity);
        text.setText(productName + ": " + money + " 元, " + extInfo);
        show(activity, text, "支付", () -> {
            if (paid) listener.onPaymentSuccess(orderNo);
            else listener.onPaymentError(new DownjoyError(3, "unpaid"), orderNo);
        });
    }

    public void destroy() {
        if (dialog != null) dialog.dismiss();
        instance = null;
    }

    private void show(Activity activity, View view, String button, Runnable onClick) {
        dialog = new AlertDialog.Builder(activity).setTitle("Downjoy").setView(view)
                .setPositiveButton(button, (DialogInterface d, int which) -> onClick.run()).show();
    }
}
