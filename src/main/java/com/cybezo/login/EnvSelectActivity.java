/*
 * Screen for switching server settings by writing static fields of ServiceConfig. Each preset row
 * passes its label text as the API URL to applyServerConfig, which may start the product-id fetch
 * task. The add button sets the login and API URLs from the two inputs, and the get-server button
 * fetches with the typed product id. The product id in effect at onCreate is saved and restored on
 * Back, and finishing resets the network client so later requests use the settings changed here.
 */
package com.cybezo.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cybezo.ModuleConfig;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.login.autocompletetext.UserNameAutoCompleteEditText;
import com.cybezo.network.NetUtils;
import com.cybezo.taskpoll.TaskBuilder;
import com.serverconfig.ServiceConfig;

public class EnvSelectActivity extends BaseActivity {

    private Button getServerButton;
    private Button addButton;

    UserNameAutoCompleteEditText loginUrlInput;
    UserNameAutoCompleteEditText apiUrlInput;
    UserNameAutoCompleteEditText xCustomsProductIdInput;

    /**
     * The product id as it was in onCreate. onBackPressed restores it.
     */
    String savedProductId;

    private ArrayAdapter productIdAdapter;
    /**
     * One task instance is created with the activity, and every fetch hands this same instance to
     * TaskBuilder.
     */
    private EnvSelectActivity$GetXCustomsProductid fetchProductIdTask = new EnvSelectActivity$GetXCustomsProductid(this);

    /**
     * Sets apiUrl from the chosen preset. A non-empty product id input wins; an empty one is
     * instead filled with the current config value. Example: input empty and config "abc" gives an
     * input showing "abc", and the fetch then stores "abc" again.
     */
    private void applyServerConfig(String serverUrl) {
        ServiceConfig.apiUrl = serverUrl;
        String x_customsproduct_id = xCustomsProductIdInput.getText().toString();
        if (!TextUtils.isEmpty(x_customsproduct_id))
            ServiceConfig.xCustomsProductId = x_customsproduct_id;
        else {
            xCustomsProductIdInput.setText(ServiceConfig.xCustomsProductId);
        }
        // The toast branch is reached only when the input was empty and the config product id is
        // null.
        if (ServiceConfig.xCustomsProductId != null) {
            fetchServerConfig();
        } else {
            MessageBoxFactory.showToast((Context) EnvSelectActivity.this, " 已修改...");
        }
    }

    private void fetchServerConfig() {
        // Overwrites the product id with the trimmed input even when that is empty, then starts
        // the shared fetch task.
        ServiceConfig.xCustomsProductId = xCustomsProductIdInput.getText().toString().trim();
        MessageBoxFactory.showToast(this, "正在请求服务器...");
        TaskBuilder.getInstance().startTask(fetchProductIdTask);
    }

    @Override
    public void finish() {
        super.finish();
        // Resets after finishing so the client is rebuilt with whatever URLs were set on this
        // screen.
        NetUtils.resetClient();
    }

    @Override
    public boolean initActionBar() {
        ActionBarHelperNew.setupTitle(this, "设置服务器参数", true);
        return  true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back discards product-id changes by restoring the value copied in onCreate; URL changes
        // stay in effect.
        ServiceConfig.xCustomsProductId = savedProductId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_env);
        // Copies the current product id for onBackPressed; ServiceConfig.xCustomsProductId must be
        // non-null here, since new String throws on null.
        savedProductId = new String(ServiceConfig.xCustomsProductId);

        xCustomsProductIdInput = (UserNameAutoCompleteEditText) findViewById(R.id.x_customs_productid);
        // Suggestions from X_CUSTOM_PRODUCTID_LIST appear after one typed character.
        xCustomsProductIdInput.setThreshold(1);
        productIdAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                ModuleConfig.X_CUSTOM_PRODUCTID_LIST);
        xCustomsProductIdInput.setAdapter(productIdAdapter);

        loginUrlInput = (UserNameAutoCompleteEditText) findViewById(R.id.login_url);
        apiUrlInput = (UserNameAutoCompleteEditText) findViewById(R.id.api_url);

        getServerButton = (Button) findViewById(R.id.btn_getserver);
        getServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchServerConfig();
            }
        });

        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both URL inputs are required; if either is empty only a warning is shown and
                // nothing changes.
                if (TextUtils.isEmpty(loginUrlInput.getText()) || TextUtils.isEmpty(apiUrlInput.getText())) {
                    MessageBoxFactory.showWarningToast(EnvSelectActivity.this, "请填入相关参数...");
                } else {
                    ServiceConfig.loginUrl = new String(loginUrlInput.getText().toString());
                    // Appends the API path to the typed base, so an input of "host" gives
                    // "host/api/2.0".
                    ServiceConfig.apiUrl = apiUrlInput.getText().toString() + "/api/2.0";
                    // Resets right away so the next request uses the new URLs without leaving the
                    // screen.
                    NetUtils.resetClient();
                    MessageBoxFactory.showToast(EnvSelectActivity.this, "已修改...");
                }
            }
        });

        // Each preset row reads the text of its own label view, so the URL shown on screen is the
        // one applied.
        findViewById(R.id.master).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyServerConfig(((TextView) findViewById(R.id.server_master)).getText().toString());
            }
        });

        findViewById(R.id.staging).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyServerConfig(((TextView) findViewById(R.id.server_staging)).getText().toString());
            }
        });

        findViewById(R.id.mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyServerConfig(((TextView) findViewById(R.id.server_mobile)).getText().toString());
            }
        });

        findViewById(R.id.product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyServerConfig(((TextView) findViewById(R.id.server_product)).getText().toString());
            }
        });

        findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyServerConfig(((TextView) findViewById(R.id.server_other)).getText().toString());
            }
        });
    }

}
