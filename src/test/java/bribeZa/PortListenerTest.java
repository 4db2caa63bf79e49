/*
 * Runs BribeZa and PortListener over a real pty pair made by socat, which must be on the PATH.
 * Before each test socat links the input end and the receiver end in a temp directory and the
 * input end is named to RXTX; after each test the input is stopped and socat ended. The pool
 * sleeps 500 ms per alarm so text can be sent while a hand-over is under way.
 */
package bribeZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.AlarmData;

/** Runs against a socat pty pair that stands in for the DME receiver. */
public class PortListenerTest
{
	/** A host that takes a while to take each alarm */
	final BribeZaTest.Pool			pool	= new BribeZaTest.Pool()
	{
		@Override
		public void addAlarmData (AlarmData ad)
		{
			try
			{
				// An interrupt only cuts the delay short; the alarm is still added.
				Thread.sleep (500);
			} catch (InterruptedException e)
			{}
			add (ad);
		}
	};

	private File					dir;

	private Process					socat;

	// The end the input opens, and the end the receiver writes to
	private String					port;

	private File					receiver;

	private BribeZa					input;

	@Before
	public void startReceiver () throws Exception
	{
		dir = Files.createTempDirectory ("dme").toFile();
		port = new File (dir, "input").getPath();
		receiver = new File (dir, "receiver");
		// Raw mode with echo off passes bytes unchanged and sends nothing back.
		socat = new ProcessBuilder ("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + receiver)
				.inheritIO().start();
		// Waits at most 50 × 100 ms = 5 s for both links, then goes on regardless.
		for (int i = 0; i < 50 && !(new File (port).exists() && receiver.exists()); i++)
		{
			Thread.sleep (100);
		}
		// Lets RXTX's port lookup find the pty path, which is not a usual device name.
		System.setProperty ("gnu.io.rxtx.SerialPorts", port);
	}

	@After
	public void stopReceiver () throws Exception
	{
		// Null when the test made no input or already stopped it.
		if (input != null)
		{
			input.stopInput();
		}
		socat.destroy();
		socat.waitFor();
		// Deleting the directory fails quietly if anything is left in it.
		dir.delete();
	}

	@Test
	public void textWithinWaitTimeArrivesAsOneAlarmAndStopFreesThePort () throws Exception
	{
		input = new BribeZaTest.Configured (pool, "activ", true, "port", port, "waitTime", "500", "codes", "112;Nord");
		input.run();

		OutputStream dme = new FileOutputStream (receiver);
		dme.write ("Einsatz 112\r\n".getBytes ("UTF-8"));
		dme.flush();
		// 150 ms is inside the 500 ms wait time, so "Brand" joins the first text as "Einsatz
		// 112Brand".
		Thread.sleep (150);
		dme.write ("Brand".getBytes ("UTF-8"));
		dme.flush();
		// Sent while the first text is being handed to the host
		Thread.sleep (550);
		dme.write ("Zweiter 112".getBytes ("UTF-8"));
		dme.close();

		AlarmData alarm = pool.poll (5, TimeUnit.SECONDS);
		assertEquals ("Einsatz 112Brand", alarm.getValues().get ("message"));
		assertEquals ("Nord", alarm.getValues().get ("address"));
		assertEquals ("Zweiter 112", pool.poll (5, TimeUnit.SECONDS).getValues().get ("message"));
		assertNull (pool.poll (1, TimeUnit.SECONDS));

		input.stopInput();
		input = null;
		// A fresh listener opening the port shows stopInput released it.
		PortListener again = new PortListener (new BribeZa (pool), 100);
		assertTrue (again.openSerialPort (port, 9600));
		again.closeSerialPort();
	}

	@Test
	public void inactiveInputOpensNoPort ()
	{
		// Inactive, run opens nothing, so another listener can take the port.
		input = new BribeZaTest.Configured (pool, "activ", false, "port", port);
		input.run();

		PortListener other = new PortListener (input, 100);
		assertTrue (other.openSerialPort (port, 9600));
		other.closeSerialPort();
	}

	@Test
	public void unknownPortAndSecondOpenAreRefused ()
	{
		PortListener listener = new PortListener (new BribeZa (pool), 100);
		assertFalse (listener.openSerialPort (port + "-fehlt", 9600));

		assertTrue (listener.openSerialPort (port, 9600));
		// A listener holding the port refuses a second open.
		assertFalse (listener.openSerialPort (port, 9600));
		listener.closeSerialPort();
	}
}
