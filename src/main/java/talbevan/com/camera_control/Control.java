/*
 * Chooses the CameraControl subclass that drives a camera, based on its brand and model name.
 * getControl runs an ordered if/else chain: a brand matches by trimmed name or by numeric brand
 * id, then model-name substrings may pick a specialised class. Any miss falls back to the base
 * CameraControl, built with the same CameraInfo and UI handler. Only the first brand test that
 * matches is used, so the order of the tests decides the outcome when a brand could pass more than
 * one.
 */
package talbevan.com.camera_control;

import android.annotation.SuppressLint;
import android.os.Handler;

import talbevan.com.ipcam.util.Utils;

/**
 * Stops lint from warning about toUpperCase() called without a Locale; upper-casing uses the
 * device's default locale.
 */
@SuppressLint("DefaultLocale")
public class Control {
    /**
     * Every branch assigns result, so the method does not return null. BRAND, its name and
     * MODEL_NAME are used without null checks.
     */
    public static CameraControl getControl(CameraInfo camInfo, Handler mUiHandler) {
        CameraControl result = null;

        // The brand name is trimmed and upper-cased, so case and spacing in the stored name do not
        // matter. The model test is the same "FI98"-but-not-"FI9820" rule that CameraInfo uses for
        // IS_FOSCAM_HD, applied here after upper-casing.
        if (camInfo.BRAND.name.toUpperCase().trim().equals("FOSCAM")) {// FOSCAM
            // control
            if (camInfo.MODEL_NAME.trim().toUpperCase().contains("FI98")
                    && !camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("FI9820")) {
                Utils.Log("HD", "foscam hd");
                result = new FoscamH264HDControl(camInfo, mUiHandler);

            } else {
                Utils.Log("HD", "foscam mjpeg");
                result = new FoscamMjpegControl(camInfo, mUiHandler);
            }
        } else if (camInfo.BRAND.id == 354) {
            if (camInfo.MODEL_NAME.trim().contains("AJ-C0WA-C116")
                    || camInfo.MODEL_NAME.trim().contains("AJ-C0WA-C126")) {
                result = new CameraControl(camInfo, mUiHandler);
            } else {
                result = new FoscamMjpegControl(camInfo, mUiHandler);
            }

        } else if (camInfo.BRAND.name.toUpperCase().trim().equals("VIVOTEK")) {// VIVOTEK
            // These model substrings are matched with case, unlike the brand test: a model named
            // "SD7151" does not match "Sd7151" and gets the base class.
            if (camInfo.MODEL_NAME.trim().contains("7100 series")
                    || camInfo.MODEL_NAME.trim().contains("Sd7151")
                    || camInfo.MODEL_NAME.trim().contains("SD-7313")
                    || camInfo.MODEL_NAME.trim().contains("PZ-7122")
                    || camInfo.MODEL_NAME.trim().contains("PZ-71x1")
                    || camInfo.MODEL_NAME.trim().contains("PZ-81xx")
                    || camInfo.MODEL_NAME.trim().contains("PT8133")) {
                result = new Like_camctrl_c0_preset_i(camInfo, mUiHandler);
            } else {
                result = new CameraControl(camInfo, mUiHandler);
            }

        } else if (camInfo.BRAND.id == 81
                && camInfo.MODEL_NAME.contains("5300")) {
            result = new DLink_DCS5300_Control(camInfo, mUiHandler);
        } else if (camInfo.BRAND.id == 81) {
            result = new DLinkControl(camInfo, mUiHandler);
        } else if (camInfo.BRAND.id == 40
                && camInfo.MODEL_NAME.contains("PX")) {
            Utils.Log("PX-3688-675", "PX-3688-675");
            result = new _7LinkPX_3688_675Control(camInfo, mUiHandler);
        } else if (camInfo.BRAND.name.toUpperCase().trim()
                .equals("TRENDNET")) {
            // Upper-cased substring matching means a shorter entry also covers longer names; for
            // example, "TV-IP100" already matches "TV-IP100W".
            if (camInfo.MODEL_NAME.trim().toUpperCase().contains("TV-IP100W")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP200")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP200W")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP100")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP400")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP400W")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP501")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP600W")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP551")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP600W")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP551")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP551W")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP651")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP751")
                    || camInfo.MODEL_NAME.trim().toUpperCase()
                    .contains("TV-IP751WC")) {
                result = new TrendnetLikeTV_IP100(camInfo, mUiHandler);
            } else {
                result = new CameraControl(camInfo, mUiHandler);
            }

        } else if (camInfo.BRAND.name.toUpperCase().trim().equals("D-LINK")) {// D-link
            if (camInfo.MODEL_NAME.trim().contains("DCS- 930,930L")
                    || camInfo.MODEL_NAME.trim().contains("DCS-932/DCS-930")
                    || camInfo.MODEL_NAME.trim().contains("DCS-5020/DCS-5020L")) {
                result = new TrendnetLikeTV_IP100(camInfo, mUiHandler);
            } else {
                result = new CameraControl(camInfo, mUiHandler);
            }

        } else if (camInfo.BRAND.name.trim().equals("Marmitek")) {// Marmitek
            if (camInfo.MODEL_NAME.trim().contains("IP RoboCam 8")) {
                result = new TrendnetLikeTV_IP100(camInfo, mUiHandler);
            } else {
                result = new CameraControl(camInfo, mUiHandler);
            }

        } else if (camInfo.BRAND.name.trim().equals("Repotec")) {// Repotec
            if (camInfo.MODEL_NAME.trim().contains("RP-VP370")) {
                result = new TrendnetLikeTV_IP100(camInfo, mUiHandler);
            } else {
                result = new CameraControl(camInfo, mUiHandler);
            }

        } else if (camInfo.BRAND.name.trim().equals("SparkLan")) {// SparkLan
            if (camInfo.MODEL_NAME.trim().contains("CAS-370")) {
                result = new TrendnetLikeTV_IP100(camInfo, mUiHandler);
            } else {
                result = new CameraControl(camInfo, mUiHandler);
            }

        } else {
            // No brand test matched: use the generic control.
            result = new CameraControl(camInfo, mUiHandler);
        }

        return result;
    }

}
