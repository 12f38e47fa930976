/*
 * Main game activity that hooks itself into SdkManager. On creation it becomes the exit callback
 * and tells the Xiaomi SDK that the main activity exists. It then registers an anonymous SDK under
 * "weichat" that sends share commands to handleShare. When SdkManager calls onExit, it asks the
 * manager to show its exit dialog.
 */
package cn.raldetia.pdk.mi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.raldetia.egret.sdk.core.BaseSdk;
import com.raldetia.egret.sdk.core.GameActivity;
import com.raldetia.egret.sdk.core.SDKBean;
import com.raldetia.egret.sdk.core.SdkManager;
import sdk.xiaomi.XiaomiSdk;

public class LSGame extends GameActivity implements SdkManager.ExitCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast below expects getSdk("xiaomi") to return the XiaomiSdk that GameApplication
        // registered; a non-null object of any other type throws ClassCastException.
        SdkManager.getInstance().setExitCallback(this);

        ((XiaomiSdk)SdkManager.getInstance().getSdk("xiaomi")).onMainActivityCreate();

        // This SDK only handles sharing: initialize does nothing, and handleCommand returns false
        // for every command.
        BaseSdk shareSdk = new BaseSdk() {
            @Override
            public boolean initialize() {
                
                return false;
            }

            @Override
            public boolean handleCommand(int command, SDKBean bean) {
                // command 4 is the share request
                if (command == 4) {
                    handleShare(bean);
                }

                return false;
            }            
        };

        SdkManager.getInstance().registerSdkWithNameAndArgs("weichat", shareSdk, new String[0]);
    }

    @Override
    public void onExit() {
        SdkManager.getInstance().showExitDialog();
    }

    /**
     * Type 0 shows a dialog asking the player to note or screenshot the table number above the
     * room so friends can join with it. Type 1 shows a long toast saying this build has no WeChat
     * sharing. Any other type does nothing.
     */
    private void handleShare(SDKBean param) {
        int shareType = param.getShareType();

        switch(shareType) {
            case 0: {
                AlertDialog.Builder builder = new AlertDialog.Builder(SdkManager.getInstance().getMainActivity());
                builder.setTitle("分享说明");
                builder.setMessage("请将房间上方的牌桌号记录，或者截图后分享给好友，好友通过牌桌号便可加入房间与您一同对战哦！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.create().show();

                break;
            }
            case 1: {
                Toast.makeText(SdkManager.getInstance().getMainActivity(), "非官方版暂无微信分享功能！", Toast.LENGTH_LONG).show();
                break;
            }
        }    
    }
}
