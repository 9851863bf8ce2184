/*
 * Receives the item name that a viewer sends to app listeners.
 */
package ibm.panoramix;

public interface AppListener
{
    public void SelectItem(String name);
}
