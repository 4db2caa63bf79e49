// Stand-in for the alarm server's alarm (the host can't be had): only what BribeZa calls.
package server;

import java.util.Date;
import java.util.Hashtable;

public class AlarmData
{
	private final Hashtable<String, String>	values;

	private final Date						date;

	public AlarmData (Hashtable<String, String> values, Date date)
	{
		this.values = values;
		this.date = date;
	}

	public Hashtable<String, String> getValues ()
	{
		return values;
	}

	public Date getDate ()
	{
		return date;
	}

	@Override
	public String toString ()
	{
		return date + " " + values;
	}
}
