/*
 * Runnable that passes the stored token and uid to sdk.doAuth when run, so loginMiAccount can post
 * authentication to the UI thread.
 */
package sdk.xiaomi;

class DoAuthTask implements Runnable {
    final XiaomiSdk sdk;
    final String token;
    final String uid;

    DoAuthTask(XiaomiSdk sdk, String token, String uid) {
        this.sdk = sdk;
        this.token = token;
        this.uid = uid;
    }

    @Override
    public void run() {
        sdk.doAuth(token, "" + uid);
    }
}
