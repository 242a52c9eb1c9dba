/*
 * Holds one camera's audio settings as looked up by AudioFactory; MultiPartClient takes the stream
 * path, codec ID, sample rate, bits per sample and channel count.
 */
package talbevan.com.ipcam.audionew;

public class AudioInfor {
    public String audio_settings;
    public int audio_kind;
    public String audio_url;
    public int audio_codec_id;
    public int audio_talk_device;
    public int audio_sample_rate, audio_bit_per_sample, audio_nb_channels;
}
