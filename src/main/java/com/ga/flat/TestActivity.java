package com.ga.flat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sf.flat.MainActivity;
import com.sf.flat.XGPathHelper;
import com.sf.flat.da.DAManager;
import com.sf.flat.support.utils.FileUtils;

import java.io.File;

/**
 * Debug screen for adjusting settings before launching MainActivity.
 */
public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void enableLog(boolean enabled){
        // Stores the flags as the strings "true" or "false", not as booleans. apply() writes in
        // the background.
        SharedPreferences.Editor editor = getSharedPreferences("JSlocalStorage", MODE_PRIVATE).edit();
        editor.putString("cfg.UI_LOG", ""+enabled);
        editor.putString("cfg.GUIDE_LOG", ""+enabled);
        editor.putString("cfg.SOCKET_LOG", ""+enabled);
        editor.putString("cfg.FIGHT_LOG", ""+enabled);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void initUI(){
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("启用WebView调试");
        checkBox.setChecked(true);
        linearLayout.addView(checkBox);

        //log
        CheckBox logCB = new CheckBox(this);
        logCB.setText("打开Log");
        logCB.setChecked(true);
        // The listener is attached after setChecked, so the default state must be written here
        // explicitly. It is rewritten every time the screen opens.
        enableLog(true);
        logCB.setOnCheckedChangeListener((buttonView, isChecked) -> enableLog(isChecked));
        linearLayout.addView(logCB);

        //导出本地数据至T卡
        Button dumpBtn = new Button(this);
        dumpBtn.setText("导出本地数据至T卡");
        dumpBtn.setOnClickListener((v)->{
            // The copy runs synchronously on the main thread. Any exception shows the failure
            // toast and may leave a partial dump.
            dumpBtn.setEnabled(false);
            try {
                String tarPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"xgamecenter"+File.separator+"dump";
                File tarPathFile = new File(tarPath);
                // Clears the previous dump so files from an older run don't mix with this one.
                FileUtils.deleteAll(tarPathFile);
                File sd1 = new File(XGPathHelper.getDownLoadPath());

                // Each source directory is copied under its own name inside the dump folder.
                File tarFile1 = new File(tarPathFile,sd1.getName());

                FileUtils.copyDir(sd1,tarFile1);

                File sd2 = new File(XGPathHelper.getDocumentPath());
                File tarFile2 = new File(tarPathFile, sd2.getName());
                FileUtils.copyDir(sd2,tarFile2);

                Toast.makeText(this,"成功",Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this,"!失败",Toast.LENGTH_SHORT).show();
            }
            dumpBtn.setEnabled(true);
        });
        linearLayout.addView(dumpBtn);

        //清空本地数据
        Button clearAllBtn = new Button(this);
        clearAllBtn.setText("清空本地数据");
        clearAllBtn.setOnClickListener((v)->{

            clearAllBtn.setEnabled(false);
            XGPathHelper.clearAll(this);
            Toast.makeText(this,"成功",Toast.LENGTH_SHORT).show();
            clearAllBtn.setEnabled(true);
        });
        linearLayout.addView(clearAllBtn);

        //测试广告
        Button adTest = new Button(this);
        adTest.setText("启动广告测试");
        adTest.setOnClickListener((v)->{
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("forceUrl","http://devserver.example:8606/res/adTest/");
            startActivity(mainIntent);
            // Removes this screen from the back stack.
            finish();
        });
        linearLayout.addView(adTest);

        //启动游戏
        Button startGame = new Button(this);
        startGame.setText("启动游戏");
        startGame.setOnClickListener((v)->{
            Intent mainIntent = new Intent(this, MainActivity.class);
            // The WebView checkbox is only read here, at launch.
            mainIntent.putExtra("webDebug", checkBox.isChecked());
            startActivity(mainIntent);
            finish();
        });
        linearLayout.addView(startGame);


        GridLayout gridLayout = new GridLayout(this);
        // With four columns, the five checkboxes wrap onto a second row.
        gridLayout.setColumnCount(4);
        //穿山甲
        CheckBox csjCB = new CheckBox(this);
        csjCB.setText("穿山甲");
        csjCB.setChecked(true);
        gridLayout.addView(csjCB);
        //mint
        CheckBox mintCB = new CheckBox(this);
        mintCB.setText("Mint");
        mintCB.setChecked(true);
        gridLayout.addView(mintCB);
        //sigmob
        CheckBox sigmobCB = new CheckBox(this);
        sigmobCB.setText("Sigmob");
        sigmobCB.setChecked(true);
        gridLayout.addView(sigmobCB);
        //快手
        CheckBox ksCB = new CheckBox(this);
        ksCB.setText("快手");
        ksCB.setChecked(true);
        gridLayout.addView(ksCB);
        //tencent
        CheckBox tcdCB = new CheckBox(this);
        tcdCB.setText("腾讯");
        tcdCB.setChecked(true);
        gridLayout.addView(tcdCB);

        // The listeners are attached after setChecked(true), so the initial state is never pushed
        // to DAManager. Only later toggles reach it.
        csjCB.setOnCheckedChangeListener((buttonView, isChecked) -> DAManager.getInstance().enCSJ(isChecked));
        mintCB.setOnCheckedChangeListener((buttonView, isChecked) -> DAManager.getInstance().enMint(isChecked));
        sigmobCB.setOnCheckedChangeListener((buttonView, isChecked) -> DAManager.getInstance().enSigmob(isChecked));
        ksCB.setOnCheckedChangeListener((buttonView, isChecked) -> DAManager.getInstance().enKuaiShou(isChecked));
        tcdCB.setOnCheckedChangeListener((buttonView, isChecked) -> DAManager.getInstance().enTencent(isChecked));

        linearLayout.addView(gridLayout);

        setContentView(linearLayout);
    }
}
