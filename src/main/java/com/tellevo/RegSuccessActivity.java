package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellevo.controls.ActivityResultParser;
import com.tellevo.parser.DialogUtils;

/**
 * Exposes the mobile number and password held in AppConfig.userSession, and offers three ways on:
 * upload a work photo, open the main screen, or open the user's own space.
 */
public class RegSuccessActivity extends MediatorActivity implements View.OnClickListener
{
    public static final String TAG = "RegSuccessActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reg_success);
        ((Button) findViewById(R.id.upload_work_btn)).setOnClickListener(this);
        findViewById(R.id.enter_main).setOnClickListener(this);
        findViewById(R.id.enter_space).setOnClickListener(this);
        ((TextView) findViewById(R.id.mobile)).setText(AppConfig.userSession.getMobile());
        ((TextView) findViewById(R.id.password)).setText(AppConfig.userSession.getPassword());
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.upload_work_btn:
            {
                DialogUtils.showPhotoPicker(this);
                break;
            }

            case R.id.enter_main:
            {
                startActivity(new Intent(this, MainActivity.class));
                break;
            }

            case R.id.enter_space:
            {
                startActivity(new Intent(this, UserCenterSelfActivity.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed, so this screen can only be left through one of its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The parse result is stored before the null check, so a result that parses to null also
        // replaces any earlier AppConfig.uploadBitmap.
        AppConfig.uploadBitmap = ActivityResultParser.parse(requestCode, resultCode, data);
        if (AppConfig.uploadBitmap != null)
        {
            Intent intent = new Intent(this, UploadWorkActivity.class);
            // The photo itself travels through AppConfig.uploadBitmap; the intent carries only this
            // boolean flag.
            intent.putExtra("has_work_photo", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
