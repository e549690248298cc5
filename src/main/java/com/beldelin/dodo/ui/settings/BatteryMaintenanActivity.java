/*
 * Shows battery-care tips from an HTML page bundled in the app's assets, displayed in a WebView,
 * with a text view as the error alternative. onCreate binds the views, sets up the title bar and
 * then calls loadTips. loadTips picks which of the two views to show through showView. finish adds
 * a scale-down exit animation.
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

public class BatteryMaintenanActivity extends BaseActivity implements TitleButtonListener {

    private TitleView titleView;
    private TextView errorView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_maintena_layout);
        titleView = (TitleView) findViewById(R.id.battery_maintena_title_view);
        errorView = (TextView) findViewById(R.id.battery_maintena_error_msg);
        webView = (WebView) findViewById(R.id.battery_maintena_info);
        titleView.setTitleButtonClickListener(this);
        webView.setVerticalScrollBarEnabled(false);
        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(getString(R.string.battery_maintenance));
        loadTips();
    }

    /**
     * loadUrl only starts the load and returns, so the catch covers only errors thrown while
     * issuing the call. A page that fails later still leaves the web view showing.
     */
    private void loadTips() {
        try {
            Uri uri = Uri.parse("file:///android_asset/Battery_Tips.htm");
            webView.loadUrl(uri.toString());
            showView(0);
        } catch (Throwable e) {
            e.printStackTrace();
            showView(1);
        }
    }

    /**
     * Type 0 shows the page and 1 shows the error text, so after either value exactly one of the
     * two views is visible. Any other value leaves both views as they were.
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
     * Every close, including the title back button, goes through here so that the scale-down
     * animation replaces the default one.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter,R.anim.activity_scale_down_exit);
    }

}
