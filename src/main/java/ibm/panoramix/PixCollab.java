/*
 * Base thread for a line-based socket link. run connects to the given host and port, then reads
 * lines, parses each one by its first letter into the protected fields, and calls the subclass's
 * HandleRequest on the same thread. sendMessage writes lines back over the same socket. The loop
 * ends only when an IOException or NullPointerException escapes it.
 */
package ibm.panoramix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public abstract class PixCollab extends Thread {

    String from;
    int port;

    int index;
    DataInputStream receive;
    PrintStream send;
    Socket server;

    /**
     * run writes these before each HandleRequest call, and values stay from earlier lines: 'm'
     * sets only par1, and only 't' resets textFrame.
     */
    protected char req;
    protected int par1, par2, par3;
    protected String fileName;	//from server
    protected String textFrame; //from server

    public PixCollab(String name, int port) {
	from=name;
	this.port=port;
    }

    public void run() {
	System.out.println(" Before connect ");
	// If the connect fails, server stays null. The getInputStream call below then throws
	// NullPointerException, and the outer catch prints it and ends the thread.
	try {
	    server = new Socket(from, port);
	} catch (IOException Ie) {
	    System.out.println(Ie.getMessage());
	    System.out.println("Server may be down. Please try after some time");
	}
	System.out.println(" After connect ");

	try {
	    receive = new DataInputStream(server.getInputStream());
	    send = new PrintStream(server.getOutputStream());
	    System.out.println(" Before whileLoop ");
	    while (true) {
		String msg = receive.readLine();
		System.out.println("PixCollab.java - read: " + msg);
	/*** data received from center can take 4 forms:
	 *** 1) normal control broadcast: c par1 par2 par3
	 *** 2) new scene broadcast:      n fileName
	 *** 3) web site broadcast:       t url annotation-frame-url
	 *** 4) goto mask scene broadcast toggle: m sceneIndex
	 ***/

		int end = msg.length(); //end excluding

		// msg could be null at times; the resulting exception ends the loop
		if (end != 0) {
		    req = msg.charAt(0);
		    if (req == 'c') {
			// For "c12 34 56": the first space is at 3, so start is 4; the last space is at 6, so
			// mid is 7; end is 9. This gives par1 12, par2 34 and par3 56.
			int start = msg.indexOf(' ') + 1; // start of par2
			int mid = msg.lastIndexOf(' ') + 1; // start of par3

			par1 = Integer.parseInt(msg.substring(1, start-1));
			par2 = Integer.parseInt(msg.substring(start, mid-1));
			par3 = Integer.parseInt(msg.substring(mid, end));
		    }
		    else if (req == 'n') {
			fileName = msg.substring(1, end);
		    }
		    else if (req == 't') {
			// webpage url, and framenames
			textFrame = null;
			// "tpage.html frameA" gives fileName "page.html" and textFrame "frameA"; with no
			// space, the whole rest becomes fileName and textFrame stays null.
			int idx = msg.indexOf(' ');
			if (idx == -1) fileName = msg.substring(1, end);
			else {
			    fileName = msg.substring(1, idx);
			    textFrame = msg.substring(idx+1, end);
			};
		    }
		    else if (req == 'm') {
			par1 = Integer.parseInt(msg.substring(1, end));
		    };
		    // Called for every non-empty line, including codes with no parsing branch such as 'p',
		    // which arrive with the fields left from earlier lines.
		    this.HandleRequest();
		} /* if end != 0 */
	    } /* while (true) */
	} /* try */
	catch (IOException e) {
            System.out.println("java.io.IOException in PixCollab class");
	}
	catch (NullPointerException e) {
            System.out.println("NullPointerException in PixCollab class");
	}
	finally {
	    try { if (server != null) server.close(); } catch (IOException e) {}
	}
    }

    //---------------------------------------------------------------------------
    // inherited classes must implement this.  The class that implements this
    // may have set of parameter to read.  This is not part of the contract
    public abstract void HandleRequest();
    //---------------------------------------------------------------------------

    public void sendMessage(String message) {
	// send is assigned in run only after the connection succeeds; until then the message is dropped.
	if (send != null) send.println(message);
    }

} // PixCollab
