/*
 * Java side of a Netscape plugin whose work is done natively: native methods add or remove
 * listener objects or names, set control values and pick by index. The public Send... methods take
 * a listener object, print a trace line and forward the values to it. The app and picked-sprite
 * listeners are held in fields, and the picked-sprite one also switches a native flag.
 * Collaboration mode wraps a PanoramixCollab link, which is registered as four kinds of listener
 * when turned on. Turning it off unregisters the link and closes it.
 */
package ibm.panoramix;

import netscape.javascript.JSObject;
import netscape.plugin.Plugin;

public class Panoramix extends Plugin
{
    //-----------------------------------------------------------
    AppListener app_listener;
    PickedSpriteInfoListener psi_listener;
    //-----------------------------------------------------------
    public native void SetSpriteOff();
    public native void SetSpriteOn();
    public native void SetSpecialRegion(int x, int y, int width, int height, String SpecIn);
    public native void AddControlValuesListener(ControlValuesListener object);
    public native void AddControlValuesListenerName(String name);
    public native void RemoveControlValuesListener(ControlValuesListener object);
    public native void RemoveControlValuesListenerName(String name);
    public native void AddNewSceneListener(NewSceneListener object);
    public native void AddNewSceneListenerName(String name);
    public native void RemoveNewSceneListener(NewSceneListener object);
    public native void RemoveNewSceneListenerName(String name);
    public native void AddMaskValueListener(MaskValueListener object);
    public native void RemoveMaskValueListener(MaskValueListener object);
    public native void AddLocalListener(ControlValuesListener object);
    public native void RemoveLocalListener(ControlValuesListener object);
    public native void AddHotLinkPreviewListener(HotLinkPreviewListener object);
    public native void AddHotLinkPreviewListenerName(String name);
    public native void RemoveHotLinkPreviewListener(HotLinkPreviewListener object);
    public native void RemoveHotLinkPreviewListenerName(String name);
    //-----------------------------------------------------------
    native void GetURL(String urlIn, String target);
    /**
     * Passes null as the target to the native GetURL; the two-argument overload passes the
     * caller's target unchanged.
     */
    public void PixGetURL(String urlIn)
    {
        System.out.println("PixGetURL(" + urlIn + ")");
        GetURL(urlIn, null);
    }
    public void PixGetURL(String urlIn, String target)
    {
        System.out.println("PixGetURL(" + urlIn + ", " + target + ")");
        GetURL(urlIn, target);
    }
    //-----------------------------------------------------------

    //-----------------------------------------------------------
    public Panoramix()
    {
        System.out.println("In Panoramix()\n");
    }

    /**
     * Ends any collaboration link, then logs whether isActive() still reports true, as active() does.
     */
    public void destroy()
    {
        System.out.println("In Panoramix.destroy()");
        PixSetCollaboration(false);

        if (isActive()) {
            System.out.println("plugin is still active");
        }
        else {
            System.out.println("plugin is not active");
        }
    }

    public void active()
    {
        System.out.println("In Panoramix.active()");

        if (isActive()) {
            System.out.println("plugin is still active");
        }
        else {
            System.out.println("plugin is not active");
        }
    }

    /**
     * Hands the expression to JSObject.eval on the window from getWindow(), so the caller must
     * pass complete JavaScript text.
     */
    public void SendInfo2Applet(String JSexpr)
    {
        JSObject menuwindow=getWindow();
        System.out.println("Panoramic.SendInfo2Applet() - JSexpr=" + JSexpr);
        menuwindow.eval(JSexpr);
    }
    //-----------------------------------------------------------

    //-----------------------------------------------------------
    public void AddAppListener(AppListener objectIn)
    {
        app_listener = objectIn;
    }

    /**
     * The argument is not compared: whatever listener is held is cleared.
     */
    public void RemoveAppListener(AppListener objectIn)
    {
        app_listener = null;
    }

    /**
     * Besides storing the listener, tells native code that one is present;
     * RemovePickedSpriteInfoListener clears it and reports false.
     */
    public void AddPickedSpriteInfoListener(PickedSpriteInfoListener objectIn)
    {
        psi_listener = objectIn;
        HasPickedSpriteInfoListener(true);
    }

    public void RemovePickedSpriteInfoListener(PickedSpriteInfoListener objectIn)
    {
        psi_listener = null;
        HasPickedSpriteInfoListener(false);
    }

    /**
     * These Send...ToListener methods act on the object passed in, not on the listener fields.
     */
    public void SendControlValuesToListener(ControlValuesListener objectIn,
                                            int x, int y, int z)
    {
        System.out.println("In Panoramic.SendControlValuesToListener()");
        objectIn.cReceive(x, y, z);
    }

    /**
     * Needs a registered picked-sprite listener: with psi_listener null, the call throws
     * NullPointerException after printing, and SendMsgToAppListener behaves the same way with
     * app_listener.
     */
    public void SendMsgToPickedSpriteInfoListener(int cid, int sid, int index,
                                                  int minx, int miny, int maxx, int maxy, int pixsum)
    {
        System.out.println("In Panoramic.SendMsgToPickedSpriteInfoListener(" + cid + ", " + sid + ", " + index + ", " + minx + ", " + miny + ", " + maxx + ", " + maxy + ", " + pixsum + ")");
        psi_listener.psiReceive(cid, sid, index, minx, miny, maxx, maxy, pixsum);
    }
    //-----------------------------------------------------------
    public void SendMsgToAppListener(String nameIn)
    {
        System.out.println("In Panoramic.SendMsgToAppListener()");
        app_listener.SelectItem(nameIn);
    }

    public void SendMaskValueToListener(MaskValueListener objectIn,
                                        int x)
    {
        System.out.println("In Panoramic.SendMaskValueToListener()");
        objectIn.mReceive(x);
    }
    //-----------------------------------------------------------
    public void SendNewSceneToListener(NewSceneListener objectIn,
                                       String x)
    {
        System.out.println("In Panoramic.SendNewSceneToListener()");
        objectIn.nReceive(x);
    }
    //-----------------------------------------------------------
    public void SendHotLinkPreviewToListener(HotLinkPreviewListener objectIn)
    {
        System.out.println("In Panoramic.SendHotLinkPreviewToListener()");
        objectIn.pReceive();
    }

    //-----------------------------------------------------------
    public native void SetControlValues(int col, int vol, int initialize);
    public native void PickAt(int Index);
    public native void HasPickedSpriteInfoListener(boolean enabled);
    //-----------------------------------------------------------
    public native void ToggleHotLinkPreview();

    // start collaboration ////////////////////////////////////////////////
    private PanoramixCollab collab;
    /**
     * Defaults used until PixSetPixServer is called. They are read only when PanoramixCollab is
     * constructed, so a change affects the next link, not one already open.
     */
    private String PixServerName = "203.0.113.57";
    private int PixServerPort = 9999;

    public void PixSetPixServer(String ServerInfo) {//something like "host:port"
        if (ServerInfo != null) {
            String SI = ServerInfo.trim();//get rid of white spaces -- just being carefule

            // Splits at the first colon, so "hostA:9000" gives name "hostA" and port 9000. Without
            // a colon, only the name changes; a non-numeric port throws NumberFormatException
            // after the name has already changed.
            int colonIndex = SI.indexOf(':');
            if (colonIndex == -1) PixServerName = SI;
            else {
                PixServerName = SI.substring(0, colonIndex);
                PixServerPort = Integer.parseInt(SI.substring(colonIndex + 1));
            }

            System.out.println("in PixSetPixServer(" + ServerInfo + "): PixServerName is " + PixServerName + " PixServerPort=" + PixServerPort);
        }

    }

    /**
     * Acts only on a change of state: true with no link creates one, false with a link tears it
     * down, and a repeated call with the same value does nothing.
     */
    public void PixSetCollaboration(boolean collabIn) {
        System.out.println("got in PixSetCollaboration()");
        if (collab == null && collabIn) {
            System.out.println("PixSetCollaboration(true)");
            // create the communication link
            collab = new PanoramixCollab(PixServerName, PixServerPort, this);
            AddControlValuesListener(collab);
            AddNewSceneListener(collab);
            AddHotLinkPreviewListener(collab);
            AddMaskValueListener(collab);
        };
        if (collab != null && !collabIn) {
            System.out.println("PixSetCollaboration(false)");
            RemoveControlValuesListener(collab);
            RemoveNewSceneListener(collab);
            RemoveHotLinkPreviewListener(collab);
            RemoveMaskValueListener(collab);
            // Sends "o" over the link before stopping its thread. Clearing collab afterwards lets
            // a later true build a new link.
            collab.sendMessage("o");
            collab.stop();
            collab = null;
        };
    };
    // end collaboration //////////////////////////////////////////////////
}
