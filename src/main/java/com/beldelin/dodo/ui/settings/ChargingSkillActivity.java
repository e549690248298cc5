/*
 * Shows charging tips from a bundled HTML asset page in a WebView, and falls back to an error text
 * view. onCreate binds the views and the title bar, then loadTips requests the page and uses
 * showView to switch visibility between the page and the error text. The title back button and any
 * other close run the overridden finish, which plays a scale-down animation.
 */
package com.beldelin.dodo.ui.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.ui.BaseActivity;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

public class ChargingSkillActivity extends BaseActivity implements TitleButtonListener {

    private TitleView titleView;
    private TextView errorView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charging_skill_layout);
        titleView = (TitleView) findViewById(R.id.charging_skill_title_view);
        errorView = (TextView) findViewById(R.id.error_msg);
        webView = (WebView) findViewById(R.id.charg_skill_info);
        titleView.setTitleButtonClickListener(this);
        webView.setVerticalScrollBarEnabled(false);
        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(getString(R.string.charging_skill));
        loadTips();
    }

    /**
     * The try only catches failures while loadUrl is being called, because the page itself loads
     * after the call returns. Once the call succeeds, the web view is shown at once.
     */
    private void loadTips() {
        try {
            Uri uri = Uri.parse("file:///android_asset/Charging_Tips.htm");
            webView.loadUrl(uri.toString());
            showView(0);
        } catch (Throwable e) {
            e.printStackTrace();
            showView(1);
        }
    }

    /**
     * 0 makes the web view visible and hides the error, 1 does the reverse, and other values
     * change nothing.
     */
    private void showView(int type) {
        switch (type) {
            case 0 :
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;
            case 1 :
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                break;

            default :
                break;
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
    }

    /**
     * The animation call must come after super.finish so that it overrides the exit transition for
     * this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter,R.anim.activity_scale_down_exit);
    }

}
