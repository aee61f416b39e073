/*
 * Shows an update prompt built from four values. newInstance stores them in the fragment's
 * argument Bundle, onCreate copies them into fields, and onViewCreated binds them to the inflated
 * layout. Tapping the update text starts a download of downUrl through the update library's
 * download task and closes the dialog. The close button is hidden when type is 0. Because the
 * values travel as arguments rather than constructor parameters, the framework can recreate the
 * fragment with the same data.
 */
package com.quamevik.merchants.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevik.merchants.R;
import com.pgyersdk.update.UpdateManagerListener;

/**
 * 版本更新dialog
 */

public class AppUpdateDialogFragment extends DialogFragment {


    /**
     * These keys are shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back, so a key changed in one place must change in both.
     */
    private static final String ARG_VERSION = "versionName";
    private static final String ARG_NOTE = "realseNote";
    private static final String ARG_URL = "downUrl";
    private static final String ARG_TYPE = "type";
    private String versionName;
    private String realseNote;
    private String downUrl;
    /**
     * 0-强制更新
     * 1-非强制更新
     */
    private int type = 0;


    private TextView tv_version;
    private TextView tv_summary;
    private TextView tv_update;
    private ImageButton ib_close;


    /**
     * The framework recreates the fragment through this no-argument constructor, so data must come
     * from getArguments and never from constructor parameters.
     */
    public AppUpdateDialogFragment() {
        // Required empty public constructor
    }

    /**
     * @param versionName 版本号
     * @param realseNote  更新日志
     * @param downUrl     下载地址
     * @param type        类型 0-强制更新 1-不强制更新
     * @return A new instance of fragment AppUpdateDialogFragment.
     */
    public static AppUpdateDialogFragment newInstance(String versionName, String realseNote, String downUrl, int type) {
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VERSION, versionName);
        args.putString(ARG_NOTE, realseNote);
        args.putString(ARG_URL, downUrl);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            versionName = getArguments().getString(ARG_VERSION);
            realseNote = getArguments().getString(ARG_NOTE);
            downUrl = getArguments().getString(ARG_URL);
            // getInt returns 0 when the key is absent, so an argument Bundle without a type falls
            // into the forced-update mode.
            type = getArguments().getInt(ARG_TYPE);
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MOptionSelectDialog);
        // With the dialog not cancelable, the back key and outside taps do nothing, so when type
        // is 0 the update button is the only way out.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_app_update, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_version = view.findViewById(R.id.tv_version);
        tv_summary = view.findViewById(R.id.tv_summary);
        tv_update = view.findViewById(R.id.tv_update);
        ib_close = view.findViewById(R.id.ib_close);

        // Only the exact value 0 hides the close button; type 1, or any other number, leaves it
        // visible.
        if (type == 0) {
            ib_close.setVisibility(View.GONE);
        }
        // The movement method lets a long release note scroll inside its fixed-size TextView.
        tv_summary.setMovementMethod(new ScrollingMovementMethod());
        // A null versionName is shown as the text "V null".
        tv_version.setText("V " + versionName);
        tv_summary.setText(realseNote);
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManagerListener.startDownloadTask(getActivity(), downUrl);
                // dismiss runs right after the download task is started; a forced update gives the
                // user no other way to close the prompt.
                dismiss();
            }
        });
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw if the hosting activity has already
                // saved its state.
                dismissAllowingStateLoss();
            }
        });


    }
}
