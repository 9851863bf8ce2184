/*
 * Plays the page's part for the panorama viewer plug-in: with no argument, one viewer, its listeners
 * and each call; with a port, two viewers collaborate through the server on that port here.
 */
import ibm.panoramix.*;

public class PanoramixPage
{
    /**
     * One object implements all six listener interfaces; each callback prints its arguments
     * prefixed with the name, so tests can match them in the output.
     */
    static class PageListener implements ControlValuesListener, NewSceneListener, MaskValueListener,
        HotLinkPreviewListener, AppListener, PickedSpriteInfoListener
    {
        String name;
        PageListener(String name) { this.name = name; }
        /**
         * Prints "page <name>: <what>", the format that the tests wait for, as in "page test:
         * mReceive(4)".
         */
        void say(String what) { System.out.println("page " + name + ": " + what); }

        public void cReceive(int col, int vol, int initialize) { say("cReceive(" + col + ", " + vol + ", " + initialize + ")"); }
        public void nReceive(String scene) { say("nReceive(" + scene + ")"); }
        public void mReceive(int maskvalue) { say("mReceive(" + maskvalue + ")"); }
        public void pReceive() { say("pReceive()"); }
        public void SelectItem(String item) { say("SelectItem(" + item + ")"); }
        public void psiReceive(int cid, int sid, int index, int minx, int miny, int maxx, int maxy, int pixsum)
        { say("psiReceive(" + cid + ", " + sid + ", " + index + ", " + minx + ", " + miny + ", " + maxx + ", " + maxy + ", " + pixsum + ")"); }
    }

    public static void main(String[] args) throws Exception
    {
        // A port argument switches to the two-viewer collaboration run.
        if (args.length > 0) {
            collaborate(args[0]);
            return;
        }
        Panoramix viewer = new Panoramix();
        PageListener page = new PageListener("listener");
        viewer.AddControlValuesListener(page);
        // Name variants register a listener by string; the test shows such a listener printing
        // "byName: cReceive(1, 2, 3)" before the object listener.
        viewer.AddControlValuesListenerName("controlsByName");
        viewer.AddLocalListener(page);
        viewer.AddNewSceneListener(page);
        viewer.AddNewSceneListenerName("sceneByName");
        viewer.AddMaskValueListener(page);
        viewer.AddHotLinkPreviewListener(page);
        viewer.AddHotLinkPreviewListenerName("previewByName");
        viewer.AddAppListener(page);
        viewer.AddPickedSpriteInfoListener(page);

        // With control values 1, 2, 3, a later PickAt(4) reports the sprite as ids 1 and 2, index
        // 4, box 10, 20, 40, 60 and pixsum 1200, that is 10+30, 20+40 and 30*40.
        viewer.SetSpecialRegion(10, 20, 30, 40, "door");
        viewer.SetControlValues(1, 2, 3);
        viewer.PickAt(4);
        viewer.SetSpriteOff();
        // With the sprite off, this pick still reports its mask value but, as the test expects, no
        // sprite info.
        viewer.PickAt(5);
        viewer.SetSpriteOn();
        viewer.ToggleHotLinkPreview();
        // A URL without target is reported to scene listeners as the new scene; with a target, the
        // browser opens it in that frame.
        viewer.PixGetURL("scene2.ivr");
        viewer.PixGetURL("help.html", "helpFrame");
        // The text goes to the page window's eval, which prints
        // "window.eval(menu.select('kitchen'))".
        viewer.SendInfo2Applet("menu.select('kitchen')");
        viewer.SendMsgToAppListener("kitchen");
        viewer.SendMsgToPickedSpriteInfoListener(1, 2, 3, 4, 5, 6, 7, 8);
        viewer.SendControlValuesToListener(page, 7, 8, 9);
        viewer.SendMaskValueToListener(page, 6);
        viewer.SendNewSceneToListener(page, "scene3.ivr");
        viewer.SendHotLinkPreviewToListener(page);
        // This only sets the address for the next link; collaboration is never switched on in this
        // run, so nothing connects.
        viewer.PixSetPixServer("localhost:9999");
        viewer.active();

        viewer.RemoveControlValuesListener(page);
        viewer.RemoveControlValuesListenerName("controlsByName");
        viewer.RemoveLocalListener(page);
        viewer.RemoveNewSceneListener(page);
        viewer.RemoveNewSceneListenerName("sceneByName");
        viewer.RemoveMaskValueListener(page);
        viewer.RemoveHotLinkPreviewListener(page);
        viewer.RemoveHotLinkPreviewListenerName("previewByName");
        viewer.RemoveAppListener(page);
        viewer.RemovePickedSpriteInfoListener(page);
        // Every listener has been removed, so these values are expected to reach none of them.
        viewer.SetControlValues(4, 5, 6);
        viewer.destroy();
    }

    /**
     * Both viewers link to the relay server on localhost at the port, which passes each line from
     * one viewer to the others; first's changes go out as lines such as "c1 2 3", "m4", "p" and
     * "nscene2.ivr".
     */
    static void collaborate(String port) throws Exception
    {
        Panoramix first = new Panoramix();
        Panoramix second = new Panoramix();
        for (Panoramix viewer : new Panoramix[] { first, second }) {
            viewer.PixSetPixServer("localhost:" + port);
            viewer.PixSetCollaboration(true);
        }
        // The first pause gives both links time to connect before first changes anything; the
        // second lets the relayed lines arrive before both viewers are destroyed.
        Thread.sleep(500);
        first.SetControlValues(1, 2, 3);
        first.PickAt(4);
        first.PixGetURL("scene2.ivr");
        first.ToggleHotLinkPreview();
        Thread.sleep(500);
        first.destroy();
        second.destroy();
    }
}
