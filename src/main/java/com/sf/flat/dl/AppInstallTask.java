/*
 * Checks that a downloaded APK exists and parses as a package, then hands it to the system
 * installer. The constructor resolves the file from the download key. start posts its work through
 * UIKit.post, builds an ACTION_VIEW intent and starts the installer activity. Failures go to
 * taskListener with a negative code (-101 missing, -102 unparsable, -100 any exception), and the
 * file is deleted. onDownloadSuccess passes the path on and then deletes the file.
 */
package com.sf.flat.dl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import java.io.File;

public class AppInstallTask extends AppTask
{
    private String _pkgName;
    private File _downloadFile;
    /**
     * The path given to onSuccess points at a file that is deleted as soon as the call returns, so
     * the listener must use it before returning.
     */
    public void onDownloadSuccess() {

        if (taskListener != null) {
            taskListener.onSuccess(taskId, _downloadFile.getPath());
        }

        _downloadFile.delete();
    }


    public AppInstallTask(String pkgName, String downloadKey,ITaskListener _taskListener)
    {
        super(pkgName,_taskListener);

        this._pkgName = pkgName;
        // The file location comes from downloadKey, not from pkgName.
        _downloadFile = new File(AppDownloadTask.getAppPath(downloadKey));
    }

    public void start()
    {
        UIKit.post(() -> {
            try
            {

				if(!_downloadFile.exists()){
					onInstanllError(-101,"not exists");
					return;
				}

                if(!parseApk()){
                    onInstanllError(-102,"file error!!");
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // This authority must match a FileProvider declared in the app manifest, or
                    // getUriForFile throws.
                    String provideName = "com.ga.rpflyknife.and.fileProvider";
                    Uri	staticFileUri = FileProvider.getUriForFile(MainActivity.getMainActivity(), provideName, _downloadFile);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 授权临时访问
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(staticFileUri, "application/vnd.android.package-archive");

                } else{

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(_downloadFile), "application/vnd.android.package-archive");
                }

				MainActivity.getMainActivity().startActivity(intent);

                //拉起安装Activity，没有异步回调
            }
            catch(Exception e )
            {
                onInstanllError(-100,e.getMessage());
                e.printStackTrace();
            }

        });

    }

    /**
     * getPackageArchiveInfo returns null when the file is not a readable package. With flags 0
     * only basic fields are filled, and those are enough to log and validate.
     */
    private boolean parseApk(){
        Context context = XFramework.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        packageInfo = packageManager.getPackageArchiveInfo(_downloadFile.getAbsolutePath(), 0);
        if(packageInfo == null)
            return false;

        LogHelper.log("valid:"+packageInfo.packageName+" vName:"+packageInfo.versionName+" vCode:"+packageInfo.versionCode);

        return true;
    }


    public  void cancel()
    {

    }

    /**
     * Deleting the file on failure means a later attempt must download it again.
     */
    private void onInstanllError(int resultcode,String resultmsg )
    {
        if(taskListener != null)
            taskListener.onFailed(taskId,resultcode,resultmsg);

        _downloadFile.delete();

    }


}
