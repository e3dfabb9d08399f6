/*
 * Static entry points, each of which builds a list of PermissionItem entries for one feature,
 * choosing Android permissions by Build.VERSION.SDK_INT. Each hands that list, with a title, a
 * feature name and an explanation text, to PermissionRequest.start. The caller's callback is
 * wrapped in an anonymous PermissionCallback that forwards all four events unchanged, so the
 * caller sees the same calls PermissionRequest produces. Permissions that are already granted are
 * dropped inside PermissionRequest.start, and when none remain, only onFinish reaches the caller.
 */
package com.calneria.permission;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Requests only the camera, with desc as the shown explanation. There is no early return for
     * null arguments; a null callback still works because each forwarding method below checks it
     * before calling.
     */
    public static void requestCamera(Activity activity, String desc, PermissionCallback callback) {
        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.CAMERA, "摄像头权限"));
        // The setters may be chained in any order since each only stores a field; start must come
        // last because it reads the list and launches the request.
        PermissionRequest.with(activity).setTitle("摄像头权限使用说明").setFunctionName("摄像头功能").setPermissions(permissions)
                .setMessage(desc).start(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String permission, int requestCode) {
                        if (callback != null) {
                            callback.onPermissionGranted(permission, requestCode);
                        }
                    }

                    // onRationale carries no arguments, so the caller learns only that a rationale
                    // step was reached, not which permission it concerned.
                    @Override
                    public void onRationale() {
                        if (callback != null) {
                            callback.onRationale();
                        }
                    }

                    // onFinish is forwarded even when nothing was requested, and it is the only
                    // event the caller gets when every permission is already granted.
                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    // Denials are passed on with the permission name and request code that
                    // PermissionRequest supplies; nothing is retried here.
                    @Override
                    public void onPermissionDenied(String permission, int requestCode) {
                        if (callback != null) {
                            callback.onPermissionDenied(permission, requestCode);
                        }
                    }
                });
    }

    /**
     * Requests the camera, plus both external storage permissions on API levels below 29, with a
     * fixed explanation text. It returns without doing anything, and without firing any callback,
     * when either argument is null.
     */
    public static void requestCameraAndStorage(Activity activity, PermissionCallback callback) {
        if (activity == null || callback == null) return;

        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.CAMERA, "摄像头权限"));
        // Worked case: on API 28 the list holds three items (camera, write storage, read storage);
        // on API 29 or later it holds the camera alone.
        if (Build.VERSION.SDK_INT < 29) {
            permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间权限"));
            permissions.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "存储空间权限"));
        }
        PermissionRequest.with(activity).setTitle("摄像头权限使用说明").setFunctionName("摄像头功能").setPermissions(permissions).setMessage("当您使用更换头像、意见反馈上传图片功能时可能需要通过摄像头拍摄照片上传，需要开启该权限。").start(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionGranted(permission, requestCode);
                }
            }

            @Override
            public void onRationale() {
                if (callback != null) {
                    callback.onRationale();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPermissionDenied(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionDenied(permission, requestCode);
                }
            }
        });
    }

    /**
     * Requests photo access for the album feature with a caller-given explanation; a null activity
     * or callback makes it return with no callback fired.
     */
    public static void requestAlbum(Activity activity, String desc, PermissionCallback callback) {
        if (activity == null || callback == null) return;

        List<PermissionItem> permissions = new ArrayList<>();
        // From API 33 the list is the single READ_MEDIA_IMAGES item (on API 34 the first branch
        // adds it, on API 33 the second). Below 33 it holds write and read external storage, two
        // items.
        if (Build.VERSION.SDK_INT >= 34) {
            permissions.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "获取照片权限"));
        } else if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "获取照片权限"));
        } else {
            permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间权限"));
            permissions.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "存储空间权限"));
        }
        PermissionRequest.with(activity).setTitle("相册权限使用说明").setFunctionName("相册功能").setPermissions(permissions).setMessage(desc).start(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionGranted(permission, requestCode);
                }
            }

            @Override
            public void onRationale() {
                if (callback != null) {
                    callback.onRationale();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPermissionDenied(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionDenied(permission, requestCode);
                }
            }
        });
    }

    /**
     * Requests read access only, with a fixed explanation, and null arguments return silently.
     * setMessage comes before setPermissions here, unlike in the other helpers, which does not
     * matter because each setter only stores its value.
     */
    public static void requestStorageRead(Activity activity, PermissionCallback callback) {
        if (activity == null || callback == null) return;

        List<PermissionItem> permissions = new ArrayList<>();
        // Same split as requestAlbum for API 33 and up, but below 33 only READ_EXTERNAL_STORAGE is
        // added, so an API 30 device gets a one-item list.
        if (Build.VERSION.SDK_INT >= 34) {
            permissions.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "存储空间权限"));
        } else if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "存储空间权限"));
        } else {
            permissions.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "存储空间权限"));
        }
        PermissionRequest.with(activity).setTitle("存储卡读权限使用说明").setFunctionName("存储功能").setMessage("需要您的同意才能访问存储卡读权限，用于更换头像、意见反馈时上传相册图片、分享图片、读取本地文件等等功能。").setPermissions(permissions).start(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionGranted(permission, requestCode);
                }
            }

            @Override
            public void onRationale() {
                if (callback != null) {
                    callback.onRationale();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPermissionDenied(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionDenied(permission, requestCode);
                }
            }
        });
    }

    /**
     * Requests microphone access, adding write external storage below API 29: that gives two items
     * on API 28 and one on API 29 or later. Null arguments return silently.
     */
    public static void requestRecordAudio(Activity activity, PermissionCallback callback) {
        if (activity == null || callback == null) return;

        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "录音权限"));
        if (Build.VERSION.SDK_INT < 29) {
            permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间权限"));
        }
        PermissionRequest.with(activity).setTitle("录音权限使用说明").setFunctionName("录音功能").setPermissions(permissions).setMessage("当您使用录音功能时，需要开启录音和存储权限。").start(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionGranted(permission, requestCode);
                }
            }

            @Override
            public void onRationale() {
                if (callback != null) {
                    callback.onRationale();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPermissionDenied(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionDenied(permission, requestCode);
                }
            }
        });
    }

    /**
     * Requests read and write storage access with a fixed explanation, and null arguments return
     * silently. The split is at API 33 only: API 33 and up ask for READ_MEDIA_IMAGES alone, and
     * lower levels ask for write, then read, external storage.
     */
    public static void requestStorageReadWrite(Activity activity, PermissionCallback callback) {
        if (activity == null || callback == null) return;

        List<PermissionItem> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "存储卡读权限"));
        } else {
            permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储卡写权限"));
            permissions.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "存储卡读权限"));
        }
        PermissionRequest.with(activity).setTitle("存储卡读写权限使用说明").setFunctionName("存储功能").setPermissions(permissions).setMessage("需要您的同意才能访问存储卡读写权限，用于更换头像、意见反馈时上传相册图片、下载音视频资源、读取本地文件等功能。").start(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionGranted(permission, requestCode);
                }
            }

            @Override
            public void onRationale() {
                if (callback != null) {
                    callback.onRationale();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPermissionDenied(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionDenied(permission, requestCode);
                }
            }
        });
    }

    /**
     * Same permission choice as requestStorageReadWrite, with the caller's reason as the shown
     * explanation instead of the fixed text. Null arguments return silently.
     */
    public static void requestStorageReadWriteWithPath(Activity activity, String reason, PermissionCallback callback) {
        if (activity == null || callback == null) return;

        List<PermissionItem> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "存储卡读权限"));
        } else {
            permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储卡写权限"));
            permissions.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "存储卡读权限"));
        }
        PermissionRequest.with(activity).setTitle("存储卡读写权限使用说明").setFunctionName("存储功能").setPermissions(permissions).setMessage(reason).start(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionGranted(permission, requestCode);
                }
            }

            @Override
            public void onRationale() {
                if (callback != null) {
                    callback.onRationale();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPermissionDenied(String permission, int requestCode) {
                if (callback != null) {
                    callback.onPermissionDenied(permission, requestCode);
                }
            }
        });
    }
}
