package kr.co.namee.permissiongen;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PermissionGen (not served by any registry here): asks for a fragment's runtime
 * permissions through AndroidX and reports the outcome by calling the fragment's no-argument method
 * annotated {@link PermissionSuccess} or {@link PermissionFail} with the same request code.
 */
public class PermissionGen {
    private final Fragment fragment;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionGen with(Fragment fragment) {
        return new PermissionGen(fragment);
    }

    public PermissionGen addRequestCode(int code) {
        this.requestCode = code;
        return this;
    }

    public PermissionGen permissions(String... names) {
        this.permissions = names;
        return this;
    }

    public void request() {
        needPermission(fragment, requestCode, permissions);
    }

    /** Calls the success method at once if all are granted, else asks the system for the rest. */
    public static void needPermission(Fragment fragment, int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            invokeAnnotated(fragment, requestCode, true);
        } else {
            fragment.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    /** For the fragment's onRequestPermissionsResult; an empty (cancelled) result is a denial. */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
            String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        invokeAnnotated(fragment, requestCode, granted);
    }

    /** Calls the first matching method found, walking up the class chain; none found is ignored. */
    private static void invokeAnnotated(Object target, int requestCode, boolean success) {
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                PermissionSuccess onSuccess = method.getAnnotation(PermissionSuccess.class);
                PermissionFail onFail = method.getAnnotation(PermissionFail.class);
                boolean matches = success
                        ? onSuccess != null && onSuccess.requestCode() == requestCode
                        : onFail != null && onFail.requestCode() == requestCode;
                if (!matches || method.getParameterTypes().length != 0) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }
}
