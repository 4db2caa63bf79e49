package bribeZa;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse, die einen in einer Serial port kommenden Daten liest
 * 
 * Es wird über einen SerialPortEventListener jede empfangene 
 * Nachricht in den String Data geschrieben. 
 * 
 *
 */
public class PortListener implements Runnable, SerialPortEventListener {
	
	// Kennung des gewählten Ports
	private CommPortIdentifier serialPortId;
  
	private Enumeration enumComm;
    
	private SerialPort serialPort;
    	
	private InputStream inputStream;
    	
	private volatile boolean serialPortGeoeffnet = false;
	
	private StringBuffer data;
	
	private TimeWatcher tw;
	
	private final BribeZa bribeZa;
	
	private boolean isFree = true;
  
	
	
	// Serial Port parameters
	private final int dataBits = SerialPort.DATABITS_8;
	private final int stopBits = SerialPort.STOPBITS_1;
	private final int parity = SerialPort.PARITY_NONE;
	
	
	// The Time to wait!
	private int waitTime = 1000;
	
	private final Logger logger;
	
	
	/**
	 * Constructor
	 * 
	 * @param bribeZa		The Alarm Input
	 * @param waitTime			The time a text is collected
	 */
	public PortListener(BribeZa bribeZa, int waitTime) 
	{
		this.bribeZa = bribeZa;
		this.waitTime = waitTime;
		
		logger = LoggerFactory.getLogger("DME-Listener");
	}
	

	@Override
	public void run()
	{
		logger.debug("Starte Abhören des Ports...");
		// This loop only keeps the thread alive while the port is open; data arrives through
		// serialEvent callbacks.
		while (serialPortGeoeffnet){
			try
			{
				Thread.sleep (20000);
			} catch (InterruptedException e)
			{}
		}
	}

	
	
	public boolean openSerialPort(final String portName, final int baudrate) {

		boolean foundPort = false;
		
		// A second open on the same listener is refused while the port is open.
		if (serialPortGeoeffnet) {
			logger.debug ("Serialport bereits geöffnet");
			return false;
		}

		logger.info("Liste verfügbare Ports auf und öffne Serialport '" + portName + "'...");

		enumComm = CommPortIdentifier.getPortIdentifiers();
		
		// Anzahl der gefundenen Ports
		int i = 0;

		while (enumComm.hasMoreElements()) {
			
			i++;
			serialPortId = (CommPortIdentifier) enumComm.nextElement();
			logger.info("Port: " + serialPortId.getName() + "(Typ: " + serialPortId.getPortType() + ")");
			if (portName.contentEquals(serialPortId.getName())) {
				foundPort = true;
				
				logger.info ("Port gefunden");
				break;
			}
		}
		
		// Counting stops at the matching port, so this is the total only when the port was not
		// found.
		logger.info ("Anzahl gefundener Ports: " + i);
		
		if (i == 0)
		{
			logger.error ("Kein Serialport wurde gefunden. Stellen Sie sicher, dass Sie alle benötigten externen Dateien richtig installiert haben!");
		}
		

		if (!foundPort) {	
			logger.error ("Serialport nicht gefunden: " + portName);
			return false;
		}
		
		try {
			// The 500 is the open timeout in milliseconds.
			serialPort = (SerialPort) serialPortId.open ("Öffnen und Senden", 500);
		} catch (final PortInUseException e) {
			logger.error ("Port bereits belegt", e);
			return false;
		}
		
		try {
			inputStream = serialPort.getInputStream();
			logger.debug ("Zugriff auf InputStream");
		} catch (IOException e) {
			logger.error ("Keinen Zugriff auf InputStream", e);
			return false;
		}

		try {
			serialPort.addEventListener (this);
			logger.debug ("EventListener hinzugefügt");
		} catch (TooManyListenersException e) {
			logger.error ("Listener konnte nicht hinzugefügt werden", e);
			return false;
		}
		
		// Without this the port sends no DATA_AVAILABLE events and nothing is read.
		serialPort.notifyOnDataAvailable (true);
		
		try {
			serialPort.setSerialPortParams (baudrate, dataBits, stopBits, parity);
			logger.debug("Setzte Parameter: ");
			logger.debug ("Baudrate: \t" + baudrate);
			logger.debug ("dataBits: \t" + dataBits);
			logger.debug ("stopBits: \t" + stopBits);
			logger.debug ("parity: \t" + parity);
		} catch (UnsupportedCommOperationException e){
			logger.error ("Konnte Schnittstellen-Paramter nicht setzen.", e);
			serialPort.close();
			return false;
		}
		
		serialPortGeoeffnet 	= true;
		
		logger.info ("Serialport erfolgreich geöffnet");
		
		return true;
	}
	
	/**
	 * Schliesst den Serialport, falls er zuvor geöffnet wurde
	 */
	public void closeSerialPort() 
	{
		if (serialPortGeoeffnet) 
		{
			logger.debug ("Schließe Serialport...");
			serialPort.close();
			serialPortGeoeffnet 	= false;
		} 
		else
		{
			logger.warn ("Serialport bereits geschlossen");
		}
	}
	
	
	
	/**
	 * Funktion die eine Daten empfangende serielle Schnittstelle aufliest
	 */
	private synchronized void serialPortDatenVerfuegbar () {
		
		// The first event after an idle period starts one TimeWatcher, whose constructor clears
		// isFree, so later events within waitTime only append to the same buffer.
		if (isFree)
		{
			tw = new TimeWatcher ();
			tw.start();
		}

		if (data == null)
		{
			data = new StringBuffer ();
		}
		
		try {
			byte[] byteData = new byte[150];

			while (inputStream.available() > 0) {
				
				int num = inputStream.read (byteData, 0, byteData.length);
				
				
				// Each chunk of up to 150 bytes is decoded on its own with the platform default
				// charset.
				String tmp = new String(byteData, 0, num);
				data.append(tmp);
				
				logger.debug ("Read: " + tmp + " - " + Arrays.toString(byteData));
			}

		} catch (IOException e) {
			logger.error ("Fehler beim Lesen empfangener Daten.", e);
		}

	}
	
	@Override
	public void serialEvent(SerialPortEvent event) 
	{
		switch (event.getEventType()) 
		{
	        case SerialPortEvent.DATA_AVAILABLE:
	        	serialPortDatenVerfuegbar();
	        	break;
	        default:
	        	break;
		}
		
	}
	
	
	class TimeWatcher extends Thread{
		
		public TimeWatcher ()
		{
			isFree = false;
		}
		
		/**
		 * With waitTime 600, bytes arriving at 0, 200 and 500 ms form one alarm text; bytes at 700
		 * ms start a new one.
		 */
		public void run ()
		{
			logger.debug ("Warte auf Nachricht: " + waitTime + " ms");
			try
			{
				Thread.sleep (waitTime);
			} catch (Exception e)
			{
				logger.error ("Fehler beim Warten", e);
			} finally
			{
				// This runs in finally so the collected text is delivered even if the sleep fails;
				// bytes that arrive meanwhile wait for the lock and start the next message.
				synchronized (PortListener.this)
				{
					logger.debug ("Warten beendet. Setze Text: " + data.toString());
					// Gesammelten Text an den Input weitergeben
					bribeZa.setAlarm(data.toString());
				
					// Resetting isFree and dropping the buffer makes the next event start a new
					// message.
					isFree = true;
				
					data = null;
				}
			}
		}
	}
	
}
