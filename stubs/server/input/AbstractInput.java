// Stand-in for the alarm server's base of all inputs (the host can't be had): only what BribeZa uses.
package server.input;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.slf4j.Logger;

import server.IAlarmPool;
import server.guielements.GUIElement;

public abstract class AbstractInput extends Thread implements Serializable
{
	private static final long						serialVersionUID	= 1L;

	protected final transient IAlarmPool			alarmPool;

	protected transient Logger						logger;

	// The settings, by key, as buildGUI creates them and the host fills them
	protected final Hashtable<String, GUIElement>	inputData			= new Hashtable<String, GUIElement>();

	public AbstractInput (IAlarmPool alarmPool)
	{
		this.alarmPool = alarmPool;
	}

	public abstract String getAuthor ();

	public abstract String getCurrentVersion ();

	public abstract String getDescription ();

	public abstract ImageIcon getIcon16 ();

	public abstract ImageIcon getIcon48 ();

	public abstract Hashtable<String, String> parseAlarm (String message, String code, Date date);

	public abstract void buildGUI ();

	public abstract void setNewParameters ();

	public abstract void stopInput ();
}
