/*
 * Checks collaboration between a viewer and the relay server, which starts once per class on a
 * free port. Before each test a raw socket joins as the other viewer, so a test can read what a
 * viewer sends and write lines for it to apply. The tests cover outgoing change lines, lines
 * applied from the server without reaching listeners, switching the link off and on, and a port
 * where nothing listens.
 */
import static org.junit.Assert.*;

import ibm.panoramix.Panoramix;
import ibm.panoramix.PixCollab;
import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.*;

public class CollabTest
{
    static int port;
    Socket other;
    BufferedReader in;

    static int freePort() throws Exception
    {
        // Binding port 0 lets the system pick a free port; closing the socket releases it for
        // later use.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception
    {
        port = freePort();
        // An empty standard input makes the server's standard-input relay end at once instead of
        // reading the test's own input.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        new Thread(() -> {
            try {
                PixServer.main(new String[] { "" + port });
            } catch (IOException e) {
                System.out.println(e);
            }
        }).start();
        // The socket connects in @Before only after the server has printed that it listens.
        Trace.waitFor("PixServer listening on port " + port);
    }

    @Before
    public void linkOtherViewer() throws Exception
    {
        Trace.clear();
        other = new Socket("localhost", port);
        other.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(other.getInputStream()));
        // The server prints "linked" after it adds the viewer to its list, so waiting here makes
        // sure the socket receives relayed lines.
        Trace.waitFor("linked");
    }

    @After
    public void unlinkOtherViewer() throws Exception
    {
        other.close();
    }

    Panoramix link(Panoramix viewer) throws Exception
    {
        viewer.PixSetPixServer("localhost:" + port);
        Trace.clear();
        viewer.PixSetCollaboration(true);
        // A link is ready once the viewer prints " Before whileLoop " and the server prints
        // "linked".
        Trace.waitFor(" Before whileLoop ");
        Trace.waitFor("linked");
        return viewer;
    }

    static long links()
    {
        // Counts the live PixCollab threads, which the tests treat as one thread per open link.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof PixCollab).count();
    }

    @Test
    public void localChangesGoOutAsLines() throws Exception
    {
        Panoramix viewer = link(new Panoramix());
        viewer.SetControlValues(1, 2, 3);
        viewer.PickAt(4);
        viewer.ToggleHotLinkPreview();
        viewer.PixGetURL("scene2.ivr");
        // Expected lines: c with the three control values, m with the picked mask value, p for the
        // preview toggle, and n with the scene name.
        assertEquals("c1 2 3 m4 p nscene2.ivr", in.readLine() + " " + in.readLine() + " " + in.readLine() + " " + in.readLine());
        viewer.PixSetCollaboration(false);
    }

    @Test
    public void linesFromTheServerAreAppliedNotReported() throws Exception
    {
        Panoramix viewer = link(new Panoramix());
        viewer.AddControlValuesListener(new PanoramixPage.PageListener("test"));
        // The t lines cover a URL with a target frame, a plain URL that becomes the new scene, and
        // a javascript: URL that the viewer is expected to ignore.
        new PrintStream(other.getOutputStream(), true).print("c1 2 3\nm4\np\ntpage.html frameA\nthttp://host/b.ivr\ntjavascript:alert(1)\n");
        for (String line : new String[] { "SetControlValues(1, 2, 3)", "PickAt(4)", "hot-link preview on", "as the new scene" })
            Trace.waitFor(line + " (applied from the collaboration link)");
        Trace.waitFor("the browser opens page.html in frameA");
        Trace.waitFor("ignored web site broadcast: javascript:alert(1)");
        // Lines applied from the link must not reach the control values listener added above.
        assertFalse(Trace.text().contains("cReceive"));
        viewer.PixSetCollaboration(false);
    }

    @Test
    public void collaborationOffEndsTheLinkAndOnMakesANewOne() throws Exception
    {
        long before = links();
        Panoramix viewer = link(new Panoramix());
        // Switching collaboration on again while linked must not open a second link, so the count
        // stays at before plus one.
        viewer.PixSetCollaboration(true);
        assertEquals(before + 1, links());
        Trace.clear();
        viewer.PixSetCollaboration(false);
        Trace.waitFor("RemoveMaskValueListener");
        Trace.waitFor("closed");
        // Polls up to about five seconds for the closed link's thread to end.
        for (int i = 0; i < 500 && links() > before; i++)
            Thread.sleep(10);
        assertEquals(before, links());
        link(viewer);
        assertEquals(before + 1, links());
        viewer.PixSetCollaboration(false);
    }

    @Test
    public void linkWithNoServerSaysWhyAndEnds() throws Exception
    {
        Panoramix viewer = new Panoramix();
        // The free port is closed again, so nothing listens there; the viewer is expected to print
        // the server-down message and the exception message, and later calls must still return.
        viewer.PixSetPixServer("localhost:" + freePort());
        Trace.clear();
        viewer.PixSetCollaboration(true);
        Trace.waitFor("Server may be down. Please try after some time");
        Trace.waitFor("NullPointerException in PixCollab class");
        viewer.SetControlValues(1, 2, 3);
        viewer.PixSetCollaboration(false);
    }
}
