/*
 * Runnable that shows sdk's retry-or-quit dialog with the failed login code appended;
 * loginMiAccount posts it.
 */
package sdk.xiaomi;

class LoginFailTask implements Runnable {
    final XiaomiSdk sdk;
    final int code;

    LoginFailTask(XiaomiSdk sdk, int code) {
        this.sdk = sdk;
        this.code = code;
    }

    @Override
    public void run() {
        sdk.showReturnDialog("登录游戏失败！ " + code + "  ");
    }
}
