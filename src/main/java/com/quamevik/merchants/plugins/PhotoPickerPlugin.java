/*
 * Cordova plugin that lets the web side take a photo or pick several images from the gallery,
 * compresses each image and returns the saved file paths as a JSON array; it also deletes files
 * named in a JSON list. getPictures shows an action sheet on the UI thread. On Android 6.0 and
 * later it checks storage and camera permissions, then starts the camera or ImageGridActivity. The
 * JavaScript callback is held open with a kept NO_RESULT until onActivityResult passes the images
 * to compressImage, which answers once all of them finish. mCallbackContext and takeImageFile are
 * shared across these steps, and a later execute call replaces the callback of an earlier one.
 */
package com.quamevik.merchants.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quamevik.merchants.util.CollectionUtils;
import com.quamevik.merchants.util.FileUtils;
import com.quamevik.merchants.util.ImageCompressUtils;
import com.quamevik.merchants.util.PictureUtil;
import com.quamevik.merchants.widget.ActionSheetDialog;
import com.quamevik.merchants.widget.GlideImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PhotoPickerPlugin extends CordovaPlugin {

    /**
     * Request code for the gallery picker. The camera uses 1001, and onActivityResult tells the
     * two apart by these codes.
     */
    private int REQUEST_CODE_SELECT = 1000;
    /**
     * Permission request codes. onRequestPermissionResult matches them to resume the step that was
     * waiting on that permission.
     */
    public static final int CAMEAR = 1;
    public static final int WRITE_EXTERNAL_STORAGE = 2;
    public static final int ALBUM_EXTERNAL_STORAGE = 3;

    /**
     * Callback from the most recent execute call; every later result, success or error, is sent to
     * it.
     */
    private CallbackContext mCallbackContext;
    /**
     * Target file of the current camera capture, read back when the camera returns.
     */
    private File takeImageFile;
    private String TAG = "PhotoPickerPlugin";
    /**
     * Gallery selection limit, taken from the first argument of getPictures.
     */
    private int maxCount = 0;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        this.mCallbackContext = callbackContext;
        if ("getPictures".equals(action)) {
            // Throws JSONException if the first argument is missing or is not an integer.
            maxCount = args.getInt(0);
            // Dialogs must be shown on the UI thread, so the sheet is built inside runOnUiThread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ActionSheetDialog(cordova.getActivity()).builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            //判断手机版本是否为6.0及以上
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                // Storage is checked before the camera. Each missing
                                                // permission triggers one request, and
                                                // onRequestPermissionResult carries on the same
                                                // chain.
                                                if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    if (cordova.hasPermission(Manifest.permission.CAMERA)) {
                                                        openCamera();
                                                    } else {
                                                        cordova.requestPermission(PhotoPickerPlugin.this, CAMEAR, Manifest.permission.CAMERA);
                                                    }
                                                } else {
                                                    cordova.requestPermission(PhotoPickerPlugin.this, WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                                }
                                            } else {
                                                // Below 6.0, permissions are granted at install
                                                // time, so the camera opens directly.
                                                openCamera();
                                            }
                                        }
                                    }).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            //判断手机版本是否为6.0及以上
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    openAlbum();
                                                } else {
                                                    cordova.requestPermission(PhotoPickerPlugin.this, ALBUM_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                                }
                                            } else {
                                                openAlbum();
                                            }
                                        }
                                    }).show();
                }
            });
            // Returns right away; the images arrive later through mCallbackContext.
            return true;
        } else if ("deleteFile".equals(action)) {
            String images = args.getString(0);//删除的文件
            // Expects a JSON array of path strings, for example ["/a.jpg","/b.jpg"].
            List<String> imageFiles = new Gson().fromJson(images, new TypeToken<List<String>>() {
            }.getType());
            // A null or empty list reports success, since there is nothing to delete.
            if (!CollectionUtils.isNullList(imageFiles)) {
                boolean result = FileUtils.deleteFile(imageFiles);
                if (result) {
                    mCallbackContext.success("删除文件成功");
                } else {
                   mCallbackContext.error("删除文件失败");
                }
            } else {
                mCallbackContext.success("删除文件成功");
            }
            return true;
        }
        // For an unknown action, returning false makes Cordova report an invalid action to the
        // caller.
        return false;
    }


    private void openCamera() {
        // Request code 1001 is the value onActivityResult checks to recognise a camera return.
        openCamera(1001);
        // A NO_RESULT with keepCallback set leaves the JavaScript callback open, so the later
        // success or error can still reach it.
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        mCallbackContext.sendPluginResult(r);
    }

    private void openAlbum() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);  //不显示拍照按钮
        imagePicker.setCrop(false);        //不裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
        ImagePicker.getInstance().setSelectLimit(maxCount);//选中数量限制
        Intent intent = new Intent(cordova.getActivity(), ImageGridActivity.class);
        // The selection comes back in onActivityResult under REQUEST_CODE_SELECT.
        cordova.startActivityForResult(this, intent, REQUEST_CODE_SELECT);
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        mCallbackContext.sendPluginResult(r);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //相册选择图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (!CollectionUtils.isNullList(images)) {
                    for (ImageItem imageItem : images) {
                        String name = imageItem.name;
                        if (!TextUtils.isEmpty(name)) {
                            // With no dot, the whole name becomes the base and the extension is
                            // empty.
                            int dot = name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf(".");
                            String baseName = name.substring(0, dot);
                            String extension = name.substring(dot, name.length());
                            StringBuilder builder = new StringBuilder(128);
                            // Adds a random six-digit suffix so compressed copies of images with
                            // the same name get different save paths. Math.random() lies in [0,1),
                            // so (r*9+1)*100000 lies in [100000,1000000) and the int is 100000 to
                            // 999999; photo.jpg, for example, becomes photo_123456.jpg.
                            builder.append(baseName).append("_" + (int) ((Math.random() * 9.0 + 1.0) * 100000.0)).append(extension);
                            imageItem.name = builder.toString();
                        }
                    }
                    // Only a non-empty selection reaches compressImage.
                    compressImage(images);
                }
            }
        } else {
            // The capture is read from takeImageFile, the file passed as EXTRA_OUTPUT, not from
            // the returned intent.
            if (data == null && resultCode == Activity.RESULT_OK && requestCode == 1001) { // 拍照返回
                ImageItem image = new ImageItem();
                image.path = takeImageFile.getAbsolutePath();
                String imagePath = takeImageFile.getAbsolutePath();
                // Keeps the part after the last slash, so /dir/IMG_1.jpg gives IMG_1.jpg.
                image.name = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                List<ImageItem> images = new ArrayList<>();
                images.add(image);
                compressImage(images);
            }
        }
    }

    private void openCamera(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A target file is created only when some app can handle the capture intent; otherwise
        // takeImageFile keeps its earlier value.
        if (takePictureIntent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
            takeImageFile = PictureUtil.getImageDirectoryPath(cordova.getActivity());

            if (takeImageFile != null) {
                // Tells the camera app where to write the full-size image.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeImageFile));
            }
        }
        cordova.startActivityForResult(this, takePictureIntent, requestCode);
    }

    private void compressImage(final List<ImageItem> imageItems) {

        // Both collections are filled from the compress callbacks, and imageList counts the
        // finished images.
        final JSONArray jsonArray = new JSONArray();

        final ArrayList<String> imageList = new ArrayList<>();

        for (ImageItem imageItem : imageItems) {
            ImageCompressUtils.from(cordova.getActivity()).load(imageItem.path).setSaveFilePath(PictureUtil.getAlbumPath(imageItem.name, cordova.getActivity())).execute(new ImageCompressUtils.OnCompressListener() {
                @Override
                public void onSuccess(File file) {
                    imageList.add(file.getAbsolutePath());
                    // JSONArray serializes the File by its string form, its absolute path.
                    jsonArray.put(file.getAbsoluteFile());
                    // Success is sent once, when the number of finished images equals the number
                    // given. With three images, for example, the answer goes out after the third
                    // onSuccess, and the paths are listed in completion order.
                    if (imageList.size() == imageItems.size()) {
                        Log.d(TAG, jsonArray.toString());
                        mCallbackContext.success(jsonArray);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG, "压缩图片失败");
                    // After one failure, imageList can no longer reach the input size, so this
                    // batch never also sends a success.
                    mCallbackContext.error("压缩图片失败");
                }
            });
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Storage is granted, so this continues as the sheet click does: check the camera next,
        // then open it or request it.
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (cordova.hasPermission(Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    cordova.requestPermission(PhotoPickerPlugin.this, CAMEAR, Manifest.permission.CAMERA);
                }
            } else {
                Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问SD卡", Toast.LENGTH_SHORT).show();
                mCallbackContext.error("请打开手机权限允许访问SD卡");
            }
        } else if (requestCode == CAMEAR) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问相机", Toast.LENGTH_SHORT).show();
                mCallbackContext.error("请打开手机权限允许访问相机");
            }
        } else if (requestCode == ALBUM_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问", Toast.LENGTH_SHORT).show();
                mCallbackContext.error("请打开手机权限允许访问");
            }
        }
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
