/*
 * Lets the user choose which server the app talks to. onCreate reads the stored server list and,
 * when it is null or empty, seeds it with a fixed set and reads it again. Each entry is shown as a
 * row; tapping one stores it as the current server through SettingProvider, returns RESULT_OK and
 * finishes. The adapter reads the same servers field, so that field must be loaded before
 * setAdapter.
 */
package com.cybezo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;

public class EnvSelectActivity extends BaseActivity {
    private ListView env_list;
    private Button btn_add;
    /**
     * Backs the adapter; a list position is used directly as an index into it.
     */
    protected ArrayList<DataTypes.ServerAddr> servers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_env);
        servers = SettingProvider.getServices(this);
        // The list is read again after seeding, so servers holds what SettingProvider stored
        // rather than the local objects.
        if (servers == null || servers.size() == 0) {
            initServiceList();
            servers = SettingProvider.getServices(this);
        }
        env_list = (ListView) findViewById(R.id.env_list);
        btn_add = (Button) findViewById(R.id.btn_add);
        env_list.setAdapter(new ServerAddrAdapter());
        env_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to servers because the adapter builds its rows in servers
                // order.
                SettingProvider.setService(EnvSelectActivity.this, servers.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Stores thirteen entries: two from DataTypes.ServerAddr factory methods, then eleven built by
     * hand, all with the http scheme and the api/v1 version path.
     */
    private void initServiceList() {
        DataTypes.ServerAddr serverAddrRelease = DataTypes.ServerAddr.obtainProductService();
        SettingProvider.putService(this, serverAddrRelease);

        DataTypes.ServerAddr serverAddrTest = DataTypes.ServerAddr.obtainTestService();
        SettingProvider.putService(this, serverAddrTest);

        DataTypes.ServerAddr serverAddrMaster = new DataTypes.ServerAddr();
        // Name is the row's label; prifx, host and apiVersion are the parts getServerAddr is read
        // from for display.
        serverAddrMaster.name = "master";
        serverAddrMaster.prifx = "http";
        serverAddrMaster.host = "203.0.113.1";
        serverAddrMaster.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAddrMaster);

        DataTypes.ServerAddr serverAddrLufei = new DataTypes.ServerAddr();
        serverAddrLufei.name = "开发甲";
        serverAddrLufei.prifx = "http";
        serverAddrLufei.host = "203.0.113.2";
        serverAddrLufei.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAddrLufei);

        DataTypes.ServerAddr serverAddrYangyang = new DataTypes.ServerAddr();
        serverAddrYangyang.name = "开发乙";
        serverAddrYangyang.prifx = "http";
        serverAddrYangyang.host = "203.0.113.3";
        serverAddrYangyang.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAddrYangyang);

        DataTypes.ServerAddr serverAddrchengyuan = new DataTypes.ServerAddr();
        serverAddrchengyuan.name = "开发丙";
        serverAddrchengyuan.prifx = "http";
        serverAddrchengyuan.host = "203.0.113.4";
        serverAddrchengyuan.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAddrchengyuan);

        DataTypes.ServerAddr serverAdddage = new DataTypes.ServerAddr();
        serverAdddage.name = "开发丁";
        serverAdddage.prifx = "http";
        serverAdddage.host = "203.0.113.5";
        serverAdddage.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAdddage);

        DataTypes.ServerAddr serverAdddejian = new DataTypes.ServerAddr();
        serverAdddejian.name = "开发戊";
        serverAdddejian.prifx = "http";
        serverAdddejian.host = "203.0.113.6";
        serverAdddejian.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAdddejian);

        DataTypes.ServerAddr serverAddlaohuang = new DataTypes.ServerAddr();
        serverAddlaohuang.name = "开发己";
        serverAddlaohuang.prifx = "http";
        serverAddlaohuang.host = "203.0.113.7";
        serverAddlaohuang.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAddlaohuang);

        DataTypes.ServerAddr serverAddxingrong = new DataTypes.ServerAddr();
        serverAddxingrong.name = "开发庚";
        serverAddxingrong.prifx = "http";
        serverAddxingrong.host = "203.0.113.8";
        serverAddxingrong.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAddxingrong);

        DataTypes.ServerAddr serverAddzhangli = new DataTypes.ServerAddr();
        serverAddzhangli.name = "开发辛";
        serverAddzhangli.prifx = "http";
        serverAddzhangli.host = "203.0.113.9";
        serverAddzhangli.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAddzhangli);

        DataTypes.ServerAddr serverAddlingping = new DataTypes.ServerAddr();
        serverAddlingping.name = "开发壬";
        serverAddlingping.prifx = "http";
        serverAddlingping.host = "203.0.113.10";
        serverAddlingping.apiVersion = "api/v1";
        SettingProvider.putService(this, serverAddlingping);

        DataTypes.ServerAddr testMobile = new DataTypes.ServerAddr();
        testMobile.name = "移动端测试";
        testMobile.prifx = "http";
        testMobile.host = "203.0.113.11";
        testMobile.apiVersion = "api/v1";
        SettingProvider.putService(this, testMobile);

    }

    @Override
    public String getActivityTag() {
        return EnvSelectActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        // Sets the screen title in the action bar; returning true tells the base activity an
        // action bar was set up.
        ActionBarUtils.initSimpleActionBar(this, "选择服务器", true);
        return true;
    }

    /**
     * Rows are built fresh on each getView call and convertView is ignored, so no row is reused.
     * Each row is a LinearLayout holding one TextView with the name, four dashes, then
     * getServerAddr().
     */
    class ServerAddrAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return servers.size();
        }

        @Override
        public DataTypes.ServerAddr getItem(int position) {
            return servers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Entries have no id of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout itemLayout = new LinearLayout(EnvSelectActivity.this);
            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are given in dp and converted to pixels: 15 on each side and 10 above and
            // below, so spacing keeps its size across screen densities.
            ps.leftMargin = SystemHelper.dip2px(EnvSelectActivity.this, 15);
            ps.rightMargin = SystemHelper.dip2px(EnvSelectActivity.this, 15);
            ps.topMargin = SystemHelper.dip2px(EnvSelectActivity.this, 10);
            ps.bottomMargin = SystemHelper.dip2px(EnvSelectActivity.this, 10);
            TextView text = new TextView(EnvSelectActivity.this);
            text.setTextAppearance(EnvSelectActivity.this, R.style.Large_Name_AddrItem);
            DataTypes.ServerAddr addar=servers.get(position);
            text.setText(addar.name+"----"+addar.getServerAddr());
            text.setGravity(Gravity.CENTER_VERTICAL);

            itemLayout.addView(text, ps);
            return itemLayout;
        }
    }
}
