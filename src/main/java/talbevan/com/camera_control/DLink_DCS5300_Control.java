/*
 * Handles presets for a camera family whose presets are read from the camera's web page rather
 * than fixed. The constructor clears the eight inherited preset commands. A new thread then
 * fetches the page, parses the option entries after a marker, turns each of the first eight names
 * into a recall command and calls load_done. Each GO_PRESET_n sends its slot's command together
 * with the name. A slot stays "" and is skipped until the background fetch fills it, so a press
 * before then does nothing. DO_MORE sends the extra commands by POST.
 */
package talbevan.com.camera_control;

import android.net.Uri;
import android.os.Handler;

import talbevan.com.ipcam.util.NetworkUtils;
import talbevan.com.ipcam.util.Utils;

import java.util.ArrayList;

public class DLink_DCS5300_Control extends CameraControl {

    /**
     * Page holding the preset list, appended to URL:PORT.
     */
    private String COMMAND_GET_PRESET_LIST = "main.html";
    /**
     * The URI-encoded preset name is appended after '='.
     */
    private String COMMAND_GOTO_PRESET = "cgi-bin/recall.cgi?recall=";

    /**
     * Encoded names read from the page; index i backs PRESET(i+1). Null until the fetch ends, and
     * it stays null if the page cannot be read or parsed.
     */
    private ArrayList<String> Preset;

    public DLink_DCS5300_Control(CameraInfo camInfo, Handler ui_handler) {
        super(camInfo, ui_handler);

        PRESET1 = "";
        PRESET2 = "";
        PRESET3 = "";
        PRESET4 = "";
        PRESET5 = "";
        PRESET6 = "";
        PRESET7 = "";
        PRESET8 = "";
        // For example, URL u and PORT 80 give "u:80/main.html".
        final String url = camInfo.URL + ":" + camInfo.PORT + "/"
                + COMMAND_GET_PRESET_LIST;
        Utils.Log("url", url);
        final CameraInfo cam = camInfo;
        // The fetch runs off the calling thread, so the constructor returns before any preset is
        // known.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getListPreset(url, cam.USER, cam.PASS);
                // Called after the slots are filled, including when the list came back null.
                load_done();
            }
        }).start();

    }

    /**
     * Reads the same index from the command list and the name list, so the index must be valid in
     * both.
     */
    @Override
    public void DO_MORE(int index) {
        do_control_post(list_more_control_command.get(index),
                list_more_control_name.get(index));
    }

    @Override
    public void GO_PRESET_1() {
        // An empty slot is ignored, as CameraControl does. The second argument is the preset
        // name, already URI-encoded.
        if (!PRESET1.equals(""))
            do_control(PRESET1, Preset.get(0));
    }

    @Override
    public void GO_PRESET_2() {
        if (!PRESET2.equals(""))
            do_control(PRESET2, Preset.get(1));
    }

    @Override
    public void GO_PRESET_3() {
        if (!PRESET3.equals(""))
            do_control(PRESET3, Preset.get(2));
    }

    @Override
    public void GO_PRESET_4() {
        if (!PRESET4.equals(""))
            do_control(PRESET4, Preset.get(3));
    }

    @Override
    public void GO_PRESET_5() {
        if (!PRESET5.equals(""))
            do_control(PRESET5, Preset.get(4));
    }

    @Override
    public void GO_PRESET_6() {
        if (!PRESET6.equals(""))
            do_control(PRESET6, Preset.get(5));
    }

    @Override
    public void GO_PRESET_7() {
        if (!PRESET7.equals(""))
            do_control(PRESET7, Preset.get(6));
    }

    @Override
    public void GO_PRESET_8() {
        if (!PRESET8.equals(""))
            do_control(PRESET8, Preset.get(7));
    }

    /**
     * A null list leaves all eight slots "". Names past the eighth fall into the default case and
     * are dropped. For example, names Door and Gate set PRESET1 to
     * "cgi-bin/recall.cgi?recall=Door" and PRESET2 to "...=Gate", and PRESET3 to PRESET8 stay "".
     */
    public void getListPreset(String URL, String username, String password) {
        String command;
        Preset = getlist(URL, username, password);
        if (Preset != null) {
            for (int i = 0; i < Preset.size(); i++) {
                switch (i) {
                    case 0:
                        command = COMMAND_GOTO_PRESET + Preset.get(0);
                        PRESET1 = command;

                        break;
                    case 1:

                        command = COMMAND_GOTO_PRESET + Preset.get(1);
                        PRESET2 = command;

                        break;
                    case 2:
                        command = COMMAND_GOTO_PRESET + Preset.get(2);
                        PRESET3 = command;

                        break;
                    case 3:
                        command = COMMAND_GOTO_PRESET + Preset.get(3);
                        PRESET4 = command;

                        break;
                    case 4:
                        command = COMMAND_GOTO_PRESET + Preset.get(4);
                        PRESET5 = command;

                        break;
                    case 5:
                        command = COMMAND_GOTO_PRESET + Preset.get(5);
                        PRESET6 = command;

                        break;
                    case 6:
                        command = COMMAND_GOTO_PRESET + Preset.get(6);
                        PRESET7 = command;

                        break;
                    case 7:
                        command = COMMAND_GOTO_PRESET + Preset.get(7);
                        PRESET8 = command;

                        break;
                    default:
                        break;
                }

            }
        }

    }

    /**
     * Returns null if the marker is missing, and also on any exception. That includes a missing
     * "</select>" after the marker, where indexOf returns -1 and substring throws.
     */
    public ArrayList<String> getlist(String URL, String username,
                                     String password) {
        String result2;
        ArrayList<String> list;

        try {
            String result = NetworkUtils.get_string_from_conection(URL, username,
                    password);
            Utils.Log("result", result);
            // Preset names are the <option> entries after "Select one"
            int beginindex = result.indexOf("Select one");
            if (beginindex > 0)
            {
                list = new ArrayList<String>();
                String result_select = result.substring(beginindex,
                        result.indexOf("</select>", beginindex));
                int index = 0;
                int index_next = 0;
                // Each pass finds the next "<option", moves past its '>', and takes the text up to
                // the next newline as the name, trimmed and URI-encoded. For example, "<option
                // value=1>Door\n" yields "Door". The loop ends when indexOf finds no more options.
                while ((index = result_select.indexOf("<option",
                        index_next)) > 0) {
                    index = result_select.indexOf('>', index
                            + "<option".length()) + 1;
                    // The next search starts after this option's '>', so the same tag is not found
                    // again.
                    index_next = index;
                    // If a name has no newline after it, indexOf returns -1 and substring throws,
                    // so the whole list becomes null.
                    result2 = result_select.substring(index,
                            result_select.indexOf('\n', index));
                    list.add(Uri.encode(result2.trim()));
                }

            } else {
                list = null;
            }

        } catch (Exception e) {
            list = null;
        }

        return list;
    }

}
