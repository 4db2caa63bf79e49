// Stand-in for the alarm server's pool (the host can't be had): only what BribeZa calls.
package server;

public interface IAlarmPool
{
	void addAlarmData (AlarmData ad);
}
