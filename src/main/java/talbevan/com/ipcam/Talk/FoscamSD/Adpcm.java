package talbevan.com.ipcam.Talk.FoscamSD;

/**
 * IMA ADPCM, the codec of the Foscam camera's audio.
 */
public class Adpcm {

	public class AdpcmState {
		public int valprev;
		public int index;

		public AdpcmState() {
		}
	}

	public Adpcm() {
	}

	// [audio]
	public void initState(AdpcmState state) { throw new UnsupportedOperationException("[audio]"); }
	public void decode(AdpcmState state, byte[] in, int inOff, int inLen, short[] out, int outOff) { throw new UnsupportedOperationException("[audio]"); }
}
