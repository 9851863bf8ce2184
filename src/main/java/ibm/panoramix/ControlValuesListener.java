/*
 * Receives the col, vol and initialize values that SetControlValues sends.
 */
package ibm.panoramix;

public interface ControlValuesListener
{
    public void cReceive(int col, int vol, int initialize);
}
