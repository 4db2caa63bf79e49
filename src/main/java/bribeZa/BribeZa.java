/*
 * Receives text over a serial port through PortListener and turns each message into alarms for the
 * alarm pool. buildGUI defines the settings, and setNewParameters copies them into fields: wait
 * time, baud rate, port, activation, NUL splitting, the code-to-unit map and the default units.
 * run then opens the port with those values and starts the listener thread, so setNewParameters
 * must run first for the settings to take effect. When the listener's collection window ends, it
 * calls setAlarm, which cleans the text, matches codes and sends one alarm per unit. stopInput
 * closes the port.
 */
package bribeZa;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.slf4j.LoggerFactory;

import server.AlarmData;
import server.IAlarmPool;
import server.guielements.Checkbox;
import server.guielements.GUIElement;
import server.guielements.Text;
import server.guielements.Textarea;
import server.input.AbstractInput;

/**
 * Input für DME-Empfänger.
 *
 */
public class BribeZa extends AbstractInput
{
	private static final long	serialVersionUID	= 1L;
	
	// Die Liste der zu alarmierenden Codes
	private final Map<String, String>	userMap = new HashMap<String, String>();
	
	// Liste der Default-Codes
	private final List<String>			defaultUser = new ArrayList<String> ();
	
	
	// Der com-port
	private String comName = "COM1";

	// Die verwendete Baudrate
	private int baudrate = 9600;
	
	// Die Wartezeit in Milisekunden
	private int waitTime = 600;
	
	// Der listener
	private transient PortListener listener;
	
	// Ob der Input aktiviert ist
	private boolean activ = false;

	// Mehrere durch NUL getrennte Nachrichten werden als eigene Alarme behandelt
	private boolean isSwissphone = false;
	
	public BribeZa(IAlarmPool alarmPool)
	{
		super(alarmPool);
		setName("DME-Input");
	}
	
	
	/** Constructor with a port (the port is ignored)
	 * 
	 * @param pool		the Pool
	 * @param port		the port for which is listened
	 */
	public BribeZa(IAlarmPool pool, int port)
	{
		// The port argument is not used; the serial port comes from the "port" setting read in
		// setNewParameters.
		super (pool);
		setName("DME-Input");
	}
	
	
	@Override
	public void run()
	{
		logger = LoggerFactory.getLogger("DME-Listener");
		
		// When the input is not activated, no listener is created, so stopInput later finds it
		// null and does nothing.
		if (!activ) return;
		
		if (isSwissphone){
			logger.debug ("NUL wird als neuer Alarm interpretiert");
		}
		
		// After the first bytes arrive, the listener keeps collecting for waitTime milliseconds
		// and then passes the gathered text to setAlarm.
		listener = new PortListener (this, waitTime);
		boolean succeded = listener.openSerialPort(comName, baudrate);
		
		// If the port is missing, already in use or rejects the parameters, no thread is started.
		if (succeded)
			new Thread (listener).start();
	}

	/**
	 * The listener signal to this function that an alarm has to be sent. 
	 * It then forwards it to the pool!
	 * 
	 * @param alarmText		The Text.
	 */
	public void setAlarm (String alarmText){
		List<String> alarmTexts = new ArrayList<String>();
		
		if (isSwissphone){
			
			// The "\0" string is the NUL character, and blank pieces are dropped, so "A\0\0B\0"
			// yields the two alarm texts A and B.
			for (String s : alarmText.split("\0")){
				s = s.trim();
				if (!s.equals("")){
					alarmTexts.add (s);
				}
			}
		}else {
			// Without NUL splitting, the whole text is one alarm text, even when it is empty.
			alarmTexts.add(alarmText);
		}
		
		logger.info ("Anzahl Alarmtexte: " + alarmTexts.size());
		
		for (String at : alarmTexts){
		
			// Remove some "weird characters!" (e.g. control characters)
			StringBuffer filteredText = new StringBuffer();
	        for (int i = 0; i < at.length(); i++) {
	            char c= at.charAt(i);
	            // Only code points 32 to 125 and 192 to 255 are kept, so CR (13), tab (9) and 126
	            // are removed.
	            if(c>=32 && c<=125 || (c>=192 && c <=255)) {
	                
	            	// Ascii-characters + umlauts are allowed, LF is filtered
	            	if (c != '\n'){
	            		filteredText.append(at.charAt(i));
	            	}
	            }
	        }
	        // The parameter is overwritten with the filtered piece, so matching and the alarm
	        // message both use the cleaned text.
	        alarmText = filteredText.toString();
	        logger.info ("Alarmtext: " + alarmText);
			
			// Find alarmed users...
			List<String> toAlarm = new ArrayList<String> ();
	        // Each code found anywhere in the text matches, so with codes "12" and "123" the text
	        // "x123" alarms both; a unit reached by two matching codes is added twice and gets two
	        // alarms.
	        for (String code : userMap.keySet()){
	        	if (alarmText.indexOf(code) != -1){
	        		logger.info ("Übereinstimmung gefunden: " + code);
	        		toAlarm.add (userMap.get(code));
	        	}
	        }
	        
	    	// If the default list is also empty, no alarm is sent for this text.
	    	if (toAlarm.size() == 0)
	    	{
	    		logger.warn ("Keine Übereinstimmung gefunden. Nutze Standard-Einheiten");
	    		toAlarm.addAll (defaultUser);
	    	}
	    	
	        // Build the alarms (one for each user)
			Date now = new Date();
			
			// All alarms built from one text share the same timestamp.
			for (String user : toAlarm){
				logger.debug ("Alarm ausgelöst für: " + user);
				sendAlarmData(new AlarmData (parseAlarm (alarmText, user, now), now));
			}
		}
	}
	
	
	@Override
	public String toString()
	{
		return ("DME-Empfänger");
	}
	
	@Override
	public String getAuthor()
	{
		return "firEmergency";
	}

	@Override
	public String getCurrentVersion()
	{
		return "1.5";
	}

	@Override
	public String getDescription()
	{
		return "Empfängt den Text eines via serielle Schnittstelle angeschlossenen DME`s.";
	}

	@Override
	public ImageIcon getIcon16()
	{
		return new ImageIcon (getClass().getResource ("/bribeZa/logo-16.png"));
	}

	@Override
	public ImageIcon getIcon48()
	{
		return new ImageIcon (getClass().getResource ("/bribeZa/logo-48.png"));
	}

	@Override
	public Hashtable<String, String> parseAlarm(String message, String code,
			Date date) {
		// Hashtable rejects null keys and values, so message, code and date must be non-null; the
		// timestamp is stored as epoch milliseconds in decimal text.
		Hashtable<String, String> tab = new Hashtable<String, String>();
		
		tab.put ("address", code);
		tab.put ("timestamp", date.getTime() + "");
		tab.put ("message", message);
		
		return tab;
	}
	
	public void sendAlarmData (AlarmData ad)
	{
		alarmPool.addAlarmData (ad);
	}


	@Override
	public void buildGUI()
	{
		GUIElement el;
		
		// The keys stored in inputData are the names setNewParameters looks up, so a key renamed
		// here must also change there.
		el = new Checkbox ("Aktivieren", "Schaltet den DME-Listener aktiv", 0);
		el.setValue(false);
		inputData.put("activ", el);
		
		el = new Text ("Dauer des Alarms in ms", "So lange soll der Text gesammelt werden. Standard 600 Milisekunden", 1);
		el.setValue ("600");
		inputData.put ("waitTime", el);
		
		el = new Text ("Port", "Der Port, der abgehört werden soll (COM1, COM2, ...)", 2);
		el.setValue ("COM1");
		inputData.put ("port", el);
		
		el = new Text ("Baudrate", "Die verwendete Baudrate", 3);
		el.setValue ("9600");
		inputData.put ("baud", el);
		
		
		el = new Checkbox ("NUL als neuen Alarm interpretieren","Mehrere Nachrichten, " +
				" welche durch NUL getrennt werden, werden als eigene Alarmierungen interpretiert", 4);
		el.setValue(false);
		inputData.put ("swissphone", el);
		
		Textarea te = new Textarea ("Standard-Codes", "Sollte kein Stichwort gefunden werden, so wird die Standardeinheit(en) alarmiert.", 5);
		inputData.put("default", te);
		
		// Each line here has the form code;unit.
		Textarea area = new Textarea ("Codes der zu alarmierenden Einheiten", "Geben Sie hier die Einheitencodes an. Bitte die Anleitung beachten.", 6);
		inputData.put("codes", area);
	}
	
	
	@Override
	public void setNewParameters()
	{
		logger = LoggerFactory.getLogger("BribeZa");
		
		
		try
		{
			if (inputData.get("waitTime") != null)
			{
				// On a non-numeric value the previous waitTime stays in effect, and the same holds
				// for the baud rate below.
				waitTime = Integer.parseInt ((String)inputData.get("waitTime").getValue());
			}
		} catch (NumberFormatException e)
		{
			logger.error ("Falsches Zeitformat-Format: " + inputData.get("waitTime").getValue());
		}
		
		
		try
		{
			baudrate = Integer.parseInt((String)inputData.get("baud").getValue());
		}catch (NumberFormatException e)
		{
			logger.error ("Ungültige Baudrate: " + inputData.get("baud").getValue());
		}
		
		comName = (String)inputData.get("port").getValue();
		
		activ = (Boolean) inputData.get("activ").getValue();
		
		// When the key is absent, NUL splitting is off.
		if (inputData.containsKey("swissphone")){
		isSwissphone = (Boolean) inputData.get("swissphone").getValue();
		}else {
			isSwissphone =  false;
		}
		
		// Build the user map...
		if (inputData.get("codes").getValue() == null)
		{
			// Returning here leaves the previous code map and default units unchanged.
			return;
		}
		// Both LF and CRLF line endings are accepted.
		String[] lines = ((String)inputData.get("codes").getValue()).split("\\r?\\n");
		
		userMap.clear();
		for (String code : lines)
		{
			if (code == null || code.equals(""))
			{
				continue;
			}
			
			code = code.trim();
			// Only the whole line is trimmed. "12345;Unit A" maps code 12345 to "Unit A", while
			// "12345;" splits to one element because split drops trailing empty strings, so it is
			// logged as invalid.
			String[] split = code.split(";");
			
			
			if (split == null) continue;
			
			if(split != null  && split.length != 2)
			{
				logger.warn ("Ungültige Zeile: " + code);
			}
			
			else
			{
				// A repeated code keeps the unit from its last line.
				userMap.put (split[0], split[1]);
			}
		}
		
		
		// Build default user list:
		defaultUser.clear();
		if (inputData.get("default").getValue() == null)
		{
			return;
		}
		
		lines = ((String)inputData.get("default").getValue()).split("\\r?\\n");
		for (String code : lines)
		{
			// Blank lines name no unit.
			if (!code.trim().equals(""))
				defaultUser.add (code.trim());
		}
	}
	
	
	@Override
	public void stopInput()
	{
		// The listener is null if run stopped at the activation check.
		if (listener != null)
			listener.closeSerialPort();
	}

}
