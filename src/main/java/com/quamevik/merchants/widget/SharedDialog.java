/*
 * Builds a bottom share sheet whose whole setup happens in init, which runs from onCreate. init
 * sizes the window to full width, inflates the layout, and resolves one UMImage from shareEntity
 * according to its image type. It then wires four platform rows and a cancel button. Each platform
 * row checks that the target app is installed, then sends the entity's title, text, target URL and
 * that image through a ShareAction. The callback on each ShareAction toasts the outcome and closes
 * the sheet. The two WEIXIN rows also pass imageUrl to FileUtils.deleteFile after a successful
 * share. copy is a separate static clipboard helper.
 */
package com.quamevik.merchants.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevik.merchants.R;
import com.quamevik.merchants.entity.ShareEntity;
import com.quamevik.merchants.util.FileUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Bottom-aligned, full-width share sheet. Only the (Context, ShareEntity, int) constructor sets
 * mContext and shareEntity. With any other constructor, init() fails because LayoutInflater.from
 * receives a null context. The context must also be an Activity, because every share click casts
 * it to Activity.
 */
public class SharedDialog extends Dialog {

    private static final  String ARG_SHARE = "share";
    private ShareEntity shareEntity;
    private LinearLayout llWeixin;
    private LinearLayout llWeinxinFriend;
    private LinearLayout llQQ;
    private LinearLayout llQQZone;
    private LinearLayout llDD;
    private LinearLayout llCopy;

    public interface ClickListenerInterface {
        public void doConfirm();

        public void doCancel();
    }

    private Context mContext;
    private ClickListenerInterface clickListenerInterface;

    public SharedDialog(Context context) {
        super(context);
    }

    public SharedDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * share should be non-null. The image step's try block absorbs a failure there, but every
     * share click reads the title, text and URL again outside that guard.
     */
    public SharedDialog(Context context, ShareEntity share,int theme) {
        super(context, theme);
        this.mContext = context;
        this.shareEntity = share;
    }

    protected SharedDialog(Context context,boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog calls onCreate once, before it is first shown, so the views and listeners are set
        // up a single time per dialog instance.
        init();
    }

    /**
     * image is set only in init and stays null when the image type is not 1, 2 or 3, or when
     * building the image throws; withMedia then receives null.
     */
    private UMImage image;

    private void init() {
        Window window = this.getWindow();
        // Bottom gravity, zero decor padding and MATCH_PARENT width together remove the default
        // dialog inset, so the sheet spans the screen edge to edge.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // The layout is inflated with a null root, so its top-level layout params are dropped; the
        // window attributes set above decide the size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_share, null);
        window.setContentView(view);
        // Clearing the window background removes the default dialog frame, so only the layout's
        // own background shows.
        window.setBackgroundDrawable(null);

        final TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        llWeixin = view.findViewById(R.id.ll_weixin);
        llWeinxinFriend = view.findViewById(R.id.ll_weinxin_friend);
        llQQ = view.findViewById(R.id.ll_qq);
        llQQZone = view.findViewById(R.id.ll_qqZone);

        try {
            // 1-网络图片 2-资源id 3-本地文件
            switch (shareEntity.getImageType()) {
                // Type 1 passes imageUrl straight through as a network address.
                case 1:
                    image = new UMImage(mContext, shareEntity.getImageUrl());
                    break;
                case 2:
                    // For type 2, imageUrl holds a resource id as decimal text. For example,
                    // "12345" is parsed by Integer.valueOf and decoded from resources. Non-numeric
                    // text throws NumberFormatException, which the catch below absorbs, leaving
                    // image null.
                    image = new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), Integer.valueOf(shareEntity.getImageUrl())));
                    break;
                case 3:
                    // For type 3, imageUrl is a local file path. The WEIXIN success callbacks pass
                    // this same value to FileUtils.deleteFile.
                    image = new UMImage(mContext, BitmapFactory.decodeFile(shareEntity.getImageUrl()));
                    break;
            }
        } catch (Exception e) {
            // A failure here is only printed; the sheet still opens, and shares go out with
            // whatever image holds.
            e.printStackTrace();
        }

        llWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If WEIXIN is not installed, this click does nothing at all, whereas the QQ rows
                // show an install message.
                if (UMShareAPI.get(mContext).isInstall((Activity) mContext, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA platform) {
                                    Toast.makeText(mContext, " 分享成功", Toast.LENGTH_SHORT).show();
                                    // The isShowing check skips dismissing a sheet that was
                                    // already closed before the callback arrived.
                                    if (isShowing()) {
                                        // deleteFile receives imageUrl for every image type, not
                                        // only for the local-file case.
                                        FileUtils.deleteFile(shareEntity.getImageUrl());
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA platform, Throwable t) {
                                    Toast.makeText(mContext, " 分享失败", Toast.LENGTH_SHORT).show();
                                    if (isShowing()) {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA platform) {
                                    Toast.makeText(mContext, " 取消分享", Toast.LENGTH_SHORT).show();
                                    if (isShowing()) {
                                        dismiss();
                                    }
                                }
                            }).withTitle(shareEntity.getShareTitle())
                            .withText(shareEntity.getShareContent())
                            .withTargetUrl(shareEntity.getShareUrl())
                            .withMedia(image)
                            .share();
                }
            }
        });

        llWeinxinFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The moments row also checks for the WEIXIN app, because WEIXIN_CIRCLE posts go
                // through that same app.
                if (UMShareAPI.get(mContext).isInstall((Activity) mContext, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA platform) {
                                    Toast.makeText(mContext, " 分享成功", Toast.LENGTH_SHORT).show();
                                    if (isShowing()) {
                                        FileUtils.deleteFile(shareEntity.getImageUrl());
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA platform, Throwable t) {
                                    Toast.makeText(mContext, " 分享失败", Toast.LENGTH_SHORT).show();
                                    if (isShowing()) {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA platform) {
                                    Toast.makeText(mContext, " 取消分享", Toast.LENGTH_SHORT).show();
                                    if (isShowing()) {
                                        dismiss();
                                    }
                                }
                            }).withTitle(shareEntity.getShareTitle())
                            .withText(shareEntity.getShareContent())
                            .withTargetUrl(shareEntity.getShareUrl())
                            .withMedia(image)
                            .share();
                }
            }
        });


        llQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UMShareAPI.get(mContext).isInstall((Activity) mContext, SHARE_MEDIA.QQ)) {
                    new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ) //传入平台
                            .setCallback(new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA platform) {
                                    // The QQ callbacks put the platform name before the message
                                    // and never delete the image file.
                                    Toast.makeText(mContext, platform + " 分享成功", Toast.LENGTH_SHORT).show();
                                    Log.d("share", platform + " 分享成功");
                                    if(isShowing())
                                    {dismiss();}
                                }

                                @Override
                                public void onError(SHARE_MEDIA platform, Throwable t) {
                                    Toast.makeText(mContext, platform + " 分享失败", Toast.LENGTH_SHORT).show();
                                    if (isShowing()) {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA platform) {
                                    Toast.makeText(mContext, platform + " 取消分享", Toast.LENGTH_SHORT).show();
                                    if (isShowing()) {
                                        dismiss();
                                    }
                                }
                            }).withTitle(shareEntity.getShareTitle())
                            .withText(shareEntity.getShareContent())
                            .withTargetUrl(shareEntity.getShareUrl())
                            .withMedia(image)
                            .share();
                } else {
                    Toast.makeText(mContext, " 请安装QQ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llQQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QZONE row checks whether QQ is installed, since QZONE sharing goes through
                // that app.
                if (UMShareAPI.get(mContext).isInstall((Activity) mContext, SHARE_MEDIA.QQ)) {
                    new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE) //传入平台
                            .setCallback(new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA platform) {
                                    Toast.makeText(mContext, platform + " 分享成功", Toast.LENGTH_SHORT).show();
                                    if (isShowing()) {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA platform, Throwable t) {
                                    Toast.makeText(mContext, platform + " 分享失败", Toast.LENGTH_SHORT).show();
                                    // The onError and onCancel callbacks here call dismiss without
                                    // the isShowing check used elsewhere.
                                    dismiss();
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA platform) {
                                    Toast.makeText(mContext, platform + " 取消分享", Toast.LENGTH_SHORT).show();
                                    dismiss();
                                }
                            }).withTitle(shareEntity.getShareTitle())
                            .withText(shareEntity.getShareContent())
                            .withTargetUrl(shareEntity.getShareUrl())
                            .withMedia(image)
                            .share();
                } else {
                    Toast.makeText(mContext, " 请安装QQ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the sheet without starting any share.
                dismiss();
            }
        });
    }

    /**
     * 文本复制
     *
     * @param content
     * @param context
     */
    @SuppressWarnings("all")
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // trim strips surrounding whitespace, so "  code 42 \n" is copied as "code 42". A null
        // content throws NullPointerException before the clipboard is written.
        cmb.setText(content.trim());
    }

}
