/*
 * HBThread for events: evreadFlag, type, value and data go to my_evobj.
 */
public class EventThread extends HBThread
{
    void deliver()
    {
        if (plugin.evreadFlag) {
            int type = plugin.type;
            int value = plugin.value;
            String data = plugin.data;
            plugin.evreadFlag = false;
            plugin.my_evobj.evReceive(type, value, data);
        }
    }
}
