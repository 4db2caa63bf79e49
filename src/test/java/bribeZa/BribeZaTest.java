/*
 * Checks the BribeZa input by doing its host's part: Configured builds the settings form, writes
 * the given key and value pairs into inputData and applies them, then setAlarm is fed text and the
 * Pool queue collects every AlarmData handed over. sent reads one field from each queued alarm in
 * arrival order, so tests clear the shared pool between steps.
 */
package bribeZa;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import server.AlarmData;
import server.IAlarmPool;

public class BribeZaTest
{
	/** The host's pool: keeps the alarms that the input hands to it. */
	static class Pool extends LinkedBlockingQueue<AlarmData> implements IAlarmPool
	{
		@Override
		public void addAlarmData (AlarmData ad)
		{
			add (ad);
		}
	}

	final Pool	pool	= new Pool();

	/** Does the host's part: builds the settings form, fills it and applies it. */
	static class Configured extends BribeZa
	{
		Configured (IAlarmPool pool, Object... settings)
		{
			super (pool);
			buildGUI();
			// Settings come as key, value pairs; an odd count or an unknown key makes the
			// constructor throw before setNewParameters runs.
			for (int i = 0; i < settings.length; i += 2)
			{
				inputData.get (settings[i]).setValue (settings[i + 1]);
			}
			// Applied once, after every value is set, so the input reads the whole filled form.
			setNewParameters();
		}

		String defaults ()
		{
			// The TreeMap sorts the keys so the expected string does not depend on Hashtable
			// order.
			return new TreeMap<String, Object> (inputData).keySet() + " " + inputData.get ("activ").getValue()
					+ " " + inputData.get ("waitTime").getValue() + " " + inputData.get ("port").getValue()
					+ " " + inputData.get ("baud").getValue() + " " + inputData.get ("swissphone").getValue();
		}
	}

	private List<String> sent (String field)
	{
		List<String> values = new ArrayList<String>();
		// Iterating the queue leaves the alarms in it.
		for (AlarmData ad : pool)
		{
			values.add (ad.getValues().get (field));
		}
		return values;
	}

	@Test
	public void byteTestPrintsTheBytesOfAbc ()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut (new PrintStream (buffer));
		try
		{
			ByteTest.main (new String[0]);
		} finally
		{
			// Restored in finally so a failing main cannot leave later tests writing into the
			// buffer.
			System.setOut (out);
		}
		assertEquals ("[97, 98, 99]", buffer.toString().trim());
	}

	@Test
	public void iconsLoadFromThePackagedResources ()
	{
		BribeZa input = new BribeZa (pool);
		assertEquals (16, input.getIcon16().getIconWidth());
		assertEquals (48, input.getIcon48().getIconHeight());
	}

	@Test
	public void settingsFormOffersSevenSettingsWithDefaults ()
	{
		assertEquals ("[activ, baud, codes, default, port, swissphone, waitTime] false 600 COM1 9600 false",
				new Configured (pool).defaults());
	}

	@Test
	public void appliedSettingsAlarmEachMatchedUnitElseTheDefaults ()
	{
		// Code lines are "code;address" and may end in CR LF or LF; the default addresses are one
		// per line.
		BribeZa input = new Configured (pool, "codes", "111;Nord\r\n222;Süd\n", "default", "Leitstelle\nWache 2");

		input.setAlarm ("Brand 222 und 111");
		assertEquals (2, pool.size());
		// One alarm per matched code, each with the full text; the address order is not fixed,
		// hence the set comparison below.
		assertEquals ("[Brand 222 und 111, Brand 222 und 111]", sent ("message").toString());
		assertEquals (new HashSet<String> (Arrays.asList ("Nord", "Süd")), new HashSet<String> (sent ("address")));
		assertEquals (pool.peek().getDate().getTime() + "", pool.peek().getValues().get ("timestamp"));

		pool.clear();
		input.setAlarm ("Brand 333");
		// With no code in the text, one alarm goes to each default line, in order.
		assertEquals ("[Leitstelle, Wache 2]", sent ("address").toString());
	}

	@Test
	public void codeLinesOfAnotherFormAreSkipped ()
	{
		// "A;" names no address, so text with A falls back to the default, while "C;D;" still maps
		// C to D.
		BribeZa input = new Configured (pool, "codes", "A;\nC;D;", "default", "Std");

		input.setAlarm ("x C y");
		assertEquals ("[D]", sent ("address").toString());

		pool.clear();
		input.setAlarm ("nur A");
		assertEquals ("[Std]", sent ("address").toString());
	}

	@Test
	public void controlCharactersAndTildeAreDroppedUmlautsKept ()
	{
		// Tab, CR, LF, NUL and tilde are removed; Ä, ö and ß stay.
		new Configured (pool, "codes", "", "default", "Std").setAlarm ("Ä\tB\r\nC~ö\0ß");
		assertEquals ("[ÄBCöß]", sent ("message").toString());
	}

	@Test
	public void swissphoneSplitsAtNulAndDropsEmptyParts ()
	{
		// With swissphone, "A\0\0 B \0" splits into "A", "", " B ", "", which are trimmed and
		// stripped of empties to [A, B]; without it only the NULs go, giving "A B ".
		new Configured (pool, "swissphone", true, "codes", "", "default", "Std").setAlarm ("A\0\0 B \0");
		assertEquals ("[A, B]", sent ("message").toString());

		pool.clear();
		new Configured (pool, "codes", "", "default", "Std").setAlarm ("A\0\0 B \0");
		assertEquals ("[A B ]", sent ("message").toString());
	}
}
