/*
 * Receives the scene name a viewer loads from a targetless URL.
 */
package ibm.panoramix;

public interface NewSceneListener
{
    public void nReceive(String scene);
}
