/*
 * Consent gate shown before the game. On first launch it shows the privacy notice with two
 * tappable links. Only when the player agrees does it store a flag and start LSGame; later
 * launches find the flag and go straight to the game. The links open policy pages in a WebView
 * inside this screen that the close button or back key hides. Declining opens a confirmation
 * dialog whose exit option ends the process.
 */
package cn.raldetia.pdk.mi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raldetia.egret.sdk.SdkUtils;

public class PrivacyActivity extends Activity {
    private WebView webView;
    private Button closeButton;

    /**
     * Preference key that handlePolicyChoice sets to "1" on consent; initViews treats "0", its
     * default argument, as not yet agreed.
     */
    private String firstInKey = "PrivacyActivity_FirstIn";

    private void initViews() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        closeButton = findViewById(R.id.btnwebclose);
        final Button cancelButton = findViewById(R.id.dialog_button_cancel);
        final Button okButton = findViewById(R.id.dialog_button_ok);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWebPage();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel passes 4 and OK passes 0; handlePolicyChoice only tells 0 apart from
                // everything else.
                handlePolicyChoice(4);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePolicyChoice(0);
            }
        });

        // The WebView and its close button start hidden, so only the notice is visible until a
        // link is tapped.
        hideWebPage();

        // With the value "0" the notice text is filled in and the screen waits for a button. With
        // "1" enterGame starts LSGame and finishes this activity at once.
        String firstIn = SdkUtils.getStringPref(firstInKey, "0");
        if (firstIn.equals("0")) {
            showPolicyContent();
        } else {
            enterGame();
        }
    }

    private void showDisagreeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定不同意用户协议及隐私政策吗？将无法为您继续提供游戏服务");
        builder.setPositiveButton("再看看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Ends the whole process at once; the other button only dismisses the dialog so
                // the notice can be read again.
                System.exit(0);
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    private void showPolicyContent() {
        TextView contentView = findViewById(R.id.dialog_message);
        
        SpannableStringBuilder content = new SpannableStringBuilder();
        content.append("    感谢您对本游戏的支持!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n 2. 约定我们的限制责任、免责条款;\n如您对以上协议有任何疑问，可通过人工客服与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。");

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openPolicyLink(0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }
        };
        // Span offsets are character indexes into the text appended above, start inclusive and end
        // exclusive, so editing that text shifts the red underlined links. This span opens policy
        // type 0.
        content.setSpan(clickableSpan1, 65, 71, 0);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openPolicyLink(1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }
        };
        // The second six-character span, 72 to 78, opens policy type 1.
        content.setSpan(clickableSpan2, 72, 78, 0);

        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the links would
        // be styled but ignore clicks.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(content, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so it never leaves this screen. If a policy page is
        // showing it is hidden; otherwise nothing happens.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.getVisibility() == View.VISIBLE) {
                hideWebPage();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    } 

    private void handlePolicyChoice(int index) {
        if (index == 0) {
            // remember the consent so the policy dialog is skipped next time
            SdkUtils.putStringPref(firstInKey, "1");
            enterGame();
        } else {
            showDisagreeDialog();
        }
    }
    
    /**
     * Looks up the URL for policy type 0 or 1, as passed by the spans, through SdkUtils and shows
     * it in the WebView.
     */
    public void openPolicyLink(int type) {
        String url = SdkUtils.getPolicyUrl(type);

        showWebPage(url);
    }

    private void enterGame() {
        // Finishing removes the consent screen from the back stack, and the fade animations
        // replace the default transition.
        startActivity(new Intent(this, LSGame.class));
        finish();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void showWebPage(String url) {
        closeButton.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    public void hideWebPage() {
        // INVISIBLE hides both views but keeps their layout space.
        webView.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
    }
}
