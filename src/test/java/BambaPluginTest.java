/*
 * Checks the media plug-in from the page's side: controls reach the player by id, the clocks keep
 * their first and current reference times, the heartbeat and alarm threads call the page objects,
 * and events reach only the registered id. JUnit makes a fresh instance for each test, so each
 * gets its own plug-in and its own recording list. The heartbeat and alarm tests poll that list
 * through await rather than relying on one fixed sleep.
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

public class BambaPluginTest
{
    BambaPlugin plugin = new BambaPlugin();
    List<Integer> received = new CopyOnWriteArrayList<Integer>();
    /**
     * The recorder appends the device time and then the offset, so entries come in pairs: even
     * indexes hold device times and odd indexes hold offsets.
     */
    Heartbeat recorder = (device, offset) -> { received.add(device); received.add(offset); };

    void await(int count) throws InterruptedException
    {
        // Polls every 10 ms for at most 500 rounds, about five seconds, and stops early once count
        // entries have arrived.
        for (int i = 0; i < 500 && received.size() < count; i++)
            Thread.sleep(10);
        assertTrue(received.size() >= count);
    }

    @Test
    public void controlsByIdReachThePlayer() throws Exception
    {
        // Clearing drops output from earlier tests, so waitFor below matches only this run's
        // calls.
        Trace.clear();
        assertTrue(plugin.play(1) && plugin.pause(1) && plugin.stop(1) && plugin.rewind(1) && plugin.seek(1, 500, true)
                   && plugin.setURL(1, "a.mpg", true, 2, 3) && plugin.setvolume(1, (short) 7, 1) && plugin.togglesocks(1)
                   && plugin.f2x(1) && plugin.movewindow(1, 4, 5) && plugin.freeWindow(1));
        Trace.waitFor("play(1)\npause(1)\nstop(1)\nrewind(1)\nseek(1, 500, 1)\nsetURL(1, a.mpg, 1, 2, 3)\n"
                      + "setvolume(1, 7, 1)\ntogglesocks(1)\nf2x(1)\nmovewindow(1, 4, 5)\nfreeWindow(1)\n");
        // No socks proxy property is set yet, so getSocksHost is expected to return false.
        assertFalse(plugin.getSocksHost());
        System.setProperty("socksProxyHost", "proxy.local");
        System.setProperty("socksProxyPort", "1081");
        assertTrue(plugin.getSocksHost());
        System.clearProperty("socksProxyHost");
        // The fields keep the host and port that the earlier getSocksHost call read, even after
        // the host property is cleared.
        assertEquals("proxy.local:1081", plugin.szHostName + ":" + plugin.nHostPort);
    }

    @Test
    public void clocksKeepTheReferenceTimesAndSyncTheSource() throws Exception
    {
        plugin.setReferenceTime(2, 1000);
        // Worked case: after 1000 and then 40, the first reference time stays 1000; the source
        // calls below likewise keep 5000 after 800.
        plugin.setReferenceTime(2, 40);
        plugin.setSyncSourceClock(2, "src", 7000);
        plugin.setSrcReferenceTime(2, 5000);
        plugin.setSrcReferenceTime(2, 800);
        Thread.sleep(30);
        assertEquals(1000, plugin.getFirstReferenceTime(2));
        assertEquals(5000, plugin.getSrcFirstReferenceTime(2));
        // Relative time plus reference time should land within 5 of device time; after the 30 ms
        // sleep the device time is at least 30, and the source time, which starts at 7000, falls
        // in 7030 to 7099.
        int device = plugin.getDeviceTime(2), relative = plugin.getRelativeTime(2) + plugin.getReferenceTime(2);
        int src = plugin.getSrcDeviceTime(2), srcRelative = plugin.getSrcRelativeTime(2) + plugin.getSrcReferenceTime(2);
        assertTrue(device >= 30 && relative - device < 5 && src >= 7030 && src < 7100 && srcRelative - src < 5);
    }

    @Test
    public void heartbeatHandsGrowingDeviceTimes() throws Exception
    {
        plugin.setReferenceTime(4, 10);
        plugin.registerHBReq(4, 20, recorder);
        await(4);
        // With reference 10 the offset must equal device minus 10, for example device 25 and
        // offset 15, and the second device time must be larger than the first.
        assertTrue(received.get(2) > received.get(0) && received.get(1) == received.get(0) - 10);
    }

    @Test
    public void sourceHeartbeatHandsTheSourceTimes() throws Exception
    {
        plugin.setSyncSourceClock(5, "src", 90000);
        plugin.setSrcReferenceTime(5, 89000);
        plugin.registerSourceHBReq(5, 20, recorder);
        await(4);
        // The source clock starts at 90000, so device times are at least 90000, and each offset is
        // device minus 89000.
        assertTrue(received.get(2) > received.get(0) && received.get(0) >= 90000 && received.get(1) == received.get(0) - 89000);
    }

    @Test
    public void alarmCallsItsObjectOnceAfterTheInterval() throws Exception
    {
        long start = System.currentTimeMillis();
        // The alarm object records how many milliseconds passed since start.
        plugin.registerAlarmReq(6, 50, () -> received.add((int) (System.currentTimeMillis() - start)));
        await(1);
        // The extra 100 ms shows that the alarm does not fire a second time.
        Thread.sleep(100);
        assertEquals(1, received.size());
        assertTrue(received.get(0) >= 50);
    }

    @Test
    public void controlOnAnEventIdReachesTheEventObject() throws Exception
    {
        List<String> events = new CopyOnWriteArrayList<String>();
        plugin.registerEventReq(7, (type, value, data) -> events.add(type + " " + value + " " + data));
        // Id 70 has no event object, so play(70) is expected to give no event; the expected list
        // shows play as type 1 and stop as type 4, with the id as value and the call text as data.
        plugin.play(70);
        plugin.play(7);
        plugin.stop(7);
        Thread.sleep(100);
        assertEquals("[1 7 play(7), 4 7 stop(7)]", events.toString());
    }

    @Test
    public void secondRegistrationKeepsTheThreadAndTheLastObject() throws Exception
    {
        List<Integer> first = new CopyOnWriteArrayList<Integer>();
        plugin.registerHBReq(8, 20, (device, offset) -> first.add(device));
        HBThread thread = plugin.hbthreadObj;
        // A second registration keeps the same thread but replaces the object; after the recorder
        // gets two entries, the first list is cleared and must stay empty, so the old object is no
        // longer called.
        plugin.registerHBReq(9, 20, recorder);
        assertSame(thread, plugin.hbthreadObj);
        await(2);
        first.clear();
        Thread.sleep(100);
        assertTrue(first.isEmpty());
    }
}
