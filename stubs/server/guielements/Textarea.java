// Stand-in for the alarm server's text area (the host can't be had).
package server.guielements;

public class Textarea extends GUIElement
{
	public Textarea (String label, String description, int position)
	{
		super (label, description, position);
	}
}
