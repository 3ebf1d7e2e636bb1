/*
 * Starts the system's lock-screen confirmation (privacy password, pattern or password) for a
 * hosting screen, and falls back to afterConfirmRunnable when nothing could be started.
 * verifyCredential and verifyCredentialAsync move to a background thread to read the lock state,
 * then return to the UI thread in launchConfirmationActivity. That method first tries the
 * privacy-password action, then picks pattern or password confirmation, but only when the request
 * comes from lock-setting tips. Each start method builds an intent and checks that some activity
 * resolves it. It then launches the intent through resultLauncher if set, else fragment, else
 * activity, so the result arrives wherever it was launched from. userId, read once in the
 * constructor, scopes every lock query.
 */
package app.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;

import com.oplus.backuprestore.compat.internal.widget.LockPatternUtilsCompat;
import com.oplus.backuprestore.compat.os.UserHandleCompat;
import com.oplus.backuprestore.compat.systemlock.LockSettingCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.utils.TaskExecutorManager;
import com.realme.backuprestore.R;

import app.log.Logger;
import app.log.SdkVersions;

import java.util.List;

public final class ChooseLockSettingsHelper {
    /**
     * Read once when the class is loaded; if the compat layer returns an empty action,
     * canResolveAction rejects it and startDeviceCredentialConfirm never launches.
     */
    public static final String deviceCredentialAction =
            LockSettingCompat.getInstance().getPrivacyPasswordAction();

    public Activity activity;
    /**
     * Neither constructor sets this; when a caller assigns it and resultLauncher is null, results
     * go to this fragment instead of activity.
     */
    public Fragment fragment;
    /**
     * Stays 0 when the constructor's lookup throws; it is the user passed to the quality, password
     * and pattern queries.
     */
    public int userId;
    public String tag = "ChooseLockSettingsHelper";
    /**
     * When non-null it takes precedence over fragment and activity for every launch, and the
     * request code handed to the start methods is then not used.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    public ChooseLockSettingsHelper(Activity activity) {
        this.activity = activity;
        try {
            // A failure here is only logged, so the helper is still built, with userId left at its
            // default.
            userId = UserHandleCompat.getInstance().getMyUserId();
        } catch (Exception e) {
            Logger.e(tag, "ChooseLockSettingsHelper e = " + e.getMessage());
        }
    }

    public ChooseLockSettingsHelper(Activity activity, ActivityResultLauncher<Intent> launcher) {
        this(activity);
        this.resultLauncher = launcher;
    }


    /**
     * Launches either password prompt or pattern prompt based on the lock type,
     * without the internal confirmation activity.
     *
     * If no confirmation activity was started, afterConfirmRunnable is run instead.
     */
    public void verifyCredential(final int request, final CharSequence title,
                                 final CharSequence details,
                                 final String startType,
                                 final boolean comingFromLockSettingTips,
                                 final boolean externalLaunch, final Runnable afterConfirmRunnable) {
        // externalLaunch is passed on as returnCredentials, which gates the privacy-password
        // attempt; internalActivity is always false on this path.
        verifyCredentialAsync(request, title, details, false, startType,
                comingFromLockSettingTips, externalLaunch, afterConfirmRunnable);
    }

    public void verifyCredentialAsync(final int request, final CharSequence title,
                                      final CharSequence details,
                                      final boolean internalActivity,
                                      final String startType,
                                      final boolean comingFromLockSettingTips,
                                      final boolean externalLaunch, final Runnable afterConfirmRunnable) {
        // Returns at once; the confirmation, or the fallback runnable, happens later on the UI
        // thread.
        TaskExecutorManager.runInBackground(() ->
                launchConfirmationInBackground(externalLaunch, request, comingFromLockSettingTips, title, details, internalActivity, startType, afterConfirmRunnable));
    }

    /**
     * Reads the lock state off the main thread, then launches the confirmation on the UI thread.
     */
    private void launchConfirmationInBackground(final boolean returnCredentials,
                                                final int request,
                                                final boolean comingFromLockSettingTips,
                                                final CharSequence title,
                                                final CharSequence details,
                                                final boolean internalActivity,
                                                final String startType,
                                                final Runnable afterConfirmRunnable) {
        // Both lock-state reads run on the background thread; passwordQuality is read even though
        // the AOSP branch below ignores it.
        boolean hasPrivacyPassword = LockSettingCompat.getInstance().hasPrivacyPassword();
        int passwordQuality = LockPatternUtilsCompat.getInstance().getPasswordQuality(userId);
        // Activities must be started from the UI thread, so the values already read are captured
        // and handed over.
        TaskExecutorManager.runOnUIThread(() -> launchConfirmationActivity(returnCredentials, hasPrivacyPassword, request, comingFromLockSettingTips,
                passwordQuality, title, details, internalActivity, startType, afterConfirmRunnable));
    }


    private void launchConfirmationActivity(boolean returnCredentials, boolean hasPrivacyPassword, int request, boolean comingFromLockSettingTips,
                                            int passwordQuality, CharSequence title, CharSequence details, boolean internalActivity, String startType,
                                            Runnable afterConfirmRunnable) {
        boolean launched = false;
        // Example: externalLaunch true with a privacy password set tries the privacy action first;
        // if it starts, launched is true and neither switch below launches anything.
        if (returnCredentials && hasPrivacyPassword) {
            launched = startDeviceCredentialConfirm(request);
        }

        if (DeviceUtilCompat.isAosp) {
            // A missing lock_type reads as 0, which matches no case, so nothing launches and the
            // fallback runnable runs.
            int passwordType = Settings.System.getInt(activity.getContentResolver(),
                    "lock_type", 0);
            // Without comingFromLockSettingTips no pattern or password prompt is tried, even when
            // the privacy attempt failed or was skipped.
            if (!launched && comingFromLockSettingTips) {
                Logger.info(tag, "launchConfirmationActivity passwordType: " + passwordType);
                // lock_type: 1 is a pattern, 2 is a password
                switch (passwordType) {
                    case 1:
                        launched = startConfirmPattern(request, title, details, internalActivity, startType);
                        break;
                    case 2:
                        launched = startConfirmPassword(request, title, internalActivity, startType);
                        break;

                    default:
                        break;
                }
            }
        } else {
            if (!launched && comingFromLockSettingTips) {
                Logger.info(tag, "launchConfirmationActivity quality: " + passwordQuality);
                // Any quality not listed, such as PASSWORD_QUALITY_UNSPECIFIED, falls to default
                // and leaves launched false.
                switch (passwordQuality) {
                    // SOMETHING quality is handled as a pattern lock.
                    case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                        launched = startConfirmPattern(request, title, details, internalActivity, startType);
                        break;
                    case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                    case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                    case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                    case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                    case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                        launched = startConfirmPassword(request, title, internalActivity, startType);
                        break;

                    default:
                        break;
                }
            }

        }


        Logger.info(tag, "launchConfirmationActivity: " + launched);
        // The runnable runs synchronously on the UI thread only when nothing launched; when a
        // confirmation did start, the caller has to act on the activity result instead.
        if (!launched && afterConfirmRunnable != null) {
            afterConfirmRunnable.run();
        }
    }

    /**
     * Launches intent for password confirmation.
     *
     * @return false if no password is set or no activity handles the intent
     */

    public final boolean startConfirmPassword(int request, CharSequence title, boolean internalActivity, String startType) {
        // On non-AOSP builds a missing password returns false before any intent is built; on AOSP
        // no such check is made in this method.
        if (!DeviceUtilCompat.isAosp) {
            boolean isPasswordEnabled = LockPatternUtilsCompat.getInstance().isPasswordEnabled(userId);
            if (!isPasswordEnabled) {
                return false;
            }
        }
        boolean isFingerprintUnlockEnabled = LockSettingCompat.getInstance().isFingerprintUnlockEnabled();
        Intent intent = new Intent();
        // The system credential action is used only when fingerprint unlock is on, the platform is
        // Nougat or later and an activity answers the action; otherwise an explicit Settings
        // component is targeted.
        if (isFingerprintUnlockEnabled && SdkVersions.isAtLeastNougat() && canResolveAction(activity, "android.app.action.CONFIRM_DEVICE_CREDENTIAL")) {
            // Fingerprint enabled: use the system credential confirmation.
            intent.setAction("android.app.action.CONFIRM_DEVICE_CREDENTIAL");
        } else {
            // The title goes under the ConfirmLockPattern header key even for the password screen,
            // and no footer is sent on this path.
            intent.putExtra("com.android.settings.ConfirmLockPattern.header", title);
            intent.putExtra("start_type", startType);
            String className = "com.android.settings.ConfirmLockPassword";
            // internalActivity picks the nested $InternalActivity class on any SDK; otherwise SDK
            // 29 and later use the password subpackage, e.g. SDK 30 with internalActivity false
            // gives com.android.settings.password.ConfirmLockPassword.
            if (internalActivity) {
                className = "com.android.settings.ConfirmLockPassword$InternalActivity";
            } else if (Build.VERSION.SDK_INT >= 29) {
                className = "com.android.settings.password.ConfirmLockPassword";
            }
            intent.setComponent(new ComponentName("com.android.settings", className));
        }
        // nothing can handle the intent
        if (!canResolveIntent(intent)) {
            return false;
        }
        try {
            // Launch precedence is resultLauncher, then fragment, then activity; request is only
            // used on the two startActivityForResult paths.
            if (resultLauncher != null) {
                resultLauncher.launch(intent);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, request);
                } else {
                    activity.startActivityForResult(intent, request);
                }
            }
        } catch (Exception e) {
            // A failed start returns false, so the caller can run the fallback runnable.
            Logger.d(tag, "startActivityForResult error: "+ " " + e.getMessage());
            return false;
        }
        // The transition is skipped for the internal variant; fragment.getActivity() may return
        // null, which applyTransitionAnimation ignores.
        if (!internalActivity) {
            if (fragment != null) {
                applyTransitionAnimation(fragment.getActivity());
            } else {
                applyTransitionAnimation(activity);
            }
        }
        return true;
    }

    /**
     * Launches intent for pattern confirmation.
     *
     * @return false if no pattern is set
     */
    public final boolean startConfirmPattern(int request, CharSequence title, CharSequence details,
                                        boolean internalActivity, String startType) {
        // Like startConfirmPassword, this returns false when nothing resolves the intent or the
        // start fails.
        if (!DeviceUtilCompat.isAosp) {
            // Same gate as the password path, using isPatternEnabled for userId.
            boolean isPatternEnabled = LockPatternUtilsCompat.getInstance().isPatternEnabled(userId);
            if (!isPatternEnabled){
                return false;
            }
        }
        boolean isFingerprintUnlockEnabled = LockSettingCompat.getInstance().isFingerprintUnlockEnabled();
        Intent intent = new Intent();
        if (isFingerprintUnlockEnabled && SdkVersions.isAtLeastNougat() && canResolveAction(activity, "android.app.action.CONFIRM_DEVICE_CREDENTIAL")) {
            // Fingerprint enabled: use the system credential confirmation.
            intent.setAction("android.app.action.CONFIRM_DEVICE_CREDENTIAL");
        } else {
            // Unlike the password path, details is sent as the footer extra.
            intent.putExtra("com.android.settings.ConfirmLockPattern.header", title);
            intent.putExtra("com.android.settings.ConfirmLockPattern.footer", details);
            intent.putExtra("start_type", startType);
            String className = "com.android.settings.ConfirmLockPattern";
            if (internalActivity) {
                // The internal variant uses the ConfirmLockPattern$InternalActivity class name.
                className = "com.android.settings.ConfirmLockPattern$InternalActivity";
            } else if (Build.VERSION.SDK_INT >= 29) {
                className = "com.android.settings.password.ConfirmLockPattern";
            }
            intent.setComponent(new ComponentName("com.android.settings", className));
        }
        // The explicit component is part of the query, so if the chosen class is absent this
        // returns false before any launch is tried.
        if (!canResolveIntent(intent)) {
            return false;
        }
        try {
            if (resultLauncher != null) {
                resultLauncher.launch(intent);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, request);
                } else {
                    activity.startActivityForResult(intent, request);
                }
            }
        } catch (Exception e) {
            Logger.d(tag, "confirmPattern " + ", startActivityForResult " + " fail, skip, intent action:" + intent.getAction() + ", " + e.getMessage());
            return false;
        }
        if (!internalActivity) {
            // Here a fragment without an attached activity falls back to activity for the
            // transition.
            if (fragment != null && fragment.getActivity() != null) {
                applyTransitionAnimation(fragment.getActivity());
            } else {
                applyTransitionAnimation(activity);
            }
        }
        return true;
    }


    public final boolean startDeviceCredentialConfirm(int request) {
        // The resolve check uses only the action, while the launched intent is also limited to the
        // settings package.
        if (canResolveAction(activity, deviceCredentialAction)) {
            final Intent intent = new Intent();
            intent.setAction(deviceCredentialAction);
            intent.setPackage("com.android.settings");

            // No transition animation is applied on this path, unlike the pattern and password
            // starts.
            if (resultLauncher != null) {
                resultLauncher.launch(intent);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, request);
                } else {
                    activity.startActivityForResult(intent, request);
                }
            }
            return true;
        }
        return false;
    }

    public final boolean canResolveAction(Context context, String action) {
        // A null or empty action counts as unresolvable.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which an
        // implicit start requires.
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public final boolean canResolveIntent(Intent intent) {
        // Uses the application-wide context rather than the activity, and flag 0, so unlike
        // canResolveAction the default category is not required.
        PackageManager packageManager = BackupRestoreApplication.getGlobalContext().getPackageManager();
        if (packageManager != null) {
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            return activities != null && activities.size() >= 1;
        }
        return false;
    }

    public final void applyTransitionAnimation(Activity activity) {
        if (activity != null) {
            // Must follow the start call to affect the new activity's entry; the callers shown
            // apply it only after a successful launch.
            activity.overridePendingTransition(R.anim.push_up_enter_anim, R.anim.zoom_fade_exit_anim);
        }
    }
}
