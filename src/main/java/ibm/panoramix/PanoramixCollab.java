/*
 * Collaboration link for Panoramix. As a listener, it turns local control, scene, mask and
 * hot-link-preview changes into letter-prefixed lines sent to the server. As a PixCollab, it
 * applies the requests parsed from server lines back to the plugin.
 */
package ibm.panoramix;

class PanoramixCollab extends PixCollab implements ControlValuesListener,NewSceneListener,HotLinkPreviewListener,MaskValueListener {

    Panoramix pix;

    public PanoramixCollab(String name, int port, Panoramix p) {
	super(name,port);
	// pix must be set before start(), because the receiving thread calls HandleRequest, which uses
	// pix.
	pix=p;
	System.out.println(" Before starting thread ");
	start();
    }

    /**
     * Uses the fields PixCollab filled in for the current line; any request code other than c, t,
     * p and m does nothing here.
     */
    public void HandleRequest() {
	if (req=='c')
	    pix.SetControlValues(par1, par2, par3 );
	else if (req=='t') {
	    if (isWebAddress(fileName))
		pix.PixGetURL(fileName, textFrame);
	    else
		System.out.println("ignored web site broadcast: " + fileName);
	}
	else if (req=='p')
	    pix.ToggleHotLinkPreview();
	else if (req=='m')
	    pix.PickAt(par1);
    }

    // a web site broadcast is either relative or an http/https address
    private static boolean isWebAddress(String url) {
	if (url == null)
	    return false;
	String u = url.trim();
	for (int i = 0; i < u.length(); i++) {
	    char ch = u.charAt(i);
	    if (ch == '/' || ch == '?' || ch == '#')
		return true;
	    if (ch == ':') {
		String scheme = u.substring(0, i);
		return scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
	    }
	}
	return true;
    }

    //===== implement the listener interfaces ================================================
    public void cReceive(int I, int V, int I2) {
	System.out.println("cReceive(" + I + "," + V + "," + I2);
	// Produces the "c" form that PixCollab.run parses, for example "c1 2 3".
	sendMessage("c" + I + " " + V + " " + I2);
    }

    public void nReceive(String scene) {
	System.out.println("nReceive(" + scene + ")");
	sendMessage("n" + scene);
    }

    public void mReceive(int maskvalue) {
	System.out.println("mReceive(" + maskvalue + ")");
	sendMessage("m" + maskvalue);
    }
    
    public void pReceive() {
	System.out.println("pReceive()");
	sendMessage("p");
    }
}
