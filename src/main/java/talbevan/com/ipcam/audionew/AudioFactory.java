/*
 * Picks the audio player for a camera. AUDIO_ID 3 gets AudioFoscamNew, built from the camera
 * alone, and any other ID gets MultiPartClient, built from the camera plus the audio settings
 * looked up by that ID.
 */
package talbevan.com.ipcam.audionew;

import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.util.Utils;

public class AudioFactory {
    public static AudioClient newAudio(CameraInfo cam, Handler handler) {
        AudioInfor audioInfor = Utils.dbHelper.get_audio_infor(cam.AUDIO_ID);
        if (cam.AUDIO_ID == 3) {
            return new AudioFoscamNew(cam, handler);
        } else {
            return new MultiPartClient(cam, audioInfor, handler);
        }
    }
}
