/*
 * Drives the camera flash as a torch through a two-state tile, with two code paths chosen by API
 * level. From Android M it uses CameraManager: onShow registers a torch callback that keeps
 * torchOn in step with the system, and apply switches torch mode on every camera that reports a
 * flash. Below M it holds a legacy Camera object, opened in the constructor and onShow and
 * released in onHide, and sets its flash mode parameter. Both paths share torchOn, which apply
 * consults to skip a request that matches the current state.
 */
package com.selteno.launcher.model.tiles;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.SelectableItem;
import com.selteno.launcher.model.selection.TrioItem;

import java.util.List;

import util.log.Logger;

public class FlashlightTile extends TrioItem {
    private Context context;
    private CameraManager cameraManager;
    private Camera camera;
    private CameraManager.TorchCallback torchCallback;
    private SelectableItem onState;
    private SelectableItem offState;
    /**
     * Tracks whether the torch is on. On M and later getState reads only this field, so it stays
     * false until the callback or apply sets it.
     */
    private boolean torchOn = false;

    public FlashlightTile(Context context) {
        this.context = context;
        onState = new SelectableItem(1, R.drawable.flashlight_dark_gray);
        offState = new SelectableItem(0, R.drawable.flashlight_light_gray);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            else {
                // On the legacy path the camera is opened and its preview started up front. Any
                // failure, such as the camera being in use, is logged and leaves camera null.
                camera = Camera.open();
                camera.startPreview();
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    @Override
    public int getTitle() {
        return R.string.quick_settings_flashlight_title;
    }

    @Override
    public boolean isActive() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The tile is available if any camera reports FLASH_INFO_AVAILABLE. No such
                // camera, or an empty id list, gives false.
                for (String id : cameraManager.getCameraIdList()) {
                    if (cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                        return true;
                }

                return false;
            } else {
                if (camera == null)
                    camera = Camera.open();

                Camera.Parameters parameters = camera.getParameters();

                // A null flash mode means the legacy camera has no flash.
                if (parameters.getFlashMode() == null)
                    return false;

                List<String> supportedFlashModes = parameters.getSupportedFlashModes();

                if (supportedFlashModes == null || supportedFlashModes.isEmpty())
                    return false;
                else
                    return supportedFlashModes.size() != 1 || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF);
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cameraManager != null) {
                    // The callback is created once and reused, so the same instance can be
                    // unregistered in onHide.
                    if (torchCallback == null) {
                        torchCallback = new CameraManager.TorchCallback() {
                            @Override
                            public void onTorchModeChanged(String cameraId, boolean enabled) {
                                super.onTorchModeChanged(cameraId, enabled);
                                torchOn = enabled;
                            }
                        };
                    }
                    // A null handler delivers callbacks on the calling thread's looper.
                    cameraManager.registerTorchCallback(torchCallback, null);
                }
            } else {
                if (camera == null)
                    camera = Camera.open();

                camera.startPreview();
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cameraManager != null && torchCallback != null)
                    cameraManager.unregisterTorchCallback(torchCallback);
            } else {
                // Releasing the camera while hidden frees it for other apps; onShow, getState,
                // isActive and apply reopen it when camera is null.
                camera.stopPreview();
                camera.release();
                camera = null;
                torchOn = false;
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    @Override
    public SelectableItem getState() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (torchOn)
                    return onState;
            } else {
                if (camera == null)
                    camera = Camera.open();

                // Legacy state is read from the camera parameters. A null flash mode throws here,
                // and the catch turns that into offState.
                if (camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
                    return onState;
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        return offState;
    }

    @Override
    public boolean apply(SelectableItem item) {
        try {
            if (item.equals(onState)) {
                // Turning on while torchOn is already true falls through to the final return
                // false, and so does turning off while it is false.
                if (!torchOn) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            // Every camera with a flash is switched, not just the first. torchOn
                            // is set here as well as by the callback, so the state holds even when
                            // no callback is registered.
                            for (String id : cameraManager.getCameraIdList()) {
                                if (cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                                    cameraManager.setTorchMode(id, true);
                            }
                            torchOn = true;
                            return true;
                        } catch (Exception e) {
                            Logger.debug(e);
                            return false;
                        }
                    } else {
                        if (camera == null)
                            camera = Camera.open();

                        Camera.Parameters parameters = camera.getParameters();
                        // Legacy torch works by setting the flash mode parameter to torch on the
                        // held camera and writing the parameters back.
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        torchOn = true;

                        return true;
                    }
                }
            } else {
                if (torchOn) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String id : cameraManager.getCameraIdList()) {
                            if (cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                                cameraManager.setTorchMode(id, false);
                        }
                        torchOn = false;

                        return true;
                    } else {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        torchOn = false;

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in either direction is logged and reported as false.
            Logger.debug(e);

            return false;
        }
        return false;
    }

    @Override
    public SelectableItem getPrimary() {
        return onState;
    }

    @Override
    public SelectableItem getSecondary() {
        return offState;
    }
}
