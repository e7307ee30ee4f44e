package com.fenvolin.lib.wdpermission.vdnecessary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission library's VDNecessaryPManager (outside code, not in the repository): checks the
 * permissions that a page needs. When one is missing, a plain dialog over the activity shows each missing
 * permission's desc and tip (the tip when the tip switch is "1"), with allow and deny: deny reports
 * dialogDeny; allow asks Android for the permissions (through a fragment without a view) and reports granted or
 * deniedCommit. No tip follows a denial.
 */
public class VDNecessaryPManager {
    private static final String FRAGMENT_TAG = "vd_necessary_permissions";
    private static final int REQUEST_CODE = 1;

    private final Builder mConfig;

    private VDNecessaryPManager(Builder config) {
        mConfig = config;
    }

    public void checkNecessaryPermissions() {
        final FragmentActivity activity = mConfig.activity;
        final List<String> missing = new ArrayList<>();
        StringBuilder message = new StringBuilder();
        int icon = 0;
        for (VDNecessaryPInfo info : mConfig.permissions) {
            if (ContextCompat.checkSelfPermission(activity, info.name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(info.name);
                message.append(message.length() > 0 ? "\n" : "").append(info.desc);
                if ("1".equals(mConfig.tipSwitch)) {
                    message.append("：").append(info.tip);
                }
                icon = icon != 0 ? icon : info.icon;
            }
        }
        if (missing.isEmpty()) {
            mConfig.listener.granted();
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("需要以下权限")
                .setIcon(icon)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        RequestFragment fragment = new RequestFragment();
                        fragment.manager = VDNecessaryPManager.this;
                        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
                        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
                    }
                })
                .setNegativeButton("拒绝", null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mConfig.listener.dialogDeny(VDNecessaryPManager.this, v);
            }
        });
    }

    private void onAnswered(Fragment fragment, int[] grantResults) {
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mConfig.listener.deniedCommit(this, null, DialogInterface.BUTTON_NEGATIVE);
                return;
            }
        }
        mConfig.listener.granted();
    }

    /** Asks Android for the permissions and hands the answer to its manager. */
    public static class RequestFragment extends Fragment {
        VDNecessaryPManager manager;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode == REQUEST_CODE && manager != null) {
                manager.onAnswered(this, grantResults);
            }
        }
    }

    public static class Builder {
        private FragmentActivity activity;
        private List<VDNecessaryPInfo> permissions = new ArrayList<>();
        private String tipSwitch = "1";
        private VDNecessaryPDefaultListener listener = new VDNecessaryPDefaultListener();

        public static Builder getInstance() {
            return new Builder();
        }

        public Builder setFragmentActivity(FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setNecessaryPermissions(List<VDNecessaryPInfo> permissions) {
            this.permissions = permissions;
            return this;
        }

        /** "1" shows each permission's tip in the dialog. */
        public Builder setTipSwitch(String tipSwitch) {
            this.tipSwitch = tipSwitch;
            return this;
        }

        /** The stand-in shows no tip after a denial, whatever this says. */
        public Builder setShowDeniedTip(String showDeniedTip) {
            return this;
        }

        public Builder setVDNecessaryPListener(VDNecessaryPDefaultListener listener) {
            this.listener = listener;
            return this;
        }

        public VDNecessaryPManager build() {
            return new VDNecessaryPManager(this);
        }
    }
}
