// Stand-in for the alarm server's check box (the host can't be had).
package server.guielements;

public class Checkbox extends GUIElement
{
	public Checkbox (String label, String description, int position)
	{
		super (label, description, position);
	}
}
