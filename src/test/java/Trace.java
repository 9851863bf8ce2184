/* Keeps what is printed on System.out for the tests to read. */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class Trace
{
    static ByteArrayOutputStream out = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(out, true));
    }

    static String text()
    {
        return out.toString();
    }

    static void clear()
    {
        out.reset();
    }

    /** waits up to five seconds for the text to be printed */
    static void waitFor(String expected) throws InterruptedException
    {
        for (int i = 0; i < 500 && !text().contains(expected); i++)
            Thread.sleep(10);
        assertTrue(expected + " in:\n" + text(), text().contains(expected));
    }
}
