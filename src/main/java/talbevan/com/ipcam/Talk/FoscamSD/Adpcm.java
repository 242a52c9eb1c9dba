package talbevan.com.ipcam.Talk.FoscamSD;

/**
 * IMA ADPCM, the codec of the Foscam camera's audio: 4 bits a sample, the first sample of a byte
 * in its high nibble.
 */
public class Adpcm {

	public class AdpcmState {
		public int valprev;
		public int index;

		public AdpcmState() {
		}
	}

	private static final int[] indexTable = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

	private static final int[] stepsizeTable = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31,
			34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253,
			279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
			1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132,
			7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086,
			29794, 32767 };

	public Adpcm() {
	}

	public void initState(AdpcmState state) {
		state.valprev = 0;
		state.index = 0;
	}

	/** Decodes inLen bytes into 2 * inLen samples. */
	public void decode(AdpcmState state, byte[] in, int inOff, int inLen, short[] out, int outOff) {
		for (int i = 0; i < inLen * 2; i++) {
			int delta = (in[inOff + i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0x0f;
			out[outOff + i] = (short) next(state, delta);
		}
	}

	/** Encodes inLen samples into inLen / 2 bytes; an odd last sample is dropped. */
	public void encode(AdpcmState state, short[] in, int inOff, int inLen, byte[] out, int outOff) {
		for (int i = 0; i < inLen / 2 * 2; i++) {
			int step = stepsizeTable[state.index];
			int diff = in[inOff + i] - state.valprev;
			int delta = 0;
			if (diff < 0) {
				delta = 8;
				diff = -diff;
			}
			if (diff >= step) {
				delta |= 4;
				diff -= step;
			}
			if (diff >= step >> 1) {
				delta |= 2;
				diff -= step >> 1;
			}
			if (diff >= step >> 2)
				delta |= 1;
			next(state, delta);
			if (i % 2 == 0)
				out[outOff + i / 2] = (byte) (delta << 4);
			else
				out[outOff + i / 2] |= delta;
		}
	}

	/** The sample that delta gives after the state's one; moves the state on to it. */
	private int next(AdpcmState state, int delta) {
		int step = stepsizeTable[state.index];
		int vpdiff = step >> 3;
		if ((delta & 4) != 0)
			vpdiff += step;
		if ((delta & 2) != 0)
			vpdiff += step >> 1;
		if ((delta & 1) != 0)
			vpdiff += step >> 2;
		state.valprev += (delta & 8) != 0 ? -vpdiff : vpdiff;
		state.valprev = Math.max(-32768, Math.min(32767, state.valprev));
		state.index = Math.max(0, Math.min(88, state.index + indexTable[delta]));
		return state.valprev;
	}
}
