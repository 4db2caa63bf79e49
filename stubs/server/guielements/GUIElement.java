// Stand-in for the alarm server's settings element (the host can't be had): only what BribeZa calls.
package server.guielements;

public class GUIElement
{
	private Object	value;

	// Label, description and position are only shown by the host's settings form.
	public GUIElement (String label, String description, int position)
	{
	}

	public Object getValue ()
	{
		return value;
	}

	public void setValue (Object value)
	{
		this.value = value;
	}
}
