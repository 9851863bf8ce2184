/*
 * The page's heartbeat object: HBThread and SourceHBThread hand it the device and offset times.
 */
public interface Heartbeat
{
    public void hbReceive(int devicetime, int offsettime);
}
