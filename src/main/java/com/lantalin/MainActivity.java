/*
 * Hosts the React Native root component and, on Android 6.0 and later, runs a two-stage runtime
 * permission flow at startup. onCreate stores the activity in the static mContext, which the
 * upload module reads to reach the UI thread, then starts Getui push. quanxian checks that the GPS
 * provider is on and requests location first. While that request is pending, locationAsked holds
 * back the audio and storage request, which onRequestPermissionsResult issues once the location
 * answer arrives. If location is refused, a dialog links to the app's settings page, at most once
 * per activity instance.
 */
package com.lantalin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.getui.reactnativegetui.GetuiModule;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ReactActivity {
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 321;
    /**
     * Request code for the location request; its result starts the second-stage request.
     */
    private static final int LOCATION_CODE = 1;
    /**
     * One request code shared by the audio and storage permissions batched in requirePermissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = 123;
    private LocationManager lm;//定位服务管理类

    /**
     * Set in onCreate to the current activity; UploadAPKModule casts it to Activity to post UI
     * work, so it must be set before a download starts.
     */
    public static Context mContext;

    /**
     * Keeps the refusal dialog to one showing per activity instance, even if location is refused
     * repeatedly.
     */
    private boolean refusalDialogShown=false;

    private boolean locationAsked=false;//定位权限请求未答复时，不能再申请其它权限

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must match the name the JavaScript side registers with AppRegistry, or no component
        // renders.
        return "LantaLin";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the permission flow so other modules can reach this activity.
        mContext=this;

        GetuiModule.initPush(this);

        Log.i("TAG", ""+Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//当SDK版本是6.0以上（23-os 6.0）才需要申请权限 也就是说当App运行在os 5.1以下时，要注意兼容，不申请权限就能使用
            quanxian();
            // If quanxian just requested location, the second batch waits for that result.
            // Otherwise it is requested now, including when GPS was off and the settings screen
            // was opened.
            if (!locationAsked) {
                requirePermissions();
            }
        }

    }

    /**
     * 获取权限
     * 一般在onCreate时同时申请所有需要的权限
     */
    private void requirePermissions() {
        // Collects only permissions not yet granted, so a granted one is never asked again; the
        // rest go out as one request.
        List<String> permissionLists = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED){
             permissionLists.add("android.permission.RECORD_AUDIO");
        }
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
            permissionLists.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if(ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
            permissionLists.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (!permissionLists.isEmpty()){//未授予的权限为空，表示都授予了
            ActivityCompat.requestPermissions(this,permissionLists.toArray(new String[permissionLists.size()]),MY_PERMISSIONS_REQUEST_AUDIO);
        }
    }

    /**
     * 判断权限
     */
    public void quanxian() {

        Log.i("TAG", "测试");
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not count.
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ok) { //开了定位服务

            // Both values are read, but only the coarse result decides whether to ask; fine
            // location is requested alongside it.
            int coarsePermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
            int finePermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
            Log.i("TAG", coarsePermission + "");
            Log.i("TAG", finePermission + "");
            if (coarsePermission != PackageManager.PERMISSION_GRANTED) { //没有权限
                Log.i("TAG", "没有权限");
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, LOCATION_CODE);
                // Set right after the request so onCreate skips requirePermissions and the result
                // handler issues it instead.
                locationAsked = true;
            } else {
                Log.i("TAG", "权限已经开启");
            }

        } else {
            Log.i("TAG", "系统检测到未开启GPS定位服务");
            Toast.makeText(this, "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // locationAsked stays false on this path, so onCreate requests audio and storage
            // straight away; location is asked again only on a later onCreate.
            startActivityForResult(intent, 1315);
        }
    }



    /*
        动态获取权限后的处理工作
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Trace: the location result starts the second stage and falls to the check below. A
        // denied audio/storage or contacts result returns early; a granted one breaks to the check
        // and only logs. So the refusal dialog can be reached only from the location branch.
        switch (requestCode) {
            case LOCATION_CODE:
                // Runs whether or not location was granted.
                requirePermissions();
                break;

            // With no break, a granted result falls through into the audio branch, which re-checks
            // the same first entry and then breaks.
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

            case MY_PERMISSIONS_REQUEST_AUDIO:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                break;

            default:
                return;
        }

        // Only the first entry is checked; for the location request that is coarse location.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("TAG", "用户同意权限");
        } else{
            //else是用户点击禁止，（注意，这里有坑，当用户再次运行app，第一次申请权限（一般是地图）的时候，用户同意会执行if，以后用户不同意，这里都会执行）
            if(!refusalDialogShown){
                Log.i("TAG", "用户不同意权限");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The message always names coarse location, which fits the only branch that
                // reaches this point.
                builder.setMessage(PermissionUtils.PermissionTip1 + "android.permission.ACCESS_COARSE_LOCATION" + PermissionUtils.PermissionTip2);
                builder.setPositiveButton(PermissionUtils.PermissionDialogPositiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: URI opens this app's own details page, where permissions
                        // can be changed by hand.
                        i.setData(Uri.parse("package:" + getPackageName()));
                        // These three flags keep the settings page out of this task's back stack
                        // and the recents list.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(i);
                    }
                });
                // A null listener means the negative button only dismisses the dialog.
                builder.setNegativeButton(PermissionUtils.PermissionDialogNegativeButton, null);
                builder.show();
                Toast.makeText(this, "定位权限被禁止，相关定位功能无法使用！", Toast.LENGTH_LONG).show();
                refusalDialogShown=true;
            }
        }
    }
}
