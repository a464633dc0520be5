/*
 * Runs one photo request for a Unity game. startService packs the request into extras, and
 * onCreate reads them and starts either a camera capture or a gallery pick. onActivityResult then
 * either saves the image at once (noCrop) or sends it to the system crop activity and saves that
 * activity's output. Each saved image is scaled down and written as JPEG to filepath + filename,
 * and "success" or an error text is sent to Unity. The static isCreate flag stops a request from
 * being launched twice, and uritempFile carries the crop output location from crop to
 * handleCropResult.
 */
package com.obmelor.cahx;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.obmelor.util.SYUtil;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

public class WebcamActivity extends Activity {
    /**
     * 使用照相机拍照获取图片
     */
    private static final int REQ_CODE_TAKE_PHOTO = 1;
    /**
     * 使用相册中的图片
     */
    private static final int REQ_CODE_GALLERY = 2;
    /**
     * 裁剪保存图片
     */
    private static final int REQ_CODE_CROP_RESULT = 3;

    /**
     * 从图库选取的图片类型
     */
    private static final String IMAGE_TYPE = "image/*";

    /**
     * Set by crop just before the crop activity starts, and read back by handleCropResult when
     * REQ_CODE_CROP_RESULT arrives.
     */
    private Uri uritempFile;

    /**
     * Joined to filename with no separator in savePhoto, so it must end with a path separator.
     */
    private String filepath = null; //文件存放路径，这是要保存的地方
    private String filename = null;

    //设置图片的最终尺寸
    private int photoHeight = 0;
    /**
     * Zero here, but onCreate defaults both sizes to 512 when the extras are absent, so crop
     * usually gets an explicit output size.
     */
    private int photoWidth = 0;
    private boolean isNoCrop = false; //默认需要裁剪照片

    /**
     * Builds a VM policy and installs it with setVmPolicy; detectFileUriExposure is called on the
     * builder only after build has run.
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
    }

    /**
     * Returns a scaled copy. For 2000x1500, height/width is 0.75, so scale = 512/2000 = 0.256,
     * giving 512x384. For 1000x3000 the ratio is 3, so scale = 1024/3000, giving about 341x1024.
     * For 400x800 neither limit is exceeded and the scale stays 1.
     */
    private Bitmap FixPhotoSize(Bitmap bit) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        //图片超过512x1024时缩小：高宽比大于2时按高度1024缩放，否则按宽度512缩放
        float scale = 1.0f;
        if(width > 512 || height > 1024) {
            // The float cast keeps the ratio fractional; integer division would turn 1100/600 into
            // 1 instead of about 1.83.
            if ((height / (float) width) > 2.0f) {
                scale = 1024.0f / height;
            } else {
                scale =  512.0f / width;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
    }

    /**
     * Creates the directory tree first, then writes the scaled bitmap at JPEG quality 100. The
     * stream is closed in finally even if compress throws, and any IOException reaches the caller.
     */
    private void savePhoto(Bitmap bitmap) throws IOException {
        //将修改了尺寸的图片保存到文件
        FileOutputStream fout = null;
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                file.mkdirs();
            }
            fout = new FileOutputStream(filepath + filename);

            FixPhotoSize(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
        } finally {
            if (fout != null)
                fout.close();
        }
    }

    /**
     * Returns photo.png in the app's Pictures directory, or null when the storage holding it is
     * not in the mounted state.
     */
    private File createImageFile() throws IOException {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, "photo.png");
        //存储未挂载时返回null
        if (!"mounted".equals(EnvironmentCompat.getStorageState(file))) {
            return null;
        }
        return file;
    }

    /**
     * Unity sends the string to the MessageArrive method of its PluginManager object, so every
     * status, success or error, arrives through this one channel.
     */
    private void sendMessage(String msg) {
        //向Unity发送消息
        UnityPlayer.UnitySendMessage("PluginManager", "MessageArrive", msg);
    }

    /**
     * Asks for storage and camera permissions with request code 815. It returns false when any is
     * missing and a request was made.
     */
    public boolean checkCameraPermission() {
        return checkPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                }, 815);
    }

    /**
     * The manufacturer is compared case-insensitively, and any exception counts as not that brand.
     */
    public boolean isMEIZU() {
        try {
            String m = Build.MANUFACTURER;
            if (m != null && m.equalsIgnoreCase("meizu")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * With return-data false, the cropped image comes back only through the EXTRA_OUTPUT URI,
     * never in the result Intent.
     */
    private void crop(Uri uri) {
        //调用系统裁剪程序裁剪照片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_TYPE);
        //授予裁剪程序读取该照片URI的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra("crop", "true");// 可裁剪
        if(photoWidth != 0 && photoHeight != 0) {
            //不设置尺寸则使用默认尺寸
            intent.putExtra("outputX", photoWidth);
            intent.putExtra("outputY", photoHeight);
            // Setting the aspect to the output size, for example 512x512, locks the crop frame to
            // the final ratio.
            intent.putExtra("aspectX", photoWidth); // 输出是X方向的比例
            intent.putExtra("aspectY", photoHeight);
        }
        // MEIZU设备上固定使用1:1的裁剪比例
        if(isMEIZU()) {
            // These puts run after the size block, so they replace any aspect set there while
            // keeping outputX and outputY.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // 不进行人脸检测
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("return-data", false);
        // 图片保存位置
        uritempFile = getCropPhotoUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQ_CODE_CROP_RESULT);
    }

    /**
     * The timestamp prefix gives each crop its own file name. On Android 10 and later the location
     * is a new MediaStore image row under Pictures; below that it is a file URI in the external
     * cache directory.
     */
    private Uri getCropPhotoUri() {
        String fileName = System.currentTimeMillis() + "small.jpg";
        Uri fileUri = null;
        //判断安卓版本大于等于 android 10（android 10 的 versionCode为29）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            fileUri = WebcamActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {//android 10 以下(不包含10)
            fileUri = Uri.fromFile(new File(getExternalCacheDir(), File.separator + fileName));
        }
        return fileUri;
    }

    /**
     * Used when the caller asked for no crop. The source image is decoded straight from the given
     * URI.
     */
    private void noCrop(Uri uri) {
        //不裁剪，直接保存图片
        try {
            // On failure Unity gets the save error, and the exception goes to the log.
            savePhoto(MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
            sendMessage("success");
        } catch (Exception e) {
            sendMessage("保存照片失败，原因: 可能是设置了错误的保存路径或是没有写入权限" + e.getMessage());
            e.printStackTrace();

            PrintException(e, "noCrop");
        }
    }

    /**
     * Only the first activity resolved for the Intent gets the read and write grant. The Intent is
     * then pinned to that component, so no other app can receive it.
     */
    private void grantPermissionFix(Intent intent, Uri uri) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        //将URI读写权限授予第一个能处理该Intent的应用，并指定由它处理
        Iterator<ResolveInfo> iterator = getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
        if (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
        }
    }

    /**
     * The data argument is not read; the image always comes from uritempFile, which crop set.
     */
    private void handleCropResult(Intent data) throws IOException {
        //读取裁剪后的照片并保存
        try {
            // A failure is logged here and handed on to the caller's catch, which reports it to Unity.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(WebcamActivity.this.getContentResolver(), uritempFile);
            savePhoto(bitmap);
            sendMessage("success");
        } catch (Exception e) {
            e.printStackTrace();

            PrintException(e, "handleCropResult");
            throw e;
        }
    }

    //处理拍照、选取照片和裁剪的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a user cancel, ends the request with a
        // message to Unity.
        if (RESULT_OK != resultCode) {
            sendMessage("WebcamActivity收到未知的resultCode: " + resultCode);
            finish();

            return;
        }

        File file;
        Uri inputUri = null;
        switch (requestCode) {
            case REQ_CODE_TAKE_PHOTO://照相机
                try {
                    // Rebuilds the same cache file and FileProvider authority that takePhoto used,
                    // so this URI points at the photo the camera app wrote.
                    file = new File(getExternalCacheDir(), "/temp.jpg");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果SDK版本>=24  即：Build.VERSION.SDK_INT >= 24
                        inputUri = FileProvider.getUriForFile(WebcamActivity.this, getPackageName() + ".FileProvider", file);
                    } else {
                        inputUri = Uri.fromFile(file);
                    }

                    // Without cropping the request is complete, so the activity closes. With
                    // cropping it stays open to receive REQ_CODE_CROP_RESULT.
                    if (isNoCrop) {
                        noCrop(inputUri);
                        //直接结束程序
                        finish();
                    } else {
                        crop(inputUri);
                    }
                } catch (Exception e) {
                    sendMessage("当前机器似乎没有安装照片裁剪组件，无法处理照片");
                    finish();
                }

                break;
            case REQ_CODE_GALLERY://相册
                // A pick can come back with RESULT_OK and still carry no Intent, so this case is
                // handled separately before data.getData() is used.
                if(data == null) {
                    sendMessage("剪裁照片时收到空路径，可能是拍照失败或是选取了不存在的照片");
                    finish();
                    return;
                }

                //打开相册， 获取图片路径， 然后裁剪
                try {
                    if (isNoCrop) {
                        noCrop(data.getData());
                        //直接结束程序
                        finish();
                    } else {
                        crop(data.getData());
                    }
                } catch (Exception e) {
                    sendMessage("当前机器似乎没有安装照片裁剪组件，无法处理照片");
                    finish();
                }

                break;
            case REQ_CODE_CROP_RESULT://保存图片处理结果
                Log.d("Unity", "=======================REQ_CODE_CROP_RESULT");

                try {
                    handleCropResult(data);
                } catch (Exception e) {
                    sendMessage("保存照片失败，原因: 可能是设置了错误的保存路径或是没有写入权限" + e.getMessage());

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);

                    Log.e("Unity", sw.getBuffer().toString());
                }

                // Runs whether saving succeeded or failed, because the crop result is the last
                // step of a request.
                finish();

                break;
            default:
                //发生未知错误
                sendMessage("发生内部错误，收到未知的requestCode: " + requestCode);
                finish();
                break;
        }
    }

    //根据传入的类型拍照或打开相册
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPhotoError();

        // Extras are read before the isCreate check, so the fields are filled even when no action
        // is launched.
        filepath = getIntent().getStringExtra("filepath");
        filename = getIntent().getStringExtra("filename");
        //设置图片的最终尺寸
        photoWidth = getIntent().getIntExtra("photoWidth", 512);
        photoHeight = getIntent().getIntExtra("photoHeight", 512);

        isNoCrop = getIntent().getBooleanExtra("noCrop", false);

        String type = getIntent().getStringExtra("type");
        // The flag is static, so once a request has been launched, any later onCreate returns
        // without starting a second capture or pick until startService clears the flag.
        if(isCreate) {
            return;
        } else {
            isCreate =true;
        }

        if(type.equals("TakePhoto")) {
            try {
                takePhoto();
            } catch (Exception e) {
                sendMessage("模拟器不支持该功能");

                Log.e("Unity", "拍照功能出错了：" + e.getMessage());
                finish();
            }
        } else if(type.equals("OpenPhotoGallery")) {
            openPhotoGallery();
        } else {
            sendMessage("使用摄像机服务时，调用了未知功能: " + type);
            finish();
        }


    }

    //打开相册选取
    public void openPhotoGallery() {
        // Asks for any missing permissions, but the picker is started in the same call without
        // waiting for the answer.
        checkCameraPermission();

        // 激活系统图库，用来显示本地图片
        // 选择图片
        Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        startActivityForResult(innerIntent, REQ_CODE_GALLERY);
    }

    //启动摄像头拍照
    public void takePhoto() {
        checkCameraPermission();

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(WebcamActivity.this.getPackageManager()) != null){ //有可处理拍照的应用时才启动
            File file;
            Uri imgUri = null;

            try {
                // Deleted first so that a photo left from an earlier capture cannot be mistaken
                // for the new one.
                file = new File(getExternalCacheDir(), "/temp.jpg");
                if (file.exists()) {
                    //删除旧的临时照片
                    file.delete();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match the one in onActivityResult, or the two URIs would
                    // differ. The grant flags let the camera app write through the content URI.
                    imgUri = FileProvider.getUriForFile(WebcamActivity.this, getPackageName() + ".FileProvider", file);
                    //授予相机应用读写该URI的权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    imgUri = Uri.fromFile(file);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

                startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
                sendMessage("模拟器不支持该功能");
                finish();
            }
        }
    }
    /**
     * Static, so it is shared by every instance and survives the activity finishing.
     */
    public static boolean isCreate = false;

    /**
     * Entry point for callers. Clearing isCreate before starting lets the new activity's onCreate
     * run the requested type. The filepath passed here must end with a separator.
     */
    public static void startService(Activity activity, String type, String filepath, String filename,
                        int photoWidth, int photoHeight, boolean noCrop) {
        //重置标志，使新启动的Activity在onCreate中执行所请求的功能
        isCreate = false;

        Intent intent = new Intent(activity, WebcamActivity.class);

        //数据存放在intent里可以在onCreate 中getIntent获取
        intent.putExtra("type", type);
        intent.putExtra("filepath", filepath);
        intent.putExtra("filename", filename);
        intent.putExtra("photoWidth", photoWidth);
        intent.putExtra("photoHeight", photoHeight);
        intent.putExtra("noCrop", noCrop);

        activity.startActivity(intent);
    }

    // 检测权限
    public boolean checkPermissions(String[] neededPermissions, int requestCode) {
        // Returns true only when the helper reports every listed permission granted. Otherwise the
        // whole list is requested again, and the result is not known at return time.
        boolean allGranted = SYUtil.checkDangerousPermissions(this, neededPermissions);
        if (!allGranted) {
            ActivityCompat.requestPermissions(this, neededPermissions, requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The stack trace is written into an in-memory buffer and turned into a string with the
     * platform default charset. Closing the PrintStream flushes it first.
     */
    public String getStackTraceInfo(Exception e) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(buf);
        e.printStackTrace(ps);
        ps.close();

        return buf.toString();
    }

    /**
     * Logs under the "Unity" tag with the given label, so failures from noCrop and
     * handleCropResult can be found in the log.
     */
    public void PrintException(Exception e, String info) {
        Log.e("Unity", "===PrintException:[" + info + "] \r\n" + getStackTraceInfo(e));
    }
}
