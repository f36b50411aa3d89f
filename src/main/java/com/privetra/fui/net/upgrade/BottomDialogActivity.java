/*
 * Shows an upgrade prompt for the Version carried in the launching intent. The feature notes fill
 * a ListView that sits inside a bottom dialog. Confirming either starts DownloadService with that
 * version or, when the system download manager is disabled, offers to open its settings page. The
 * activity finishes when the dialog is dismissed, or at once when no version extra is present.
 */
package com.privetra.fui.net.upgrade;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.widget.BottomDialog;
import com.privetra.fui.R;

import java.util.List;

public class BottomDialogActivity extends DefaultAnimActivity {

    /**
     * The Version travels as a Serializable extra under the same key that onCreate reads back.
     */
    public static Intent createIntent(Context context, Version newVersion) {
        final Intent intent = new Intent(context, BottomDialogActivity.class);
        intent.putExtra("new_version", newVersion);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Version newVersion = (Version) getIntent().getSerializableExtra("new_version");
        // With no version to show there is no dialog to build, so the activity closes straight
        // away.
        if (newVersion == null) {
            finish();
            return;
        }

        LayoutInflater profileInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is handed to the dialog as its custom view.
        View dialogLayout = profileInflater.inflate(R.layout.lib_upgrade_note_list, null);

        final ListView listView = (ListView) dialogLayout.findViewById(R.id.list);
        // The features list may be null; the adapter then reports zero rows.
        listView.setAdapter(new FeatureAdapter(this, newVersion.features));

        new BottomDialog.Builder(this)
                .setTitle(newVersion.name + " " + getString(R.string.upgrade_available))
                .setCustomView(dialogLayout)
                .setOkTextRes(R.string.upgrade).setCancelTextRes(R.string.cancel_text)
                .setOkListener(dialog -> {
                    startDownload(newVersion, dialog);
                })
                .setCancelListener(dialog -> {
                    onCancelUpgrade(dialog);
                })
                .setDismissListener((BottomDialog.DismissListener) di -> onDialogDismissed(di))
                .setNotCancelable(newVersion.state == 1)
                .show();
    }

    /**
     * Caches a row's TextView in the view's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView text;
    }

    /**
     * If the download manager is unusable, the user is only asked to enable it and no download is
     * started.
     */
    private void startDownload(Version newVersion, BottomDialog dialog) {
        if (isDownloadManagerEnabled(this)) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra(DownloadService.UPGRADE_VERSION_KEY, newVersion);
            startService(intent);
        } else {
            showEnableDownloadDialog(this);
        }
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    private static void onCancelUpgrade(BottomDialog dialog) {

    }

    /*
     * 检测系统下载管理器状态
     *
     * @param context
     * @return 可用true ， 不可用false
     */
    private static boolean isDownloadManagerEnabled(Context context) {
        // Starts as false so that any exception from the lookup, such as the downloads provider
        // package not existing, reports the manager as unavailable.
        boolean state = false;
        int enableState;

        try {
            enableState = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Above JELLY_BEAN_MR2, DISABLED_UNTIL_USED also counts as off, while older releases
            // reject only DISABLED and DISABLED_USER; DEFAULT and ENABLED pass on both paths.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (enableState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        && enableState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                    if (enableState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                        state = true;
                    }
                }
            } else {
                if (enableState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        && enableState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                    state = true;
                }
            }
        } catch (Exception ignored) {
        }

        return state;
    }

    /*
     * 显示开启下载管理器提示对话框
     */
    private static void showEnableDownloadDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.enable_download_manager_ask);
        // One listener serves both buttons; onEnableDialogClick acts only on the positive one, so
        // the negative button just closes the dialog.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            onEnableDialogClick(context, dialog, which);
        };
        builder.setPositiveButton(R.string.enable_download_manager_ok, listener);
        builder.setNegativeButton(R.string.cancel_text, listener);
        builder.create().show();
    }

    private static void onEnableDialogClick(Context context, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // 开启系统下载管理器
            openDownloadSettings(context);
        }
    }

    /**
     * 应用详情对话框
     */
    private static void openDownloadSettings(Context context) {
        try {
            // Opens the downloads provider's app details page so the user can re-enable it; if no
            // activity handles that action, the general application list opens instead.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling and delegates to the base activity's handleBack with
        // false.
        super.handleBack(false);
    }

    /**
     * Renders each feature string as one numbered row.
     */
    private class FeatureAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> features;

        FeatureAdapter(Context context, List<String> urls) {
            this.inflater = LayoutInflater.from(context);
            this.features = urls;
        }

        @Override
        public Object getItem(int position) {
            // With no list, a placeholder object is returned; getCount is 0 in that case, so no
            // rows are shown.
            return features == null ? new Object() : features.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The row position doubles as its id.
            return id;
        }

        @Override
        public int getCount() {
            return features == null ? 0 : features.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.lib_upgrade_note_list_item, null);
                holder = new ViewHolder();

                // The row layout must contain a TextView with the platform id
                // android.R.id.message.
                holder.text = (TextView) view.findViewById(android.R.id.message);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Rows are numbered from 1 and end in ';', except the last, which ends in '.'. For
            // example, features A, B and C render as "1.  A;", "2.  B;" and "3.  C.".
            String suffix = position == features.size() - 1 ? "." : ";";
            holder.text.setText((position + 1) + ".  " + features.get(position) + suffix);
            return view;
        }
    }
}
