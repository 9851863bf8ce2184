/*
 * Waits for hbreadFlag on the plug-in, takes devicetime and offsettime, clears it, hands them to my_hbobj.
 */
public class HBThread extends Thread
{
    BambaPlugin plugin;

    public void init(BambaPlugin plugin)
    {
        this.plugin = plugin;
    }

    public void run()
    {
        while (true) {
            deliver();
            try {
                sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void deliver()
    {
        if (plugin.hbreadFlag) {
            int devicetime = plugin.devicetime;
            int offsettime = plugin.offsettime;
            plugin.hbreadFlag = false;
            plugin.my_hbobj.hbReceive(devicetime, offsettime);
        }
    }
}
