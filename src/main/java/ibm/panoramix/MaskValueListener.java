/*
 * Receives the mask value that a viewer reports for a pick.
 */
package ibm.panoramix;

public interface MaskValueListener
{
    public void mReceive(int maskvalue);
}
