/*
 * Plays the page's part for the media player plug-in: controls, clocks, and page objects that print
 * the heartbeats, the alarm and the events that reach them.
 */
public class BambaPage
{
    /**
     * Runs with no arguments: drives one plug-in through every control, clock call and
     * registration, then exits.
     */
    public static void main(String[] args) throws Exception
    {
        BambaPlugin plugin = new BambaPlugin();
        // As the tests show, events reach this object only for controls on id 2, carrying type, id
        // and call text.
        plugin.registerEventReq(2, (type, value, data) -> System.out.println("page: event " + type + ", " + value + ", " + data));
        for (int id = 1; id <= 2; id++) {
            // The && chain stops at the first control that returns false, so true is printed only
            // if every call on that id succeeded.
            System.out.println("page: controls on " + id + " return " + (plugin.setURL(id, "movie" + id + ".mpg", true, 0, 0)
                && plugin.play(id) && plugin.seek(id, 1500, true) && plugin.setvolume(id, (short) 80, 1) && plugin.pause(id)
                && plugin.rewind(id) && plugin.togglesocks(id) && plugin.f2x(id) && plugin.movewindow(id, 10, 20) && plugin.stop(id)));
        }
        // Concatenation runs left to right, so getSocksHost fills szHostName and nHostPort before
        // they are read.
        System.out.println("page: socks host set " + plugin.getSocksHost() + ", " + plugin.szHostName + ":" + plugin.nHostPort);

        plugin.setReferenceTime(1, 100);
        // The first value, 100, stays as the first reference time, while this call sets the
        // current one.
        plugin.setReferenceTime(1, 200);
        plugin.getReferenceTime(1);
        plugin.getFirstReferenceTime(1);
        plugin.getDeviceTime(1);
        plugin.getRelativeTime(1);
        // The source clock starts counting from 60000.
        plugin.setSyncSourceClock(1, "source-A", 60000);
        plugin.setSrcReferenceTime(1, 59000);
        plugin.getSrcReferenceTime(1);
        plugin.getSrcFirstReferenceTime(1);
        plugin.getSrcDeviceTime(1);
        plugin.getSrcRelativeTime(1);

        plugin.registerHBReq(1, 200, (device, offset) -> System.out.println("page: heartbeat " + device + ", " + offset));
        plugin.registerSourceHBReq(1, 300, (device, offset) -> System.out.println("page: source heartbeat " + device + ", " + offset));
        plugin.registerAlarmReq(1, 500, () -> System.out.println("page: alarm"));
        // During this second the alarm, due after 500 ms, fires once and the heartbeat objects are
        // called repeatedly.
        Thread.sleep(1000);
        plugin.freeWindow(1);
        plugin.freeWindow(2);
        Thread.sleep(100);
        // Exit is needed because the heartbeat threads loop until interrupted.
        System.exit(0);
    }
}
