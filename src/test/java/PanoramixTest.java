/*
 * Checks one viewer without a server link, reading its printed output through Trace. Listeners
 * registered by object and by name must get callbacks and stop after removal, and a pick must
 * report the mask and the sprite inside the special region. A URL goes either to the scene or to a
 * browser frame, life-cycle calls print their trace, and PixSetPixServer sets the address that the
 * next link connects to.
 */
import static org.junit.Assert.*;

import ibm.panoramix.Panoramix;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class PanoramixTest
{
    Panoramix viewer = new Panoramix();
    PanoramixPage.PageListener page = new PanoramixPage.PageListener("test");

    @Test
    public void listenersRegisterByObjectAndByNameAndRemoved() throws Exception
    {
        viewer.AddControlValuesListener(page);
        viewer.AddControlValuesListenerName("byName");
        viewer.AddHotLinkPreviewListenerName("byName");
        viewer.AddLocalListener(page);
        Trace.clear();
        viewer.SetControlValues(1, 2, 3);
        // The expected order is the name-registered listener first, then the send trace, then the
        // object listener.
        Trace.waitFor("byName: cReceive(1, 2, 3)\nIn Panoramic.SendControlValuesToListener()\npage test: cReceive(1, 2, 3)");
        viewer.RemoveControlValuesListener(page);
        viewer.RemoveControlValuesListenerName("byName");
        viewer.RemoveLocalListener(page);
        viewer.RemoveHotLinkPreviewListenerName("byName");
        Trace.clear();
        viewer.SetControlValues(1, 2, 3);
        viewer.ToggleHotLinkPreview();
        // After every removal, neither SetControlValues nor the preview toggle may print any
        // Receive callback.
        assertFalse(Trace.text(), Trace.text().contains("Receive"));
    }

    @Test
    public void pickReportsTheMaskAndTheSpriteInTheRegion() throws Exception
    {
        viewer.AddMaskValueListener(page);
        viewer.AddPickedSpriteInfoListener(page);
        viewer.SetSpecialRegion(10, 20, 30, 40, "door");
        viewer.SetControlValues(1, 2, 3);
        viewer.PickAt(4);
        // Worked values: ids 1 and 2 come from SetControlValues, index 4 from the pick, and the
        // box 10, 20, 40, 60 with pixsum 1200 from the region as 10+30, 20+40 and 30*40.
        Trace.waitFor("page test: mReceive(4)\nIn Panoramic.SendMsgToPickedSpriteInfoListener(1, 2, 4, 10, 20, 40, 60, 1200)");
        viewer.SetSpriteOff();
        viewer.PickAt(5);
        Trace.waitFor("page test: mReceive(5)");
        // With the sprite off, the pick of 5 reports only the mask value.
        assertFalse(Trace.text().contains("psiReceive(1, 2, 5"));
    }

    @Test
    public void getURLWithoutTargetLoadsTheScene() throws Exception
    {
        viewer.AddNewSceneListener(page);
        Trace.clear();
        viewer.PixGetURL("help.html", "helpFrame");
        viewer.PixGetURL("scene2.ivr");
        Trace.waitFor("the browser opens help.html in helpFrame");
        Trace.waitFor("page test: nReceive(scene2.ivr)");
        // A URL with a target frame must not be reported as a new scene.
        assertFalse(Trace.text().contains("nReceive(help.html)"));
    }

    @Test
    public void lifeCycleAndPageWindow() throws Exception
    {
        Trace.clear();
        new Panoramix().destroy();
        viewer.active();
        viewer.SendInfo2Applet("menu.select('kitchen')");
        // Expected trace: a new viewer's constructor, its destroy passing through
        // PixSetCollaboration, and then active on the test's own viewer.
        Trace.waitFor("In Panoramix()\n\nIn Panoramix.destroy()\ngot in PixSetCollaboration()\nplugin is still active\nIn Panoramix.active()\nplugin is still active\n");
        Trace.waitFor("window.eval(menu.select('kitchen'))");
    }

    @Test
    public void appAndPickedSpriteListenersGetTheMessageUntilRemoved() throws Exception
    {
        viewer.AddAppListener(page);
        viewer.AddPickedSpriteInfoListener(page);
        viewer.SendMsgToAppListener("kitchen");
        viewer.SendMsgToPickedSpriteInfoListener(1, 2, 3, 4, 5, 6, 7, 8);
        Trace.waitFor("page test: SelectItem(kitchen)");
        Trace.waitFor("page test: psiReceive(1, 2, 3, 4, 5, 6, 7, 8)");
        viewer.RemoveAppListener(page);
        viewer.RemovePickedSpriteInfoListener(page);
        Trace.clear();
        viewer.PickAt(9);
        // With the app listener removed, SendMsgToAppListener is expected to throw
        // NullPointerException after it prints its entry line.
        assertThrows(NullPointerException.class, () -> viewer.SendMsgToAppListener("hall"));
        Trace.waitFor("PickAt(9)\nIn Panoramic.SendMsgToAppListener()\n");
    }

    @Test
    public void pixServerSetsTheNextLinksAddress() throws Exception
    {
        try (ServerSocket server = new ServerSocket(0)) {
            // The address is passed with leading and trailing spaces and must still reach this
            // server.
            viewer.PixSetPixServer(" localhost:" + server.getLocalPort() + " ");
            Trace.clear();
            viewer.PixSetCollaboration(true);
            try (Socket link = server.accept()) {
                Trace.waitFor(" Before whileLoop ");
                viewer.PixSetCollaboration(false);
                // Switching collaboration off is expected to send "o", the line on which the relay
                // server closes a viewer.
                assertEquals("o", new BufferedReader(new InputStreamReader(link.getInputStream())).readLine());
            }
        }
    }
}
