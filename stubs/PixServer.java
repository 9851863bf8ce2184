/*
 * Stand-in for the collaboration server (the center) that the viewers link to, as none exists here.
 * Listens on the port given as its argument, relays each line from one viewer to the others, sends
 * each line typed on its own standard input to every viewer, and closes a viewer that sends "o".
 */
import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PixServer
{
    static List<PrintStream> viewers = new ArrayList<PrintStream>();

    public static void main(String[] args) throws IOException
    {
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("PixServer listening on port " + listener.getLocalPort());
        new Thread(() -> relay(System.in, null)).start();
        while (true) {
            Socket viewer = listener.accept();
            PrintStream out = new PrintStream(viewer.getOutputStream(), true);
            synchronized (viewers) {
                viewers.add(out);
            }
            System.out.println("PixServer: viewer " + viewer.getRemoteSocketAddress() + " linked");
            new Thread(() -> {
                try {
                    relay(viewer.getInputStream(), out);
                    viewer.close();
                } catch (IOException e) {
                    System.out.println("PixServer: " + e);
                }
                System.out.println("PixServer: viewer " + viewer.getRemoteSocketAddress() + " closed");
            }).start();
        }
    }

    /** sends each line to every viewer but its own (null: standard input) until the end or "o" */
    static void relay(InputStream input, PrintStream from)
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(input));
        try {
            String line;
            while ((line = in.readLine()) != null && !(from != null && line.equals("o"))) {
                System.out.println("PixServer relays: " + line);
                synchronized (viewers) {
                    for (PrintStream viewer : viewers)
                        if (viewer != from)
                            viewer.println(line);
                }
            }
        } catch (IOException e) {
            System.out.println("PixServer: " + e);
        }
        synchronized (viewers) {
            viewers.remove(from);
        }
    }
}
