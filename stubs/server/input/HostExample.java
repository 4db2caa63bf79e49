// Example main that does the alarm server's part (the host can't be had): it loads the DME input,
// applies the settings file named on the command line, starts it and prints the alarms.
// It is in package server.input, beside AbstractInput, to reach inputData as the host does.
package server.input;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;

import bribeZa.BribeZa;
import server.AlarmData;
import server.IAlarmPool;
import server.guielements.Checkbox;
import server.guielements.GUIElement;

public class HostExample
{
	public static void main (String[] args) throws Exception
	{
		BribeZa input = new BribeZa (new IAlarmPool()
		{
			@Override
			public void addAlarmData (AlarmData ad)
			{
				System.out.println ("Alarm: " + ad);
			}
		});

		System.out.println (input + " " + input.getCurrentVersion() + " von " + input.getAuthor());
		System.out.println (input.getDescription());
		System.out.println ("Icons: " + input.getIcon16().getIconWidth() + "x" + input.getIcon16().getIconHeight()
				+ ", " + input.getIcon48().getIconWidth() + "x" + input.getIcon48().getIconHeight());

		input.buildGUI();
		for (Map.Entry<String, GUIElement> e : input.inputData.entrySet())
		{
			System.out.println ("Einstellung " + e.getKey() + " = " + e.getValue().getValue());
		}

		Properties settings = new Properties();
		try (Reader reader = new InputStreamReader (new FileInputStream (args[0]), "UTF-8"))
		{
			settings.load (reader);
		}
		for (String key : settings.stringPropertyNames())
		{
			GUIElement el = input.inputData.get (key);
			String value = settings.getProperty (key);
			el.setValue (el instanceof Checkbox ? (Object) Boolean.valueOf (value) : value);
		}
		input.setNewParameters();
		input.start();

		System.out.println ("Enter beendet den Input.");
		int c;
		do
		{
			c = System.in.read();
		} while (c != -1 && c != '\n');

		input.stopInput();
		// The listener thread ends only up to 20 s after the port is closed.
		System.exit (0);
	}
}
