/*
 * Base screen for permission requests: a subclass calls requestAppPermissions and is called back
 * for that request code, at once when every permission is already held, otherwise later from the
 * system's result.
 */
package com.report.submission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for permissions and hands the outcome of each request code to onPermissionsGranted or
 * onPermissionsDeny.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDeny(int requestCode);

    public void requestAppPermissions(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            // One missing permission is enough to ask for the whole array again, held ones
            // included; the answer then arrives in onRequestPermissionsResult under the same
            // request code.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            // A single denied entry turns the whole request into onPermissionsDeny.
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionsDeny(requestCode);
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }
}
