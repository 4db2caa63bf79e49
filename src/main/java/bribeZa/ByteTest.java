/*
 * Prints the default-charset bytes of a short string, then builds a 21-byte array, whose unset
 * positions stay zero, and prints it to standard error decoded with the platform default charset.
 */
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
		System.out.println (Arrays.toString (s.getBytes ()));
		
		byte[] bs = new byte[21];
		bs[0] = 13;
		bs[1] = 10;
		bs[2] = 49;
		bs[3] = 52;
		bs[4] = 58;
		bs[5] = 53;
		bs[6] = 48;
		bs[7] = 32;
		bs[13] = 111;
		bs[14] = 32;
		bs[15] = 42;
		bs[16] = 71;
		bs[17] = 114;
		bs[18] = 111;
		bs[19] = 126;
		bs[20] = 66;
		
		System.err.println (new String(bs));
	}
}
