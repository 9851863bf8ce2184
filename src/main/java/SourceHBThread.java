/*
 * HBThread for the source heartbeat: srchbreadFlag, srcdevicetime and srcoffsettime go to my_srchbobj.
 */
public class SourceHBThread extends HBThread
{
    void deliver()
    {
        if (plugin.srchbreadFlag) {
            int devicetime = plugin.srcdevicetime;
            int offsettime = plugin.srcoffsettime;
            plugin.srchbreadFlag = false;
            plugin.my_srchbobj.hbReceive(devicetime, offsettime);
        }
    }
}
