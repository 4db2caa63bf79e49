// Stand-in for the alarm server's text field (the host can't be had).
package server.guielements;

public class Text extends GUIElement
{
	public Text (String label, String description, int position)
	{
		super (label, description, position);
	}
}
