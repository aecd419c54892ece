/*
 * Captures what GetVersionCode.main prints by swapping System.out for an in-memory stream, then
 * compares the trimmed text with a fixed version string.
 */
package air.deta;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {
    @Test
    public void printsTheVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            // Restored in finally so that a main that throws still leaves System.out working for
            // the tests that run after this one.
            System.setOut(out);
        }
        assertEquals("1.4.171", printed.toString().trim());
    }
}
