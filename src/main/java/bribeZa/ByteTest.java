package bribeZa;

import java.util.Arrays;

/**
 * Testet die verschiedenen Byte-Formate.
 * 
 *
 */
public class ByteTest {

	public static void main (String [] args)
	{
		String s = "abc";
		// getBytes without a charset uses the platform default, so the printed numbers, and the
		// text printed below, depend on that setting.
		System.out.println (Arrays.toString (s.getBytes ()));
		
		byte[] bs;
		bs = new byte[21];
		bs[0] = (byte) 13;
		bs[1] = (byte) 10;
		bs[2] = (byte) 49;
		bs[3] = (byte) 52;
		bs[4] = (byte) 58;
		bs[5] = (byte) 53;
		bs[6] = (byte) 48;
		bs[7] = (byte) 32;
		bs[13] = (byte) 111;
		bs[14] = (byte) 32;
		bs[15] = (byte) 42;
		bs[16] = (byte) 71;
		bs[17] = (byte) 114;
		bs[18] = (byte) 111;
		bs[19] = (byte) 126;
		bs[20] = (byte) 66;
		byte[] arr = bs;
		
		System.err.println (new String(arr));
	}
}
